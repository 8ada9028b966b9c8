/*
 * Wraps one record of the "stock.inventory" model as a typed view over the generic ErpRecord field
 * map. Each server field name has a constant and a getter that reads it through the inherited
 * typed accessors for strings, dates, booleans, id pairs and to-many id lists. Callers choose
 * which fields to request with getFields and turn fetched records into instances with converter.
 * accountingModuleEnable adds a server-version check on whether an accounting date field is
 * present.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.InventoryFilter;
import com.bririzo.merp.ui.warehouse.util.InventoryState;
import com.bririzo.merp.util.ValueHelper;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class Inventory extends ErpRecord {
    public static final String MODEL = "stock.inventory";

    public static final String FIELD_PARTNER = "partner_id";
    public static final String FIELD_PERIOD = "period_id";
    public static final String FIELD_LOT = "lot_id";
    public static final String FIELD_PACK = "package_id";
    public static final String FIELD_PRODUCT = "product_id";
    public static final String FIELD_LOCATION = "location_id";
    public static final String FIELD_COMPANY = "company_id";
    public static final String FIELD_COUNTED_QUANTITY = "prefill_counted_quantity";
    public static final String FIELD_FILTER = "filter";
    public static final String FIELD_UPDATED_BY = "write_uid";
    public static final String FIELD_STATE = "state";
    public static final String FIELD_DATE = "date";
    public static final String FIELD_CREATED = "create_date";
    public static final String FIELD_UPDATED = "write_date";
    public static final String FIELD_HAS_OUTDATED_LINES = "has_outdated_lines";
    public static final String FIELD_INVENTORY_MOVES = "move_ids";
    public static final String FIELD_INVENTORY_LINES = "line_ids";
    public static final String FIELD_LOCATION_IDS = "location_ids";
    public static final String FIELD_PRODUCT_IDS = "product_ids";
    // Accounting date
    public static final String FIELD_ACCOUNTING_DATE = "accounting_date";

    /**
     * Default list of fields to request for an inventory; "id", "name" and "display_name" are
     * written directly because they have no constants here.
     */
    public static final String[] FIELDS_COPY = { "id", "name", "display_name", FIELD_STATE, FIELD_LOCATION, FIELD_DATE,
            FIELD_COMPANY, FIELD_UPDATED_BY, FIELD_UPDATED, FIELD_LOT, FIELD_PACK, FIELD_PARTNER, FIELD_FILTER,
            FIELD_CREATED, FIELD_PRODUCT, FIELD_PERIOD, FIELD_HAS_OUTDATED_LINES, FIELD_INVENTORY_MOVES,
            FIELD_INVENTORY_LINES, FIELD_LOCATION_IDS, FIELD_ACCOUNTING_DATE };
    /**
     * FIELDS is non-final and starts out as the very same array object as FIELDS_COPY, so
     * reassigning FIELDS leaves FIELDS_COPY as it was, while writing into an element shows through
     * both names.
     */
    public static String[] FIELDS = FIELDS_COPY;



    public Inventory() { }

    public Inventory(ErpIdPair value) {
        super(value);
    }

    public Inventory(Map<String, Object> data) {
        super(data);
    }

    public Inventory(ErpRecord record) {
        super(record);
    }

    @Override
    public String getName() {
        return super.getName();
    }


    /**
     * Passes the raw "state" string to InventoryState.get, which decides what an unknown or absent
     * state becomes.
     */
    public InventoryState getState() {
        return InventoryState.get(getStringValue(FIELD_STATE));
    }


    /**
     * A field list that FieldsProvider holds for "stock.inventory" wins over the static FIELDS,
     * which is used only when the provider has no entry for this model.
     */
    public static String[] getFields() {
        if (FieldsProvider.getInstance().isContains(MODEL)) {
            return FieldsProvider.getInstance().getFields(MODEL);
        }
        return FIELDS;
    }

    public InventoryFilter getFilter() {
        return InventoryFilter.get(getStringValue(FIELD_FILTER));
    }

    public ErpIdPair getLocation() {
        return getErpIdPair(FIELD_LOCATION);
    }


    public ErpIdPair getCompany() {
        return getErpIdPair(FIELD_COMPANY);
    }


    public ErpIdPair getUpdatedBy() {
        return getErpIdPair(FIELD_UPDATED_BY);
    }


    public ErpIdPair getLot() {
        return getErpIdPair(FIELD_LOT);
    }


    public ErpIdPair getPack() {
        return getErpIdPair(FIELD_PACK);
    }


    public ErpIdPair getPartner() {
        return getErpIdPair(FIELD_PARTNER);
    }


    public ErpIdPair getProduct() {
        return getErpIdPair(FIELD_PRODUCT);
    }


    /**
     * Reads the id pair stored under "period_id".
     */
    public ErpIdPair getForceValuationPeriod() {
        return getErpIdPair(FIELD_PERIOD);
    }

    public Date getDate() {
        return getDateValue(FIELD_DATE);
    }


    public Date getUpdated() {
        return getDateValue(FIELD_UPDATED);
    }


    public Date getCreated() {
        return getDateValue(FIELD_CREATED);
    }


    /**
     * To-many fields come back as lists of ErpId rather than id and name pairs; the same holds for
     * the location and line getters below.
     */
    public List<ErpId> getInventoryMoves() {
        return getToManyData(FIELD_INVENTORY_MOVES);
    }


    public boolean hasOutdatedLines() {
        return getBooleanValue(FIELD_HAS_OUTDATED_LINES);
    }


    public List<ErpId> getInventoryLocations() {
        return getToManyData(FIELD_LOCATION_IDS);
    }


    public List<ErpId> getInventoryLines() {
        return getToManyData(FIELD_INVENTORY_LINES);
    }

    /**
     * Servers below version 13 get true with no lookup. From version 13 the answer is whether
     * FieldsProvider knows an "accounting_date" field, looked up on "stock.quant" from version 15
     * and on "stock.inventory" for 13 and 14. For example, a version 15 server whose stock.quant
     * has no such field yields false.
     */
    public static boolean accountingModuleEnable() {
        if(ErpService.getInstance().isV13AndHigher())
            return FieldsProvider.getInstance()
                    .isContainsField(ErpService.getInstance().isV15AndHigher() ? "stock.quant" : MODEL, FIELD_ACCOUNTING_DATE);
        else
            return true;
    }

    /**
     * Wraps each fetched ErpRecord in a new Inventory through the copy constructor, for code that
     * uses ValueHelper to turn generic records into typed ones.
     */
    public static ValueHelper.ErpRecordConverter<Inventory> converter() {
        return record -> new Inventory(record);
    }
}
