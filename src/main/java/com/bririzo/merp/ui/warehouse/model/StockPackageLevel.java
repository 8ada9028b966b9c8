/*
 * Wraps a stock.package_level record, exposing its package, source and destination locations,
 * picking, state and move line ids. It also holds a client-side list of PackOperation objects that
 * callers attach to the level. getFields resolves the field list the same way as the other models,
 * preferring the FieldsProvider entry for the model.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;

import java.util.List;

public class StockPackageLevel extends ErpRecord {
    public static final String FIELD_PACKAGE_ID = "package_id";
    public static final String MODEL = "stock.package_level";
    public static final String FIELD_IS_DONE = "is_done";
    public static final String FIELD_DESTINATION = "location_dest_id";
    public static final String FIELD_SOURCE = "location_id";
    public static final String FIELD_MOVE_LINE_IDS = "move_line_ids";
    public static final String FIELD_QTY_DONE = "qty_done";
    public static final String FIELD_COMPANY_ID = "company_id";
    public static final String FIELD_PICKING_ID = "picking_id";
    public static final String FIELD_STATE = "state";
    public static String[] FIELDS;
    /**
     * FIELDS and FIELDS_COPY share one array. The literal is_done equals FIELD_IS_DONE, so isDone
     * reads a field that is requested by default.
     */
    public static final String[] FIELDS_COPY = FIELDS = new String[]{
            "id",
            FIELD_PACKAGE_ID,
            FIELD_MOVE_LINE_IDS,
            "is_done",
            "display_name",
            FIELD_SOURCE,
            FIELD_DESTINATION,
            FIELD_STATE,
            FIELD_PICKING_ID
    };

    /**
     * Not part of the server record; it stays null until setPackOperationsForPackages is called,
     * so readers must allow for null.
     */
    private List<PackOperation> packOperationsForPackages;

    public StockPackageLevel(ErpRecord record) {
        super(record);
    }

    public boolean isDone() {
        return getBooleanValue(FIELD_IS_DONE);
    }

    public ErpIdPair getPackage() {
        return getErpIdPair(FIELD_PACKAGE_ID);
    }

    /**
     * Returns only the related ids of move_line_ids, not the line records.
     */
    public List<ErpId> getMoveLineIds() {
        return getToManyData(FIELD_MOVE_LINE_IDS);
    }

    /**
     * Same as {@link StockPackageLevel#getSource()}.
     */
    public ErpIdPair getLocation() {
        return getErpIdPair(FIELD_SOURCE);
    }

    /**
     * Reads location_id, the same key as getLocation, so the two methods always return the same
     * pair.
     */
    public ErpIdPair getSource() {
        return getErpIdPair(FIELD_SOURCE);
    }

    /**
     * state is returned as the raw string, not mapped to an enum as in StockMove and
     * StockPickingWave.
     */
    public String getState() {
        return getStringValue(FIELD_STATE);
    }

    public ErpIdPair getDestination() {
        return getErpIdPair(FIELD_DESTINATION);
    }

    public ErpIdPair getPicking() {
        return getErpIdPair(FIELD_PICKING_ID);
    }

    /**
     * The model name is fixed here, unlike StockPickingWave, where it depends on the server
     * version.
     */
    public static String getModel() {
        return MODEL;
    }

    public static String[] getFields() {
        return FieldsProvider.getInstance().isContains(MODEL)
                ? FieldsProvider.getInstance().getFields(MODEL)
                : FIELDS;
    }

    public List<PackOperation> getPackOperationsForPackages() {
        return packOperationsForPackages;
    }

    public void setPackOperationsForPackages(List<PackOperation> packOperationsForPackages) {
        this.packOperationsForPackages = packOperationsForPackages;
    }
}
