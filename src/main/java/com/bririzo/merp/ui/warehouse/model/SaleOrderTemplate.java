/*
 * Typed wrapper over a quotation template record, fetched with the three columns in FIELDS.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.util.ValueHelper;

/**
 * A quotation template (sale.order.template) offered on a sales order.
 */
public class SaleOrderTemplate extends ErpRecord {

    public static String[] FIELDS = {"id", "name", "display_name"};

    public SaleOrderTemplate(ErpRecord record) {
        super(record);
    }

    /**
     * Constructor reference that ValueHelper can use to turn generic records into
     * SaleOrderTemplate objects.
     */
    public static ValueHelper.ErpRecordConverter<SaleOrderTemplate> converter() {
        return SaleOrderTemplate::new;
    }
}
