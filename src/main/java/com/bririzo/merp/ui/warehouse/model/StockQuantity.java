/*
 * Wraps a server stock quant, meaning the quantity of one product at one location, optionally tied
 * to a lot, package and owner. It serves the InventoryOdoo15 interface by mapping its theoretical
 * and real quantities onto the quant's quantity and inventory_quantity fields. Most getters read
 * typed values from the underlying ErpRecord data by field key. Expiration, best-before and alert
 * dates, barcode, focus, product variant and the list of related quant ids are held only as Java
 * fields on this object. The key used for the on-hand quantity depends on the server version
 * reported by ErpService.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class StockQuantity extends ErpRecord implements InventoryOdoo15 {

    public final static String MODEL = "stock.quant";

    public final static String FIELD_LOCATION = "location_id";
    public final static String FIELD_PRODUCT = "product_id";
    public final static String FIELD_USER_ID = "user_id";
    public final static String FIELD_QUANTITY = "quantity";
    public final static String FIELD_QTY = "qty";
    public final static String FIELD_COMPANY = "company_id";
    public final static String FIELD_OWNER = "owner_id";
    public final static String FIELD_PACK = "package_id";
    public final static String FIELD_RESERVED_QUANTITY = "reserved_quantity";
    public final static String FIELD_LOT = "lot_id";
    public final static String FIELD_PRODUCT_UOM_ID = "product_uom_id";
    public final static String FIELD_INVENTORY_QUANTITY_SET = "inventory_quantity_set";
    public final static String FIELD_INCOMING_DATE = "in_date";
    public final static String FIELD_RESERVATION_ID = "reservation_id";
    public final static String FIELD_INVENTORY_DATE_ID = "inventory_date";
    public final static String FIELD_TRACKING = "tracking";
    public final static String FIELD_INVENTORY_QTY = "inventory_quantity";
    public final static String FIELD_ACCOUNTING_DATE = "accounting_date";
    public final static String FIELD_ON_HAND = "on_hand";
    public final static String FIELD_AVAILABLE_QUANTITY = "available_quantity";
    public final static String FIELD_INVENTORY_DIFF_QTY = "inventory_diff_quantity";


    /**
     * State below is local to this object and is not part of the record data, so it starts empty
     * on every instance.
     */
    private boolean focus;
    private Date expirationDate;
    private Date bestBeforeDate;
    private Date alertDate;
    private ProductVariant productVariant;
    private List<ErpId> stockQuantities;

    /**
     * Field list that will be fetched from server
     */

    public static String[] FIELDS = {
            "id",
            "name",
            "display_name",
            FIELD_LOCATION,
            FIELD_PRODUCT,
            FIELD_USER_ID,
            FIELD_ACCOUNTING_DATE,
            FIELD_COMPANY,
            FIELD_OWNER,
            FIELD_QUANTITY,
            FIELD_QTY,
            FIELD_PACK,
            FIELD_LOT,
            FIELD_PRODUCT_UOM_ID,
            FIELD_INVENTORY_QUANTITY_SET,
            FIELD_INCOMING_DATE,
            FIELD_RESERVED_QUANTITY,
            FIELD_RESERVATION_ID,
            FIELD_INVENTORY_DATE_ID,
            FIELD_TRACKING,
            FIELD_INVENTORY_QTY,
            FIELD_AVAILABLE_QUANTITY,
            FIELD_INVENTORY_DIFF_QTY};

    /**
     * Created on first access, so callers always get a list, never null, and can add to it.
     */
    public List<ErpId> getStockQuantities() {
        if (stockQuantities == null) stockQuantities = new ArrayList<>();
        return stockQuantities;
    }

    public void setStockQuantities(List<ErpId> stockQuantities) {
    }


    /**
     * Only the id of the given quant is kept. A null argument fails on sq.getId().
     */
    public void addStockQuantity(StockQuantity sq) {
        if(stockQuantities == null){
            stockQuantities = new ArrayList<>();
        }
        stockQuantities.add(sq.getId());
    }

    public ProductVariant getProductVariant() {
        return productVariant;
    }

    public void setProductVariant(ProductVariant productVariant) {
        this.productVariant = productVariant;
    }

    public StockQuantity() {
    }

    public StockQuantity(ErpIdPair erpIdPair) {
        super(erpIdPair);
    }

    public StockQuantity(Map<String, Object> data) {
        super(data);
    }

    public StockQuantity(ErpRecord record) {
        super(record);

    }

    /**
     * The methods marked with Override below back the InventoryOdoo15 view by reading this quant's
     * own fields.
     */
    @Override
    public ErpIdPair getLocation() {
        return getErpIdPair(FIELD_LOCATION);
    }

    @Override
    public ErpIdPair getProductOwner() {
        return getErpIdPair(FIELD_OWNER);
    }

    @Override
    public ErpIdPair getProduct() {
        return getErpIdPair(FIELD_PRODUCT);
    }

    public ErpIdPair getUser() {
        return getErpIdPair(FIELD_USER_ID);
    }

    public boolean isInventorySet() {
        return getBooleanValue(FIELD_INVENTORY_QUANTITY_SET);
    }

    public ErpIdPair getProductUomId() {
        return getErpIdPair(FIELD_PRODUCT_UOM_ID);
    }

    public ErpIdPair getCompany() {
        return getErpIdPair(FIELD_COMPANY);
    }

    public ErpIdPair getOwner() {
        return getErpIdPair(FIELD_OWNER);
    }

    @Override
    public ErpIdPair getPackage() {
        return getErpIdPair(FIELD_PACK);
    }

    @Override
    public ErpIdPair getLot() {
        return getErpIdPair(FIELD_LOT);
    }

    @Override
    public ErpIdPair getUnitsOfMeasure() {
        return getErpIdPair(FIELD_PRODUCT_UOM_ID);
    }

    @Override
    public String getProductTracking() {
        return getStringValue(FIELD_TRACKING);
    }

    /**
     * The theoretical amount is the quant's recorded quantity, read through the version-dependent
     * key.
     */
    @Override
    public float getTheoreticalQty() {
        return getQuantity();
    }

    /**
     * The real amount is the counted inventory_quantity, which setInventoryQty also writes.
     */
    @Override
    public float getRealQty() {
        return getInventoryQty();
    }

    public ErpIdPair getReservationId() {
        return getErpIdPair(FIELD_RESERVATION_ID);
    }

    public Date getIncomingDate() {
        return getDateValue(FIELD_INCOMING_DATE);
    }

    /**
     * Reads from quantity on version 11 and higher and from qty before that, as chosen by
     * getQuantityField.
     */
    public float getQuantity() {
        return getFloatValue(getQuantityField());
    }

    public float getInventoryQty() {
        return getFloatValue(FIELD_INVENTORY_QTY);
    }

    public float getInventoryDiffQty() {
        return getFloatValue(FIELD_INVENTORY_DIFF_QTY);
    }
    public float getAvailableQty() {
        return getFloatValue(FIELD_AVAILABLE_QUANTITY);
    }

    public void setInventoryQty(float f) {
        put(FIELD_INVENTORY_QTY, f);
    }

    public float getReservedQuantity() {
        return getFloatValue(FIELD_RESERVED_QUANTITY);
    }

    public void setQuantity(float quantity) {
        put(FIELD_QTY, quantity);
    }

    /**
     * For example, a version 12 server gives "quantity" and a version 10 server gives "qty".
     */
    public static String getQuantityField() {
        return ErpService.getInstance().isV11AndHigher() ? FIELD_QUANTITY : FIELD_QTY;
    }

    public static ValueHelper.ErpRecordConverter<StockQuantity> converter() {
        return new ValueHelper.ErpRecordConverter<StockQuantity>() {
            @Override
            public StockQuantity convert(ErpRecord record) {
                return new StockQuantity(record);
            }
        };

    }

    /**
     * Stored in the record data under a key that is not in FIELDS, so it is never filled from the
     * server and getAllQuantForLocation returns only what was set here.
     */
    public void setAllQuantForLocation(float allQuantForLocation) {
        put("all_available_qunts", allQuantForLocation);
    }

    public float getAllQuantForLocation () {
        return getFloatValue("all_available_qunts");
    }

    /**
     * A null or empty tracking value gives false, and so does any value other than exactly "lot",
     * such as "serial".
     */
    public boolean isLotTracking() {
        String s = getStringValue(FIELD_TRACKING);
        return !ValueHelper.isEmpty(s) && s.equals("lot");
    }

    /**
     * A list registered in FieldsProvider under MODEL replaces FIELDS.
     */
    public static String[] getFields() {
        if (FieldsProvider.getInstance().isContains(MODEL)) {
            return FieldsProvider.getInstance().getFields(MODEL);
        } else {
            return FIELDS;
        }
    }

    /**
     * Returns only what setExpirationDate stored and never reads the record data.
     */
    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public Date getBestBeforeDate() {
        return bestBeforeDate;
    }

    public void setBestBeforeDate(Date bestBeforeDate) {
        this.bestBeforeDate = bestBeforeDate;
    }

    public Date getAlertDate() {
        return alertDate;
    }

    public void setAlertDate(Date alertDate) {
        this.alertDate = alertDate;
    }

    private String mBarcode;
    private String mPackage;

    public void setPackage(String aPackage) {
        mPackage = aPackage;
    }

    public String getBarcode () {
        return mBarcode;
    }

    public void setBarcode(String barcode) {
        mBarcode = barcode;
    }

    /**
     * A local flag kept on this object only.
     */
    public boolean isFocus() {
        return focus;
    }

    public void setFocus(boolean focus) {
        this.focus = focus;
    }
}
