/*
 * Wraps a claim record fetched from the server so screens can read its code, partner and
 * responsible through typed getters instead of raw keys. FIELDS names the columns to ask the
 * server for, and the getters read the same FIELD_ keys, so a renamed key must change in both
 * places.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;

/**
 * A product return claim (crm.claim). The list shows its code, subject, partner, responsible and
 * date, and searches it by invoice, partner, code and subject.
 */
public class Claim extends ErpRecord {
    public static final String MODEL = "crm.claim";

    public static final String FIELD_CODE = "code",
            FIELD_PARTNER = "partner_id",
            FIELD_RESPONSIBLE = "user_id",
            FIELD_DATE = "date",
            FIELD_STAGE = "stage_id",
            FIELD_INVOICE = "invoice_id",
            FIELD_WAREHOUSE = "warehouse_id",
            FIELD_EMAIL = "email_from",
            FIELD_PHONE = "partner_phone",
            FIELD_LINES = "claim_line_ids";

    /**
     * The array is not final, so it can be replaced or changed at runtime. It mixes the FIELD_
     * constants with the plain id and name columns.
     */
    public static String[] FIELDS = {
            "id", "name", FIELD_CODE, FIELD_PARTNER, FIELD_RESPONSIBLE, FIELD_DATE, FIELD_STAGE,
            FIELD_INVOICE, FIELD_WAREHOUSE, FIELD_EMAIL, FIELD_PHONE, FIELD_LINES
    };

    /**
     * Takes over the values of a generic record so the typed getters can read them.
     */
    public Claim(ErpRecord record) {
        super(record);
    }

    public String getCode() {
        return getStringValue(FIELD_CODE);
    }

    public ErpIdPair getPartner() {
        return getErpIdPair(FIELD_PARTNER);
    }

    public ErpIdPair getResponsible() {
        return getErpIdPair(FIELD_RESPONSIBLE);
    }
}
