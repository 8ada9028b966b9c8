/*
 * Wraps a server lot record (a batch of one product) and picks the model name and field list that
 * match the connected server version. getModel and getFields ask ErpService for the version, and
 * getFields first prefers a list registered in FieldsProvider under the current model name. Most
 * getters read typed values out of the underlying ErpRecord data by field key, while the
 * best-before and best-expiration dates are held only as plain Java fields on this object.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.util.ValueHelper;

import java.util.Date;

public class StockProductionLot extends ErpRecord {

    /**
     * Model name used before version 16; getModel switches to MODEL_V16 when ErpService reports
     * version 16 or higher.
     */
    public static final String MODEL = "stock.production.lot";
    public static final String MODEL_V16 = "stock.lot";

    public static final String FIELD_PRODUCT = "product_id";
    public static final String FIELD_QUANTITY = "product_qty";
    public static final String FIELD_TODO_QTY = "todo_qty";
    public static final String FIELD_DISPLAY_NAME = "display_name";
    public static final String FIELD_USE_DATE = "use_date";
    /**
     * Holds the same key as FIELD_USE_DATE, so both names address one server value.
     */
    public static final String FIELD_BEST_BEFORE_DATE = "use_date";
    public static final String FIELD_REMOVAL_DATE = "removal_date";
    public static final String FIELD_ALERT_DATE = "alert_date";
    public static final String FIELD_EXPIRATION_DATE = "expiration_date";
    public static final String FIELD_LIFE_DATE = "life_date";
    public static final String FIELD_PACK_OPERATION_ID = "pack_operation_id";
    public static final String FIELD_COMPANY_ID = "company_id";
    public static final String FIELD_PRODUCT_UOM_ID = "product_uom_id";
    /**
     * Same as FIELDS except that life_date is left out, since getLifeExpirationDateField never
     * chooses it on version 16 or higher.
     */
    public static String[] FIELDS_V16 = {
            "id", "name", FIELD_PRODUCT, FIELD_QUANTITY,
            FIELD_DISPLAY_NAME, FIELD_EXPIRATION_DATE, FIELD_USE_DATE, FIELD_REMOVAL_DATE,
            FIELD_ALERT_DATE, FIELD_COMPANY_ID, FIELD_PRODUCT_UOM_ID};

    public static String[] FIELDS = {
            "id", "name", FIELD_PRODUCT, FIELD_QUANTITY,
            FIELD_DISPLAY_NAME, FIELD_EXPIRATION_DATE, FIELD_LIFE_DATE, FIELD_USE_DATE, FIELD_REMOVAL_DATE,
            FIELD_ALERT_DATE, FIELD_COMPANY_ID, FIELD_PRODUCT_UOM_ID};

    /**
     * Refers to the same array object as FIELDS, so any change made to an element of FIELDS also
     * shows here.
     */
    public static final String[] FIELDS_COPY = FIELDS;

    public static String getModel() {
        if (ErpService.getInstance().isV16AndHigher()) {
            return MODEL_V16;
        } else {
            return MODEL;
        }
    }

    /**
     * A field list registered in FieldsProvider for the current model name wins over both built-in
     * arrays, which apply only when none is registered.
     */
    public static String[] getFields() {
        if (FieldsProvider.getInstance().isContains(getModel())) {
            return FieldsProvider.getInstance().getFields(getModel());
        } else if (ErpService.getInstance().isV16AndHigher()) {
            return FIELDS_V16;
        } else {
            return FIELDS;
        }
    }
    /**
     * The two dates below live only on this object and not in the record data, so they are not
     * filled from a server response.
     */
    private Date bestExpirationDate;
    private Date bestBeforeDate;

    /**
     * Reads the field as a string and turns it into a Date with ValueHelper.dataToDate, unlike the
     * other date getters, which use getDateValue.
     */
    public Date getExpirationDate() {
        return ValueHelper.dataToDate(getStringValue(FIELD_EXPIRATION_DATE));
    }

    /**
     * Returns life_date unless the server is version 14 or version 16 and higher. For example,
     * version 14 and version 17 get expiration_date, while version 13 and version 15 get
     * life_date.
     */
    public static String getLifeExpirationDateField() {
        if (!ErpService.getInstance().isV14() && !ErpService.getInstance().isV16AndHigher()) {
            return FIELD_LIFE_DATE;
        }
        return FIELD_EXPIRATION_DATE;
    }

    public StockProductionLot(ErpRecord record) {
        super(record);
    }

    /**
     * A null product leaves product_id unset, so getProduct then reads whatever the record data
     * holds for that key.
     */
    public StockProductionLot(ErpIdPair erpIdPair, ErpRecord product) {
        super(erpIdPair);
        if (product != null) {
            put(FIELD_PRODUCT, new ErpIdPair(product));
        }
    }

    public StockProductionLot(ErpIdPair erpIdPair) {
        super(erpIdPair);
    }

    public ErpIdPair getProduct() {
        return getErpIdPair(FIELD_PRODUCT);
    }

    public ErpIdPair getUom() {
        return getErpIdPair(FIELD_PRODUCT_UOM_ID);
    }

    public float getQuantity() {
        return getFloatValue(FIELD_QUANTITY);
    }

    public float getToDoQty() {
        return getFloatValue(FIELD_TODO_QTY);
    }

    public ErpId getPackOperationId() {
        return getErpIdValue(FIELD_PACK_OPERATION_ID);
    }
    public ErpIdPair getCompanyId() {
        return getErpIdPair(FIELD_COMPANY_ID);
    }

    /**
     * Reads use_date from the record data, whereas getBestBefore returns only the value last
     * passed to setBestBeforeDate.
     */
    public Date getBestBeforeDate() {
        return getDateValue(FIELD_USE_DATE);
    }
    public Date getLifeDate() {
        // The field that is read follows the server version, by way of getLifeExpirationDateField.
        return getDateValue(getLifeExpirationDateField());
    }

    public Date getRemovalDate() {
        return getDateValue(FIELD_REMOVAL_DATE);
    }

    public Date getAlertDate() {
        return getDateValue(FIELD_ALERT_DATE);
    }


    /**
     * Supplies a ValueHelper.ErpRecordConverter that wraps each generic record in a
     * StockProductionLot sharing its data.
     */
    public static ValueHelper.ErpRecordConverter<StockProductionLot> converter() {
        return new ValueHelper.ErpRecordConverter<StockProductionLot>() {
            @Override
            public StockProductionLot convert(ErpRecord record) {
                return new StockProductionLot(record);
            }
        };
    }

    /**
     * Writes product_qty into the record data, so a later getQuantity returns this value.
     */
    public void setQuantity(float quantity) {
        put(FIELD_QUANTITY, quantity);
    }

    public void setBestBeforeDate(Date date) {
        this.bestBeforeDate = date;
    }
    public Date getBestBefore() {
        return bestBeforeDate;
    }

    public Date getBestExpirationDate() {
        return bestExpirationDate;
    }

    public void setBestExpirationDate(Date bestExpirationDate) {
        this.bestExpirationDate = bestExpirationDate;
    }
}
