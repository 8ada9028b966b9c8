/*
 * Opens the window described by a server window action. execute first applies any given record id,
 * then rebuilds the context from the active action context, the active record and the action's own
 * context, and stores the result back on the action. A form first view with no record id loads the
 * dataset definition and opens an editor for a new record. Otherwise, if any view is a list, form
 * or tree, an ActionFragment is shown in the given manager or an ActionActivity is started; if
 * none is, only a toast appears.
 */
package com.bririzo.merp.model.action.window;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.annotations.SerializedName;
import com.bririzo.merp.R;
import com.bririzo.merp.model.action.ActiveActionContext;
import com.bririzo.merp.model.action.ClientActionType;
import com.bririzo.merp.remote.dto.response.model.ErpAction;
import com.bririzo.merp.remote.dto.response.model.ErpDataset;
import com.bririzo.merp.remote.dto.response.model.ErpField;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.action.ActionActivity;
import com.bririzo.merp.ui.action.EditModelActivity;
import com.bririzo.merp.ui.action.fragments.ActionFragment;
import com.bririzo.merp.ui.util.ViewType;
import com.bririzo.merp.ui.util.form.FormViewBuilder;
import com.bririzo.merp.util.CacheDataHelper;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Action that opens a window with the action's views
 */
public class WindowAction extends ErpAction {

    /**
     * Request code for starting ActionActivity for a result; the new-record editor path uses its
     * own separate code.
     */
    public static final int WINDOW_ACTION = 518;

    @Override
    public String getType() {
        return ClientActionType.WINDOW.getActionName();
    }

    /**
     * An empty value means no specific record, which leads to the new-record editor for form views
     * and to an undefined start page otherwise.
     */
    @SerializedName("res_id")
    private ErpId mResId;

    @Override
    public ClientActionType getClientActionType() {
        return ClientActionType.WINDOW;
    }

    public void execute(final Context applicationContext, FragmentManager manager, final ErpRecord activeRecord, ErpId id, ActiveActionContext actContext) {
        if (id != null) {
            // Stored on the action itself, so the id also applies to later executions of this
            // instance.
            setActiveResId(id);
        }
        Object contextData = getContext();
        // A non-empty string context has placeholders filled from the active id; any other context
        // value is passed to processDomains unchanged, and actContext must not be null.
        if (contextData instanceof String) {
            String sContextData = (String) contextData;
            if (!ValueHelper.isEmpty(sContextData)) {
                contextData = ValueHelper.replaceContextPlaceholders(sContextData, actContext.activeId);
            }
        }
        final HashMap<String, Object> context = actContext.createContext();
        final HashMap<String, Object> finalContext = ValueHelper.processDomains(activeRecord, new ErpRecord(), context, contextData);
        setContext(finalContext);
        final ErpId resId = getResId();
        ArrayList<ErpIdPair> views = getViews();
        ErpIdPair mainViewPair = ValueHelper.isEmpty(views) ? null : views.get(0);
        // Only the first view decides whether this is a form window.
        final boolean form = mainViewPair != null && ViewType.FORM == ViewType.getType(mainViewPair.getValue());
        final boolean canLoad = form && ValueHelper.isEmpty(resId);
        boolean hasCompatible = false;
        // Null entries are skipped, and the scan stops at the first list, form or tree view.
        // Example: a first view of another type followed by a tree view still sets hasCompatible.
        if (!ValueHelper.isEmpty(views)) {
            for (ErpIdPair viewPair : views) {
                if (viewPair == null) {
                    continue;
                }
                switch (ViewType.getType(viewPair.getValue())) {
                    case LIST:
                    case FORM:
                    case TREE:
                        hasCompatible = true;
                        break;
                }
                if (hasCompatible) {
                    break;
                }
            }
        }
        if (canLoad) {
            // The editor is started only when the context is an Activity; otherwise the definition
            // loads and nothing opens. The extra records whether the action's target is new.
            CacheDataHelper.getInstance().loadDatasetDefinition(applicationContext, getResourceModel(), mainViewPair.getKey(), mainViewPair.getValue(), getContext(), true, new CacheDataHelper.DatasetLoadListener() {
                @Override
                public void datasetLoaded(ErpDataset data, HashMap<String, ErpField> fieldsDefinition) {
                    FormViewBuilder template = FormViewBuilder.builderFromTemplate(data);
                    if (applicationContext instanceof Activity) {
                        Intent newIntent = EditModelActivity.newInstance(applicationContext, activeRecord, getResourceModel(), template, finalContext, false);
                        newIntent.putExtra("EXTRA_IS_NEW_WINDOW", ActionTarget.NEW.getValue().equals(getTarget()));
                        ((Activity)applicationContext).startActivityForResult(newIntent, 401);
                    }
                }
            });
            // Returning here keeps the fragment or activity path below from also running.
            return;
        }
        ViewType startPageView = ValueHelper.isEmpty(resId) ? ViewType.UNDEFINED : ViewType.FORM;
        if (!hasCompatible) {
            Toast.makeText(applicationContext, R.string.toast_not_implemented_action, Toast.LENGTH_SHORT).show();
        } else if (manager != null && !ActionTarget.NEW.getValue().equals(getTarget())) {
            Fragment fragment = ActionFragment.newInstance(this, startPageView, resId, false, null);
            manager.beginTransaction()
                    .replace(R.id.id_action_fragment, fragment, "com.bririzo.merp.ui.util.BackListenerFragment#TAG_BACK_LISTENER")
                    .commitAllowingStateLoss();
        } else {
            // A result is requested only when started from an Activity; other contexts use a plain
            // start.
            Intent intent = ActionActivity.createIntent(applicationContext, this, startPageView, resId);
            if (applicationContext instanceof Activity) {
                ((Activity)applicationContext).startActivityForResult(intent, WINDOW_ACTION);
            } else {
                applicationContext.startActivity(intent);
            }
        }
    }

    public ErpId getResId() {
        return mResId;
    }

    public void setActiveResId(ErpId id) {
        mResId = id;
    }

}
