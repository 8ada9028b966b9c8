/*
 * Typed wrapper over a pricelist record, fetched with the three columns in FIELDS.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.util.ValueHelper;

/**
 * A pricelist (product.pricelist) offered on a sales order.
 */
public class Pricelist extends ErpRecord {

    public static String[] FIELDS = {"id", "name", "display_name"};

    public Pricelist(ErpRecord record) {
        super(record);
    }

    /**
     * Constructor reference that ValueHelper can use to turn generic records into Pricelist
     * objects.
     */
    public static ValueHelper.ErpRecordConverter<Pricelist> converter() {
        return Pricelist::new;
    }
}
