/*
 * Holds a view's report actions and other actions, and shows them in one popup menu. Both lists
 * start empty, are filled in place through their getters by ToolbarTypeAdapter, and keep their
 * JSON order. A chosen entry runs through ActionUtil with a new ActiveActionContext built from the
 * record id and mModel.
 */
package com.bririzo.merp.model.toolbar;

import android.content.Context;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.bririzo.merp.R;
import com.bririzo.merp.model.action.ActionUtil;
import com.bririzo.merp.model.action.ActiveActionContext;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.model.action.print.PrintAction;
import com.bririzo.merp.remote.dto.response.model.ErpAction;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The print reports and actions that a view offers for its records (the "toolbar" of a view
 * definition).
 */
public class Toolbar implements Serializable {

    private final List<BaseAction> mPrint = new ArrayList<>();
    private final List<BaseAction> mActions = new ArrayList<>();
    /**
     * Model of the records this toolbar acts on; it is null until setModel is called, and passed
     * as is to each ActiveActionContext.
     */
    private String mModel;

    public void setModel(String model) {
        mModel = model;
    }

    public List<BaseAction> getPrint() {
        return mPrint;
    }

    public List<BaseAction> getActions() {
        return mActions;
    }

    /**
     * Pops up the reports (under the print group title) and then the actions; a chosen one runs
     * with the record as its active record.
     */
    public void showToolbarMenu(final Context context, View anchor, final ErpId id, final ErpRecord record) {
        // Each menu item id is its index in this list, which is how a click is turned back into an
        // action.
        final List<BaseAction> items = new ArrayList<>();
        PopupMenu popup = new PopupMenu(context, anchor);
        if (!mPrint.isEmpty()) {
            // Header with id -1, disabled; it is added only when there are reports to show under
            // it.
            popup.getMenu().add(Menu.NONE, -1, Menu.NONE, R.string.toolbar_group_print).setEnabled(false);
        }
        for (BaseAction action : mPrint) {
            // items.size() is read before the add, so the id equals the action's index. For
            // example, two reports and one action give ids 0 and 1 for the reports, 2 for the
            // action, and -1 for the header.
            popup.getMenu().add(Menu.NONE, items.size(), Menu.NONE, nameOf(action));
            items.add(action);
        }
        for (BaseAction action : mActions) {
            popup.getMenu().add(Menu.NONE, items.size(), Menu.NONE, nameOf(action));
            items.add(action);
        }
        popup.setOnMenuItemClickListener(item -> {
            // Rejects the header's negative id before it reaches items.get.
            if (item.getItemId() < 0) {
                return false;
            }
            ActionUtil.executeAction(context, items.get(item.getItemId()), record, new ActiveActionContext(id, mModel));
            return true;
        });
        popup.show();
    }

    /**
     * Reads the display name for the two kinds that carry one; any other kind falls back to its
     * type string.
     */
    private static String nameOf(BaseAction action) {
        if (action instanceof ErpAction) {
            return ((ErpAction) action).getName();
        }
        if (action instanceof PrintAction) {
            return ((PrintAction) action).getName();
        }
        return action.getType();
    }
}
