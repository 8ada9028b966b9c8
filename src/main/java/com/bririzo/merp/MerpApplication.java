/*
 * Sets up the app-wide services once per process, before any activity, service or receiver is
 * created. Each one gets the application context, in a fixed order: analytics first, then the
 * database, the remote ERP and app services, the cache and the field provider.
 */
package com.bririzo.merp;

import android.app.Application;

import com.bririzo.merp.enterprise.MerpAppService;
import com.bririzo.merp.enterprise.edd.VentorAppService;
import com.bririzo.merp.orm.DatabaseTools;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.util.AnalyticsUtil;
import com.bririzo.merp.util.CacheDataHelper;

/**
 * Sets up the shared services before any screen starts.
 */
public class MerpApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AnalyticsUtil.shared().init(this);
        DatabaseTools.init(this);
        ErpService.init(this);
        MerpAppService.init(this);
        VentorAppService.init(this);
        CacheDataHelper.init(this);
        FieldsProvider.init(this);
    }
}
