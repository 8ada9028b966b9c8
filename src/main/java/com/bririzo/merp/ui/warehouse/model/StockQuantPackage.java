/*
 * Wraps a server package record and reads its owner, location and the ids of the quants it
 * contains. getFields returns a list registered in FieldsProvider for the model if one exists, and
 * falls back to the built-in FIELDS array otherwise.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;

import java.util.List;

public class StockQuantPackage extends ErpRecord {

    public static final String MODEL = "stock.quant.package";

    public static final String FIELD_OWNER = "owner_id";
    public static final String FIELD_LOCATION = "location_id";
    public static final String FIELD_COMPANY = "company_id";
    public static final String FIELD_QUANTS = "quant_ids";
    /**
     * Field list that will be fetched from server
     */
    public static String[] FIELDS = {
            "id",
            "name",
            "display_name",
            FIELD_COMPANY,
            FIELD_OWNER,
            FIELD_LOCATION,
            FIELD_QUANTS,

    };

    public static final String[] FIELDS_COPY = FIELDS;

    /**
     * A list registered in FieldsProvider under MODEL replaces the built-in FIELDS entirely.
     */
    public static String[] getFields() {
        if (FieldsProvider.getInstance().isContains(MODEL)) {
            return FieldsProvider.getInstance().getFields(MODEL);
        } else {
            return FIELDS;
        }
    }

    public StockQuantPackage(ErpRecord erpRecord) {
        super(erpRecord);
    }

    public StockQuantPackage(ErpIdPair erpIdPair) {
        super(erpIdPair);
    }

    public ErpIdPair getOwner() {
        return getErpIdPair(FIELD_OWNER);
    }

    public ErpIdPair getLocation() {
        return getErpIdPair(FIELD_LOCATION);
    }

    /**
     * quant_ids is a to-many field, so only the ids of the contained stock.quant records are
     * returned, not the records themselves.
     */
    public List<ErpId> getQuants() {
        return getToManyData(FIELD_QUANTS);
    }
}
