/*
 * Holds app-wide constants in an interface, grouped into nested interfaces for build flags,
 * licensing, warehouse settings, the debug proxy, notification ids, demo login and analytics keys.
 * Every field is implicitly public, static and final. The object-valued fields are created once,
 * when their interface is first initialized, and then shared.
 */
package com.bririzo.merp.util;

import com.bririzo.merp.billing.BillingPolicyManager;
import com.bririzo.merp.billing.IProductProvider;
import com.bririzo.merp.billing.WarehouseProductsProvider;
import com.bririzo.merp.enterprise.IPolicyFactory;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.WarehouseHomeActivity;
import com.bririzo.merp.ui.warehouse.config.DefaultWarehouseConfig;
import com.bririzo.merp.ui.warehouse.config.IWarehouseConfigFactory;

public interface Config {

    String TAG = "mERP";

    /**
     * Activity class opened as the home screen; it must extend ErpBaseUserActivity.
     */
    Class<? extends ErpBaseUserActivity> HOME_ACTIVITY = WarehouseHomeActivity.class;

    boolean ENABLE_CACHE = true;

    long BANNER_REFRESH_RATE = 15000;

    boolean DEBUG_TRACE_REQUESTS = false;

    /**
     * Different build settings for different versions of the application.
     */
    interface Build {
        boolean IS_GOOGLE_PLAY = true;
        boolean HAVE_TRIAL = true;
        boolean HAVE_RUN_DEMO = true;
        boolean HAVE_SUBSCRIPTION = false;
        boolean HAVE_AUTO_ACTIVATE = false;

    }

    interface License {
        String SIGNATURE = "M2Q5ZDg1OTZlZjcyNmQyMGVmZTI1MWYxZDNmODBmMmI=";

        /**
         * Built from the products provider's public key; one instance serves every reader of
         * Config.License.
         */
        IPolicyFactory policyManager = BillingPolicyManager.factory(WarehouseProductsProvider.PUB_KEY);

        IProductProvider productProvider = new WarehouseProductsProvider();
    }

    interface Warehouse {
        /**
         * Factory created once and shared by every caller.
         */
        IWarehouseConfigFactory configFactory = DefaultWarehouseConfig.creator();
    }

    interface Debug {

        //// Proxy Config
        final boolean DEV_PROXY_ENABLED = false;
        final String DEV_PROXY_HOST = "192.168.1.3";
        final int DEV_PROXY_PORT = 8889;
    }

    interface Notifications {
        /**
         * Distinct ids keep the four notification kinds from replacing one another on screen.
         */
        final int DEMO_MODE_NOTIFICATION = 1;
        final int PUSH_NOTIFICATION = 2;
        final int SCHEDULED_CALL = 3;
        final int LOG_CALL = 4;
    }

    interface Demo {
        // Config used for demo mode
        final String DEMO_HOST = "https://demo.vendor.example";
        final String DEMO_DATABASE = "demo";
        final String DEMO_USER = "demo";
        final String DEMO_PASSWORD = "demo";
    }

    interface Flurry {
        //// Flurry config
        final String APP_KEY = "YOUR_FLURRY_APP_KEY";
    }

    interface GoogleAnalytics {
        final String GA_KEY = "YOUR_GA_TRACKING_ID";
    }
}
