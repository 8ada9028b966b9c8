/*
 * Lists the action types by the type string found in action JSON, with UNKNOWN for anything
 * unmatched. getAction maps an incoming string to its constant and is used both by BaseAction and
 * by the JSON adapter to pick a subclass.
 */
package com.bririzo.merp.model.action;

import android.util.Log;

public enum ClientActionType {

    CUSTOM_REPORT("ir.actions.report.custom"),

    // There's a convention start for the client actions with prefix of the model
    XML_REPORT("ir.actions.report.xml"),

    REPORT_ODOO_11("ir.actions.report"),

    WINDOW("ir.actions.act_window"),

    CLOSE_WINDOW("ir.actions.act_window_close"),

    WIZARD("ir.actions.wizard"),

    URL("ir.actions.url"),

    ACT_URL("ir.actions.act_url"),

    CLIENT("ir.actions.client"),

    SERVER("ir.actions.server"),

    /**
     * Action name used by app-side GenericMerpAction subclasses rather than by server JSON.
     */
    GENERIC_MERP_ACTION("GENERIC_MERP_ACTION"),

    UNKNOWN("");

    private final String mActionName;

    ClientActionType(String actionName) {
        this.mActionName = actionName;
    }

    public String getActionName() {
        return mActionName;
    }

    /**
     * Linear scan over values() with equalsIgnoreCase, so "IR.ACTIONS.CLIENT" returns CLIENT; null
     * never matches and, like any other miss, is logged and returns UNKNOWN.
     */
    public static ClientActionType getAction(String actionName) {
        for (ClientActionType action : values()) {
            if (action.getActionName().equalsIgnoreCase(actionName)) {
                return action;
            }
        }
        Log.d("mERP", "Unknown client_action: "+actionName);
        return UNKNOWN;
    }
}
