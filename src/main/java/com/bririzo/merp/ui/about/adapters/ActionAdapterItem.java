package com.bririzo.merp.ui.about.adapters;

import com.bririzo.merp.ui.util.simpleadapter.SimpleAdapter;

/**
 * A row of the About list: a title, its value and the action a click on it runs.
 */
public class ActionAdapterItem implements SimpleAdapter.Item {

    private final String mTitle;
    private final String mValue;
    private final int mActionId;

    public ActionAdapterItem(String title, String value, int actionId) {
        mTitle = title;
        mValue = value;
        mActionId = actionId;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getValue() {
        return mValue;
    }

    public int getActionId() {
        return mActionId;
    }
}
