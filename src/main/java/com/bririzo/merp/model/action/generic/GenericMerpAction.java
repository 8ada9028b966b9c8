/*
 * Base for app-side actions identified by an id and a title resource, whose type is always
 * GENERIC_MERP_ACTION. Subclasses implement execute, which typically saves a GenericIntent on an
 * ErpBaseActivity through setGenericIntent before launching an activity with REQUEST_CODE.
 * callGenericAction later passes that GenericIntent to the GenericRunnable registered in
 * genericCallbacks under its callbackClass. Subclasses fill the shared static map from their own
 * static initialisers.
 */
package com.bririzo.merp.model.action.generic;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.model.action.ClientActionType;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseActivity;

import java.io.Serializable;
import java.util.HashMap;

public abstract class GenericMerpAction extends BaseAction {

    /**
     * Request code shared by every generic action's startActivityForResult.
     */
    public final static int REQUEST_CODE = 400;

    private final int mId;

    private int mTitle;


    /**
     * Static, so one registry serves every subclass; keyed by class, so a second registration for
     * the same class replaces the first.
     */
    protected static HashMap<Class, GenericRunnable> genericCallbacks = new HashMap<Class, GenericRunnable>();

    public GenericMerpAction(int id, int title) {
        mId = id;
        mTitle = title;
    }

    @Override
    public String getType() {
        return ClientActionType.GENERIC_MERP_ACTION.getActionName();
    }

    @Override
    public ClientActionType getClientActionType() {
        return ClientActionType.GENERIC_MERP_ACTION;
    }

    public int getTitle() {
        return mTitle;
    }

    public void setTitle(int title) {
        mTitle = title;
    }

    public int getId() {
        return mId;
    }

    /**
     * Two actions are equal when they have the same concrete class and the same id; the title is
     * ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GenericMerpAction that = (GenericMerpAction) o;

        if (mId != that.mId) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the id alone, which keeps it consistent with equals.
        return mId;
    }

    public abstract void execute(Context context, String resourceModel, ErpId erpId, ErpRecord parentRecord);

    /**
     * Carries state across an activity-result round trip: the result Intent, extras set before
     * launch, and the class whose callback should handle it.
     */
    public static class GenericIntent implements Serializable {
        public Intent intent;
        public HashMap<String, Object> extras = new HashMap<String, Object>();
        public Class callbackClass;

        public GenericIntent() {}

        public GenericIntent(Class callbackClass) {
            this.callbackClass = callbackClass;
        }
    }

    /**
     * Does nothing when no callback is registered for callbackClass, apart from logging the null
     * lookup.
     */
    public static void callGenericAction(Context context, GenericIntent intent) {
        final GenericRunnable runnable = genericCallbacks.get(intent.callbackClass);
        Log.d("mERP", "GenericMerpAction.callGenericAction#run? "+runnable);
        if (runnable != null) {
            runnable.run(context, intent);
        }
    }

    /**
     * Stores the intent on the activity and returns true only for an ErpBaseActivity; any other
     * context is logged and false is returned, so callers skip the launch.
     */
    public static boolean setGenericIntent(Context context, GenericIntent genericIntent) {
        if (context instanceof ErpBaseActivity) {
            ((ErpBaseActivity) context).genericIntent = genericIntent;
            return true;
        }

        Log.d("mERP", "Invalid context class: "+context);
        return false;
    }

    public static interface GenericRunnable {
        public void run(Context context, GenericIntent intent);
    }
}
