/*
 * Typed wrapper over a payment term record, fetched with the three columns in FIELDS.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.util.ValueHelper;

/**
 * A payment term (account.payment.term) offered on a sales order.
 */
public class PaymentTerm extends ErpRecord {

    public static String[] FIELDS = {"id", "name", "display_name"};

    public PaymentTerm(ErpRecord record) {
        super(record);
    }

    /**
     * Hands ValueHelper a constructor reference, so generic records can be turned into PaymentTerm
     * objects.
     */
    public static ValueHelper.ErpRecordConverter<PaymentTerm> converter() {
        return PaymentTerm::new;
    }
}
