/*
 * Wraps an ErpRecord of the choose.delivery.package model and names its field keys, choosing the
 * package key by server version.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;

public class ChooseDeliveryPackage extends ErpRecord {
    public static final String MODEL = "choose.delivery.package";

    // Fields
    public static final String FIELD_WEIGHT_UOM_NAME = "weight_uom_name";
    public static final String FIELD_DELIVERY_PACKAGE_TYPE_ID = "delivery_package_type_id";
    public static final String FIELD_DELIVERY_PACKAGING_ID = "delivery_packaging_id";
    public static final String FIELD_SHIPPING_WEIGHT = "shipping_weight";
    public static final String FIELD_SHIPPING_VOLUME = "shipping_volume";
    public static final String FIELD_PICKING_ID = "picking_id";

    /**
     * Returns delivery_package_type_id when the shared ErpService reports version 15 or higher,
     * and delivery_packaging_id otherwise. Callers should use this rather than either constant,
     * and the check runs again on every call.
     */
    public static String getPackageField() {
        return ErpService.getInstance().isV15AndHigher() ? FIELD_DELIVERY_PACKAGE_TYPE_ID : FIELD_DELIVERY_PACKAGING_ID;
    }

    public ChooseDeliveryPackage(ErpRecord record) {
        super(record);
    }

}
