/*
 * Lists view kinds, each with a lowercase name, an action resource id and a flag for whether it
 * can be shown as a view. getType turns a name into its constant.
 */
package com.bririzo.merp.ui.util;

import android.util.Log;

import com.bririzo.merp.R;

public enum ViewType {
    LIST("list", R.id.id_action_view_list, true),
    /**
     * TREE reuses LIST's action id, so both map to the same menu action.
     */
    TREE("tree", R.id.id_action_view_list, true),
    KANBAN("kanban", R.id.id_action_view_kanban, false),
    FORM("form", R.id.id_action_view_form, true),
    CALENDAR("calendar", R.id.id_action_view_calendar, false),
    SEARCH("search", R.id.id_action_search_view, false),
    /**
     * UNDEFINED carries -1 in place of an action id.
     */
    UNDEFINED("undefined",-1, false);

    private final String mName;
    private final int mAction;
    private final boolean mEnabledAsView;

    ViewType(String viewName, int viewIdAction, boolean enabledAsView) {
        mName = viewName;
        mAction = viewIdAction;
        mEnabledAsView = enabledAsView;
    }

    public String getName() {
        return mName;
    }

    public int getAction() {
        return mAction;
    }

    /**
     * The match ignores case and the first constant in declaration order wins, so "Kanban" gives
     * KANBAN; unknown or null names are logged and give UNDEFINED.
     */
    public static ViewType getType(String name) {
        for (ViewType viewType : values()) {
            if (viewType.getName().equalsIgnoreCase(name)) {
                return viewType;
            }
        }
        Log.d("mERP", "Unknown view type: " + name);
        return UNDEFINED;
    }

    public boolean isEnabledAsView() {
        return mEnabledAsView;
    }
}
