/*
 * Wraps a product.product record and turns its stored values into typed prices, quantities, units,
 * tracking mode, image keys and location strings. Several static field lists decide what to
 * request. getFields picks a FieldsProvider override first, then the V16 list, then the default
 * list, and the image helpers choose field names by the server version ErpService reports.
 * Packaging, available and reserved quantities and the currency symbol are plain Java fields that
 * callers fill in separately from the record's values. converter() lets ValueHelper build
 * instances from generic records.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.ProductType;
import com.bririzo.merp.util.ValueHelper;

import java.util.List;
import java.util.Map;

public class ProductVariant extends ErpRecord {

    public static final String MODEL = "product.product";
    /**
     * LOT_TYPE and SERIAL_TYPE are the exact strings that isLotTracking, isSerialTracking and
     * isProductTracking compare the tracking value against.
     */
    public static final String LOT_TYPE = "lot";
    public static final String SERIAL_TYPE = "serial";

    public static final String FIELD_ROUTES = "route_ids";
    public static final String FIELD_VIRTUAL_AVAILABLE = "virtual_available";
    public static final String FIELD_RESPONSIBLE = "responsible_id";
    public static final String FIELD_MANUFACTURING_LEAD_TIME = "produce_delay";
    public static final String FIELD_CUSTOMER_LEAD_TIME = "sale_delay";
    public static final String FIELD_HS_CODE = "hs_code";
    public static final String FIELD_PRODUCT_VARIANTS = "product_variant_count";
    public static final String FIELD_IMAGE = "image";
    public static final String FIELD_IMAGE_MEDIUM = "image_medium";
    public static final String FIELD_PRODUCT_TEMPLATE = "product_tmpl_id";
    public static final String FIELD_UNIT_OF_MEASURE = "uom_id";
    public static final String FIELD_AVAILABLE_ROUTE_IDS = "has_available_route_ids";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_REF_LOCATION_ID = "ref_location_id";
    public static final String FIELD_BARCODE = "barcode";
    public static final String FIELD_EAN13 = "ean13";
    public static final String FIELD_DESCRIPTION_PICKING = "description_picking";
    public static final String FIELD_ALERT_TIME = "alert_time";
    public static final String FIELD_REMOVAL_TIME = "removal_time";
    public static final String FIELD_LIFE_TIME = "life_time";
    public static final String FIELD_USE_TIME = "use_time";
    public static final String FIELD_EXPIRATION_TIME = "expiration_time";
    public static final String FIELD_USE_EXPIRATION_DATE = "use_expiration_date";
    public static final String FIELD_COMPANY_ID = "company_id";
    public static final String CURRENCY_ID = "currency_id";
    public static final String PRODUCT_WEIGHT = "weight";
    public static final String PRODUCT_WEIGHT_UOM_NAME = "weight_uom_name";
    public static final String PRODUCT_VOLUME = "volume";
    public static final String PRODUCT_VOLUME_UOM_NAME = "volume_uom_name";
    public static final String PRODUCT_CATEGORY_ID = "categ_id";

    /**
     * Key that getFieldImageForUpload returns from version 13 up. None of the fetch lists here
     * request it.
     */
    public static final String FIELD_IMAGE_1920 = "image_1920";

    //TO new API
    public static final String FIELD_IMAGE_256 = "image_256";
    public static final String FIELD_IMAGE_1024 = "image_1024";
    public static final String FIELD_IMAGE_128 = "image_128";

    public static final String FIELD_PRICE = "lst_price";
    public static final String FIELD_STANDARD_PRICE = "standard_price";
    public static final String FIELD_AVAILABLE = "qty_available";
    public static final String FIELD_UNIT_OF_MEASURE_PO = "uom_po_id";
    public static final String FIELD_TRACKING = "tracking";
    public static final String FIELD_PICKING_NOTE = "picking_note";
    public static final String FIELD_TLS_CATEGORY = "tls_category";
    public static final String FIELD_PICK_BIN_MAX = "pick_bin_max";
    public static final String FIELD_REPLENISHMENT_POINT = "replenishment_point";
    public static final String FIELD_LOCATION_CASE_ST = "location_case_st";
    public static final String FIELD_LOCATION_RAW_ST = "location_raw_st";
    public static final String FIELD_LOCATION_RACK_ST = "location_rack_st";
    public static final String FIELD_LOCATION_RAW = "location_raw";
    public static final String FIELD_LOCATION_CASE = "location_case";
    public static final String FIELD_LOCATION_RACK = "location_rack";

    public static final String FIELD_PACKING = "packaging_ids";
    public static final String FIELD_BARCODE_IDS = "barcode_ids";
    public static final String FIELD_ALL_BARCODE = "all_barcode";

    public static final String FIELD_REFRIGERATOR_ID = "refrigerator_id";
    public static final String FIELD_DRUG_SCHEDULE_ID = "drug_schedule_id";
    public static final String FIELD_SPM = "spm";
    public static final String FIELD_SPD = "spd";

    /**
     * Constant names equal the tracking strings this class compares against (serial and lot match
     * SERIAL_TYPE and LOT_TYPE), so valueOf on such a string finds the constant. The constructor
     * text is only a readable label.
     */
    public enum TrackingState {
        serial("By Unique Serial Number"),
        lot("By Lots"),
        none("No Tracking");
        private final String state;
        TrackingState(String state){
            this.state = state;
        }
        public String getTrackingState() {
            return state;
        }
    }

    /**
     * Set only through setPackagingList and null until then. It is not filled from packaging_ids,
     * which getPackagingIds returns as raw ids.
     */
    private List<ProductPackaging> packagingList;
    /**
     * availableQty and reservedQty start at 0 and live outside the record's field map. They are
     * separate from qty_available, which getQTYAvailable reads.
     */
    private float availableQty;
    private float reservedQty;
    /**
     * Null until setCurrencySymbol runs; it does not follow currency_id.
     */
    private String currencySymbol;
    /**
     * Default request list, used when no FieldsProvider override exists and isV16 is false.
     * tls_category, pick_bin_max, replenishment_point, refrigerator_id, drug_schedule_id,
     * ref_location_id, spm and spd are read by getters below but are not in it.
     */
    public static String[] FIELDS = new String[]{"id", FIELD_AVAILABLE_ROUTE_IDS,
            FIELD_ROUTES, FIELD_RESPONSIBLE, FIELD_MANUFACTURING_LEAD_TIME, FIELD_CUSTOMER_LEAD_TIME, FIELD_HS_CODE, FIELD_PRODUCT_VARIANTS,
            "name", "display_name", FIELD_UNIT_OF_MEASURE, "use_time", "life_time", "removal_time","alert_time",
            FIELD_IMAGE_MEDIUM, FIELD_IMAGE, FIELD_EAN13, "default_code", FIELD_PRICE, FIELD_STANDARD_PRICE,
            FIELD_AVAILABLE, FIELD_UNIT_OF_MEASURE_PO, FIELD_DESCRIPTION_PICKING, FIELD_VIRTUAL_AVAILABLE,
            FIELD_TYPE, FIELD_PRODUCT_TEMPLATE, FIELD_TRACKING, FIELD_PACKING, FIELD_BARCODE, FIELD_IMAGE_1024,
            FIELD_IMAGE_256, FIELD_BARCODE_IDS, FIELD_ALL_BARCODE, FIELD_USE_EXPIRATION_DATE, FIELD_EXPIRATION_TIME,
            CURRENCY_ID, PRODUCT_CATEGORY_ID, PRODUCT_WEIGHT, PRODUCT_VOLUME, PRODUCT_VOLUME_UOM_NAME,
            PRODUCT_WEIGHT_UOM_NAME, FIELD_LOCATION_RACK_ST, FIELD_LOCATION_CASE_ST, FIELD_LOCATION_RAW_ST,
            FIELD_LOCATION_RAW, FIELD_LOCATION_CASE, FIELD_LOCATION_RACK, FIELD_PICKING_NOTE};

    /**
     * Chosen when isV16 is true. It matches FIELDS without life_time, image, image_medium, ean13,
     * barcode_ids, all_barcode, picking_note and the six location keys, so getLifeTime, getEan13,
     * getPickingNote and the location strings have no fetched value to read on that path.
     */
    public static String[] FIELDS_V16 = new String[]{"id", FIELD_AVAILABLE_ROUTE_IDS,
            FIELD_ROUTES, FIELD_RESPONSIBLE, FIELD_MANUFACTURING_LEAD_TIME, FIELD_CUSTOMER_LEAD_TIME, FIELD_HS_CODE, FIELD_PRODUCT_VARIANTS,
            "name", "display_name", FIELD_UNIT_OF_MEASURE, "use_time", "removal_time","alert_time",
            "default_code", FIELD_PRICE, FIELD_STANDARD_PRICE,
            FIELD_AVAILABLE, FIELD_UNIT_OF_MEASURE_PO, FIELD_DESCRIPTION_PICKING, FIELD_VIRTUAL_AVAILABLE,
            FIELD_TYPE, FIELD_PRODUCT_TEMPLATE, FIELD_TRACKING, FIELD_PACKING, FIELD_BARCODE,
            FIELD_IMAGE_1024, FIELD_IMAGE_256,  FIELD_USE_EXPIRATION_DATE, FIELD_EXPIRATION_TIME,
            CURRENCY_ID, PRODUCT_CATEGORY_ID, PRODUCT_WEIGHT, PRODUCT_VOLUME, PRODUCT_VOLUME_UOM_NAME,
            PRODUCT_WEIGHT_UOM_NAME};

    /**
     * Order of precedence: a FieldsProvider list for product.product, then FIELDS_V16, then
     * FIELDS. The last two branches return the static array itself, so editing the result changes
     * it for every later caller.
     */
    public static String[] getFields() {
        if(FieldsProvider.getInstance().isContains(MODEL)) {
            return FieldsProvider.getInstance().getFields(MODEL);
        }else if(ErpService.getInstance().isV16()) {
            return FIELDS_V16;
        }else{
            return FIELDS;
        }
    }

    /**
     * Only ids, names and the six rack, raw and case keys, which is enough for getCustomMinisch
     * and its two halves.
     */
    public static String[] FIELDS_MINISCH_SHORT = new String[]{"id", "name", "display_name", FIELD_LOCATION_RACK, FIELD_LOCATION_CASE, FIELD_LOCATION_RAW, FIELD_LOCATION_RACK_ST, FIELD_LOCATION_CASE_ST, FIELD_LOCATION_RAW_ST};

    private static String[] FIELDS_ASTIR = new String[]{"id", "name", FIELD_ROUTES,
            FIELD_RESPONSIBLE, FIELD_MANUFACTURING_LEAD_TIME, FIELD_CUSTOMER_LEAD_TIME, FIELD_HS_CODE, FIELD_PRODUCT_VARIANTS,
            FIELD_AVAILABLE_ROUTE_IDS, "display_name", FIELD_UNIT_OF_MEASURE, FIELD_IMAGE_MEDIUM, FIELD_EAN13,
            "default_code", FIELD_PRICE, FIELD_AVAILABLE, FIELD_REFRIGERATOR_ID, FIELD_DRUG_SCHEDULE_ID,
            FIELD_VIRTUAL_AVAILABLE, PRODUCT_CATEGORY_ID, FIELD_TYPE, FIELD_PRODUCT_TEMPLATE, FIELD_TRACKING,
            FIELD_PACKING, FIELD_BARCODE, FIELD_IMAGE_1024, FIELD_IMAGE_256, FIELD_REF_LOCATION_ID, FIELD_SPM,
            FIELD_SPD};

    private static String[] FIELDS_AMTECH = new String[]{"id", "name", FIELD_ROUTES, FIELD_RESPONSIBLE,
            FIELD_MANUFACTURING_LEAD_TIME, FIELD_CUSTOMER_LEAD_TIME, FIELD_HS_CODE, FIELD_PRODUCT_VARIANTS,
            FIELD_AVAILABLE_ROUTE_IDS, "display_name", FIELD_UNIT_OF_MEASURE, "use_time", "life_time", "removal_time","alert_time",
            FIELD_IMAGE_MEDIUM, FIELD_IMAGE, FIELD_EAN13, "default_code", FIELD_PRICE, FIELD_STANDARD_PRICE,
            FIELD_AVAILABLE, FIELD_UNIT_OF_MEASURE_PO, FIELD_DESCRIPTION_PICKING, FIELD_VIRTUAL_AVAILABLE,
            FIELD_TYPE, FIELD_PRODUCT_TEMPLATE, FIELD_TRACKING, FIELD_PACKING, FIELD_BARCODE,
            FIELD_PICK_BIN_MAX, FIELD_REPLENISHMENT_POINT, FIELD_TLS_CATEGORY,
            FIELD_IMAGE_1024, PRODUCT_CATEGORY_ID, FIELD_IMAGE_256, FIELD_BARCODE_IDS, FIELD_ALL_BARCODE};

    /**
     * Ids, names and tls_category, enough for getTlsCategory.
     */
    public static String[] FIELDS_AMTECH_SHORT = new String[]{"id", "name", "display_name", FIELD_TLS_CATEGORY};

    /**
     * Same array object as FIELDS; reassigning FIELDS later leaves this on the original.
     */
    public static final String[] FIELDS_COPY = FIELDS;

    public static final String[] FIELDS_SHORT = new String[]{"id", "name", "display_name"};

    /**
     * Covers tracking, template, barcode keys, unit and packaging ids. Because uom_po_id is
     * absent, getUnitOfMeasurePO falls back to uom_id on records fetched with this list.
     */
    public static final String[] FIELDS_WH_TRANSFER = new String[]{"id", "name", "display_name", FIELD_TRACKING, FIELD_PRODUCT_TEMPLATE,
            FIELD_EAN13, FIELD_ALL_BARCODE, FIELD_UNIT_OF_MEASURE, FIELD_PACKING, FIELD_BARCODE};

    public ProductVariant() {
    }

    public ProductVariant(ErpIdPair copy) {
        super(copy);
    }

    public ProductVariant(Map<String, Object> map) {
        super(map);
    }

    public ProductVariant(ErpRecord copy) {
        super(copy);
    }

    public ErpIdPair getUnitOfMeasure() {
        return getErpIdPair(FIELD_UNIT_OF_MEASURE);
    }

    /**
     * Falls back to uom_id when uom_po_id is missing or its key is null, so the result is the sale
     * unit whenever no purchase unit was fetched or set.
     */
    public ErpIdPair getUnitOfMeasurePO() {
        ErpIdPair uomPo = getErpIdPair(FIELD_UNIT_OF_MEASURE_PO);
        return (uomPo == null || uomPo.getKey() == null) ? getErpIdPair(FIELD_UNIT_OF_MEASURE) : uomPo;
    }

    /**
     * Writes into the record's own values, so later getUnitOfMeasure calls, and getUnitOfMeasurePO
     * when it falls back, return this pair.
     */
    public void setUnitOfMeasure(ErpIdPair uom) {
        put(FIELD_UNIT_OF_MEASURE, uom);
    }

    public List<ProductPackaging> getPackagingList() {
        return packagingList;
    }

    public void setPackagingList(List<ProductPackaging> packaging) {
        packagingList = packaging;
    }

    /**
     * Returns the name of the field holding the image, not the image data, and "" when neither
     * candidate is filled. Version 13 and above use the 1024/256 keys; older versions check
     * image, then image_medium.
     */
    public String getImageLarge() {
        if (ErpService.getInstance().isV13AndHigher()){
            if (!ValueHelper.isEmpty(getStringValue(FIELD_IMAGE_1024)))
                return FIELD_IMAGE_1024;
            if (!ValueHelper.isEmpty(getStringValue(FIELD_IMAGE_256)))
                return FIELD_IMAGE_256;
        }else {
            if (!ValueHelper.isEmpty(getStringValue(FIELD_IMAGE)))
                return FIELD_IMAGE;
            if (!ValueHelper.isEmpty(getStringValue(FIELD_IMAGE_MEDIUM)))
                return FIELD_IMAGE_MEDIUM;
        }
        return "";
    }

    /**
     * Key for writing a new image: image_1920 from version 13 up, image_medium before that. It
     * differs from the read keys the other helpers return.
     */
    public static String getFieldImageForUpload() {
        if (ErpService.getInstance().isV13AndHigher()){
            return FIELD_IMAGE_1920;
        }else {
            return FIELD_IMAGE_MEDIUM;
        }
    }

    public static String getFieldImageLarge() {
        // Checks isV13 rather than isV13AndHigher, so image_1024 comes back only when that check
        // holds; every other case gets image.
        if (ErpService.getInstance().isV13()){
           return FIELD_IMAGE_1024;
        }else {
            return FIELD_IMAGE;
        }
    }

    public static String getFieldImageMedium() {
        if (ErpService.getInstance().isV13()){
            return FIELD_IMAGE_256;
        }else {
            return FIELD_IMAGE_MEDIUM;
        }
    }

    /**
     * Mirrors getImageLarge but prefers the smaller key. On the isV13 path it tries image_256,
     * then image_1024; otherwise image_medium, then image. It returns the field name, or "" when
     * both are empty. Example: an older record with only image filled returns "image".
     */
    public String getImageMedium() {
        if (ErpService.getInstance().isV13()){
            if (!ValueHelper.isEmpty(getStringValue(FIELD_IMAGE_256)))
                return FIELD_IMAGE_256;
            if (!ValueHelper.isEmpty(getStringValue(FIELD_IMAGE_1024)))
                return FIELD_IMAGE_1024;
        }else {
            if (!ValueHelper.isEmpty(getStringValue(FIELD_IMAGE_MEDIUM)))
                return FIELD_IMAGE_MEDIUM;
            if (!ValueHelper.isEmpty(getStringValue(FIELD_IMAGE)))
                return FIELD_IMAGE;
        }

        return "";
    }

    /**
     * Thumbnail read key: image_128 when isV13 holds, image_medium otherwise. image_128 is in none
     * of the lists above, so it must be requested on its own.
     */
    public static String getFieldImageSmall() {
        if (ErpService.getInstance().isV13()) {
            return FIELD_IMAGE_128;
        } else {
            return FIELD_IMAGE_MEDIUM;
        }
    }

    public String getEan13() {
        return getStringValue(FIELD_EAN13);
    }

    public String getDescriptionPicking() {
        return getStringValue(FIELD_DESCRIPTION_PICKING);
    }
    public String getBarcode() {
        return getStringValue(FIELD_BARCODE);
    }
    public List<ErpId> getFieldBarcodeIds() {
        return getToManyData(FIELD_BARCODE_IDS);
    }
    public List<ErpId> getPackagingIds() {
        return getToManyData(FIELD_PACKING);
    }

    public float getPrice() {
        return getFloatValue(FIELD_PRICE);
    }

    public float getCostPrice() {
        // Uses standard_price when contains reports that key, and lst_price otherwise. A record
        // fetched without standard_price therefore shows its list price as its cost.
        return getFloatValue(contains(FIELD_STANDARD_PRICE) ? FIELD_STANDARD_PRICE : FIELD_PRICE);
    }

    public ProductType getType() {
        return ProductType.get(getStringValue(FIELD_TYPE));
    }

    public float getQTYAvailable() {
        return getFloatValue(FIELD_AVAILABLE);

    }

    public float getQTYVirtualAvailable() {
        return getFloatValue(FIELD_VIRTUAL_AVAILABLE);
    }

    public ErpIdPair getProductTemplate() {
        return getErpIdPair(FIELD_PRODUCT_TEMPLATE);
    }

    public ErpIdPair getRefLocation() {
        return getErpIdPair(FIELD_REF_LOCATION_ID);
    }

    public ErpIdPair getCurrencyId() {
        return getErpIdPair(CURRENCY_ID);
    }

    public ErpIdPair getProductCategoryId() {
        return getErpIdPair(PRODUCT_CATEGORY_ID);
    }

    public String getInternalReference() {
        return getStringValue("default_code");
    }

    public String getTracking() {
        return getStringValue(FIELD_TRACKING);
    }

    /**
     * Maps tls_category to an Android color resource id, and returns 0 for an empty value or any
     * other text. The match is case-sensitive: "orange" gives R.color.orange, while "Orange" gives
     * 0.
     */
    public int getTlsCategory(){
        if(ValueHelper.isEmpty(getStringValue(FIELD_TLS_CATEGORY)))
            return 0;
        switch (getStringValue(FIELD_TLS_CATEGORY)){
            case "red":
                return R.color.red;
            case "orange":
                return R.color.orange;
            case "green":
                return R.color.green;
            case "black":
                return R.color.black;
            default: return 0;
        }
    }

    public void setTracking(String tracking) {
        put(FIELD_TRACKING, tracking);
    }

    /**
     * Wraps each generic ErpRecord in a ProductVariant through the copy constructor, in the
     * converter form ValueHelper works with.
     */
    public static ValueHelper.ErpRecordConverter<ProductVariant> converter() {
        return new ValueHelper.ErpRecordConverter<ProductVariant>() {
            @Override
            public ProductVariant convert(ErpRecord copyFrom) {
                return new ProductVariant(copyFrom);
            }
        };
    }

    /**
     * Guards against a missing tracking value, which yields false, and then compares exactly and
     * case-sensitively.
     */
    public boolean isProductTracking(String tracking) {
        return getTracking() != null && getTracking().equals(tracking);
    }

    /**
     * True only for serial or lot; none, any other string, or no value gives false.
     */
    public boolean isProductTracking() {
        return isProductTracking(SERIAL_TYPE) || isProductTracking(LOT_TYPE);
    }

    public boolean isSerialTracking() {
        return isProductTracking(SERIAL_TYPE);
    }

    public boolean isLotTracking() {
        return isProductTracking(LOT_TYPE);
    }

    public float getAvailableQty() {
        return availableQty;
    }

    public void setAvailableQty(float availableQty) {
        this.availableQty = availableQty;
    }

    public float getReservedQty() {
        return reservedQty;
    }

    public void setReservedQty(float reservedQty) {
        this.reservedQty = reservedQty;
    }

    public int getLifeTime() {
        return getIntegerValue(FIELD_LIFE_TIME);
    }

    public int getUseTime() {
        return getIntegerValue(FIELD_USE_TIME);
    }

    public int getRemovalTime() {
        return getIntegerValue(FIELD_REMOVAL_TIME);
    }

    public int getAlertTime() {
        return getIntegerValue(FIELD_ALERT_TIME);
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public float getProductWeight(){
        return getFloatValue(PRODUCT_WEIGHT);
    }

    public float getProductVolume(){
        return getFloatValue(PRODUCT_VOLUME);
    }

    /**
     * Any value that ValueHelper.isEmpty treats as empty comes back as "", so the result can be
     * concatenated directly; getProductVolumeUnits does the same for volume.
     */
    public String getProductWeightUnits(){
        String weightUnits = getStringValue(PRODUCT_WEIGHT_UOM_NAME);
        return ValueHelper.isEmpty(weightUnits) ? "" : weightUnits;

    }

    public String getProductVolumeUnits(){
        String volumeUnits = getStringValue(PRODUCT_VOLUME_UOM_NAME);
        return ValueHelper.isEmpty(volumeUnits) ? "" : volumeUnits;
    }

    public List<ErpId> getRoutes(){
        return getToManyData(FIELD_ROUTES);
    }

    public List<ErpId> getResponsible() {
        return getToManyData(FIELD_RESPONSIBLE);
    }

    public float getManufacturingLeadTime() {
        return getFloatValue(FIELD_MANUFACTURING_LEAD_TIME);
    }

    public float getCustomerLeadTime() {
        return getFloatValue(FIELD_CUSTOMER_LEAD_TIME);
    }

    public String getHsCode() {
        return getStringValue(FIELD_HS_CODE);
    }

    public String getPickingNote() {
        return getStringValue(FIELD_PICKING_NOTE);
    }

    public int getProductVariantCounts() {
        return getIntegerValue(FIELD_PRODUCT_VARIANTS);
    }

    public boolean getAvailableRouteIds() {
        return getBooleanValue(FIELD_AVAILABLE_ROUTE_IDS);
    }

    /**
     * Builds "Adliswil: rack/raw/case" from the plain location keys, with "-" for each empty part.
     * Example: rack A1, raw empty and case 3 give "Adliswil: A1/-/3". Each non-empty part is read
     * twice.
     */
    public String getCustomMinischAdliswil() {
        return "Adliswil: " + (!ValueHelper.isEmpty(getStringValue(FIELD_LOCATION_RACK)) ? getStringValue(FIELD_LOCATION_RACK) : "-")
                + "/" + (!ValueHelper.isEmpty(getStringValue(FIELD_LOCATION_RAW)) ? getStringValue(FIELD_LOCATION_RAW) : "-")
                + "/" + (!ValueHelper.isEmpty(getStringValue(FIELD_LOCATION_CASE)) ? getStringValue(FIELD_LOCATION_CASE) : "-");
    }

    /**
     * Same rack/raw/case layout, taken from the _st keys.
     */
    public String getCustomMinischSteinhausen() {
        return "Steinhausen: " + (!ValueHelper.isEmpty(getStringValue(FIELD_LOCATION_RACK_ST)) ? getStringValue(FIELD_LOCATION_RACK_ST) : "-")
                + "/" + (!ValueHelper.isEmpty(getStringValue(FIELD_LOCATION_RAW_ST)) ? getStringValue(FIELD_LOCATION_RAW_ST) : "-")
                + "/" + (!ValueHelper.isEmpty(getStringValue(FIELD_LOCATION_CASE_ST)) ? getStringValue(FIELD_LOCATION_CASE_ST) : "-");
    }

    public Integer getPickingBinMax() {
        return getIntegerValue(FIELD_PICK_BIN_MAX);
    }

    public Integer getReplenishmentPoint() {
        return getIntegerValue(FIELD_REPLENISHMENT_POINT);
    }

    /**
     * Joins the two location lines with a newline, Adliswil first.
     */
    public String getCustomMinisch() {
        return getCustomMinischAdliswil() + "\n" + getCustomMinischSteinhausen();
    }

    public ErpIdPair getRefrigeratorId() {
        return getErpIdPair(FIELD_REFRIGERATOR_ID);
    }

    public ErpIdPair getDrugSchedulerId() {
        return getErpIdPair(FIELD_DRUG_SCHEDULE_ID);
    }

    public float getSPM() {
        return getFloatValue(FIELD_SPM);
    }

    public float getSPD() {
        return getFloatValue(FIELD_SPD);
    }

}
