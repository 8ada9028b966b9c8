/*
 * Turns each picking filter option into a server search domain, an Object array of field
 * conditions on state and related fields. Some options depend on server version checks made
 * through ErpService when getDomain is called, so the result can differ between sessions.
 */
package com.bririzo.merp.ui.warehouse.util;

import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.util.ValueHelper;

import java.util.Date;

public enum StockPickingDomain {

    READY,
    READY_MANUFACTURING,
    WAITING,
    LATE,
    BACK_ORDER,
    READY_DONE,
    READY_AND_DONE,
    ALL;

    /**
     * Called on each use rather than cached, so version checks and the current time are read fresh
     * every time. ALL, and any constant without a case, returns null, so callers must handle the
     * no-filter result.
     */
    public Object[] getDomain() {
        switch (this) {
            case READY:
                return OEDomain.create(
                        OEDomain.in("state", new Object[]{"assigned", "partially_available"}));
            case READY_MANUFACTURING:
                // The version checks run in order: isV13 first, then isV8, and otherwise the plain
                // list. A server that passes both checks therefore gets the isV13 state list.
                if (ErpService.getInstance().isV13()) {
                    return OEDomain.create(
                            OEDomain.in("state", new Object[]{"confirmed", "planned", "progress", "to_close"}));
                } else if (ErpService.getInstance().isV8()) {
                    return OEDomain.create(
                            OEDomain.in("state", new Object[]{"in_production", "confirmed", "ready", "new"}));
                } else {
                    return OEDomain.create(
                            OEDomain.in("state", new Object[]{"confirmed", "planned", "progress"}));
                }

            case WAITING:
                // Servers where isV9Warehouse is true get a membership test on two states. All
                // others get an equality test on "confirmed" alone.
                if (ErpService.getInstance().isV9Warehouse()) {
                    return OEDomain.create(
                            OEDomain.in("state", new Object[]{"confirmed", "waiting"}));
                } else {
                    return OEDomain.create(
                            OEDomain.eq("state", "confirmed"));
                }

            case LATE:
                // Unlike the other cases, this builds the two conditions directly as an array
                // rather than through OEDomain.create. The date bound is the current moment,
                // formatted with ERP_FULL_DATE_FORMAT, and compared against the field named by
                // StockPicking.getScheduledDate().
                return new Object[]{
                        OEDomain.in("state", new Object[]{"confirmed", "waiting", "assigned"}),
                        OEDomain.lt(StockPicking.getScheduledDate(),
                                ValueHelper.ERP_FULL_DATE_FORMAT.format(new Date()))
                };
            case BACK_ORDER:
                // Combines the open-state filter with a condition that backorder_id is not false,
                // giving two terms.
                return new Object[]{
                        OEDomain.in("state", new Object[]{"confirmed", "waiting", "assigned"}),
                        OEDomain.notIs("backorder_id", false),
                };
            case READY_DONE:
                return OEDomain.create(
                        OEDomain.in("state", new Object[]{"assigned", "partially_available", "done"}));
            case READY_AND_DONE:
                return OEDomain.create(
                        OEDomain.in("state", new Object[]{"assigned", "done"}));
            default:
                return null;
        }
    }
}
