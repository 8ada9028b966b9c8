/*
 * Wraps a product packaging record and supplies the model names and field lists for querying it.
 * From version 15 on, delivery packages come from a different model, queried with FIELDS_V15,
 * which has no product or quantity fields. getFields lets FieldsProvider replace the default list
 * for each model. The getters read quantity per package, barcode, carrier type, dimensions and
 * unit, and getProduct chooses its product field by server version.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;

public class ProductPackaging extends ErpRecord {

    public static final String

            FIELD_PRODUCT = "product_tmpl_id",
            FIELD_QUANTITY_BY_PACKAGE = "qty",
            FIELD_DISPLAY_NAME = "display_name",
            FIELD_PRODUCT_ID = "product_id",
            FIELD_BARCODE = "barcode",
            FIELD_PACKAGE_CARRIER_TYPE = "package_carrier_type",
            FIELD_SHIPPER_PACKAGE_CODE = "shipper_package_code",
            FIELD_HEIGHT = "height",
            FIELD_WIDTH = "width",
            FIELD_LENGTH = "length",
            FIELD_MAX_WEIGHT = "max_weight",
            FIELD_PRODUCT_UOM = "product_uom_id",
            MODEL = "product.packaging",
            MODEL_V15 = "stock.package.type";
    /**
     * getFields returns this default list when FieldsProvider has no list for the requested model.
     */
    public static String[] FIELDS = new String[]{
            "id",
            "name",
            FIELD_PRODUCT,
            FIELD_QUANTITY_BY_PACKAGE,
            FIELD_PRODUCT_ID,
            FIELD_DISPLAY_NAME,
            FIELD_PRODUCT_UOM,
            FIELD_BARCODE,
            FIELD_PACKAGE_CARRIER_TYPE

    };
    public static String[] FIELDS_V15 = new String[]{
            "id",
            "name",
            FIELD_DISPLAY_NAME,
            FIELD_BARCODE,
            FIELD_PACKAGE_CARRIER_TYPE
    };
    /**
     * One of two alternative lists picked by callers; getFields never returns it. This one adds
     * height, width, length, max weight and shipper code.
     */
    public static String[] FIELDS_VIVE = new String[]{
            "id",
            "name",
            FIELD_PRODUCT,
            FIELD_QUANTITY_BY_PACKAGE,
            FIELD_PRODUCT_ID,
            FIELD_DISPLAY_NAME,
            FIELD_PRODUCT_UOM,
            FIELD_BARCODE,
            FIELD_PACKAGE_CARRIER_TYPE,
            FIELD_HEIGHT,
            FIELD_WIDTH,
            FIELD_LENGTH,
            FIELD_MAX_WEIGHT,
            FIELD_SHIPPER_PACKAGE_CODE
    };

    /**
     * One of two alternative lists picked by callers; getFields never returns it. This one has no
     * "id" and asks for the product variant field but not the template field.
     */
    public static String[] FIELDS_FRESHFOODS = new String[]{
            "name",
            FIELD_PRODUCT_ID,
            FIELD_QUANTITY_BY_PACKAGE,
            FIELD_DISPLAY_NAME,
            FIELD_PRODUCT_UOM,
            FIELD_BARCODE
    };

    public static String[] getFields(String model) {
        if (FieldsProvider.getInstance().isContains(model)) {
            return FieldsProvider.getInstance().getFields(model);
        } else {
            return FIELDS;
        }
    }

    /**
     * FIELDS_COPY refers to the same array as FIELDS when the class is initialised. Reassigning
     * FIELDS later does not change FIELDS_COPY, but edits to the array's elements are shared.
     */
    @SuppressWarnings("squid:S1444")
    public static final String[] FIELDS_COPY = FIELDS;

    /**
     * Returns "stock.package.type" on version 15 and higher, "product.packaging" before that.
     */
    public static String getModelForDeliveryPackage() {
        return ErpService.getInstance().isV15AndHigher() ? MODEL_V15 : MODEL;
    }


    public ProductPackaging(ErpRecord base) {
        super(base);
    }

    /**
     * Reads "product_id" on version 11 and higher and "product_tmpl_id" on older servers.
     */
    public ErpIdPair getProduct() {
        return getErpIdPair(ErpService.getInstance().isV11AndHigher() ? FIELD_PRODUCT_ID : FIELD_PRODUCT);
    }

    public float getQuantityByPackage() {
        return getFloatValue(FIELD_QUANTITY_BY_PACKAGE);
    }

    public String getFieldBarcode() {
        return getStringValue(FIELD_BARCODE);
    }

    public String getFieldPackageCarrierType() {
        return getStringValue(FIELD_PACKAGE_CARRIER_TYPE);
    }

    public String getFieldShipperPackageCode() {
        return getStringValue(FIELD_SHIPPER_PACKAGE_CODE);
    }

    public float getHeight() {
        return getFloatValue(FIELD_HEIGHT);
    }

    public float getWidth() {
        return getFloatValue(FIELD_WIDTH);
    }

    public float getLength() {
        return getFloatValue(FIELD_LENGTH);
    }

    public float getMaxWeight() {
        return getFloatValue(FIELD_MAX_WEIGHT);
    }

    public ErpIdPair getUoM() {
        return getErpIdPair(FIELD_PRODUCT_UOM);
    }
}
