/*
 * Turns a stored SaasEntity into a SaasInstance and passes it to LoadHelper to sign in. After a
 * session expires, it finds the active instance again by the hash kept in ErpPreference. One
 * shared, stateless object is reached through shared().
 */
package com.bririzo.merp.ui.saas.remote;

import android.app.Activity;
import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.bririzo.merp.orm.DatabaseHelper;
import com.bririzo.merp.orm.entity.SaasEntity;
import com.bririzo.merp.ui.saas.model.SaasInstance;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.LoadHelper;

/**
 * Opens stored SaaS instances.
 */
public class SaasService {

    private static final SaasService INSTANCE = new SaasService();

    public static SaasService shared() {
        return INSTANCE;
    }

    public void loadInstance(Context context, SaasEntity saas) {
        LoadHelper.loadSaasInstance(context, new SaasInstance(saas.getHost(), saas.getDatabase(),
                saas.getClientId(), saas.getUUID()));
    }

    /**
     * After a session expired: signs in to the active SaaS instance again, or, with none active,
     * runs finish (which logs out).
     */
    public void reloadExpiredInstance(Activity activity, Runnable finish) {
        String saasHash = ErpPreference.getActiveSaasHash(activity);
        // With no active hash the database is not touched. A hash with no matching row also falls
        // through to finish.
        SaasEntity saas = saasHash == null ? null
                : OpenHelperManager.getHelper(activity, DatabaseHelper.class).getSaasDao().findByUUID(saasHash);
        if (saas != null) {
            loadInstance(activity, saas);
        } else {
            finish.run();
        }
    }
}
