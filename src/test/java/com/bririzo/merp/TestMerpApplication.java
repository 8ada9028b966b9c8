/*
 * Resets static state before each test's application starts. onCreate calls newProcess and only
 * then MerpApplication's own start-up, so the singletons that start-up creates belong to this
 * test. newProcess nulls each singleton field by reflection, empties FileProvider's root cache and
 * clears the OrmLite helper.
 */
package com.bririzo.merp;

import androidx.core.content.FileProvider;

import com.bririzo.merp.enterprise.MerpAppService;
import com.bririzo.merp.enterprise.edd.VentorAppService;
import com.bririzo.merp.orm.CacheHelper;
import com.bririzo.merp.orm.DatabaseTools;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.ui.warehouse.remote.WHSettingsService;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.util.DownloadManagerUtil;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * The app as every test starts it (robolectric.properties): Robolectric makes a new application for
 * each test but keeps static fields, so the app's process-wide singletons are dropped first, as a
 * new process would have them.
 */
public class TestMerpApplication extends MerpApplication {

    @Override
    public void onCreate() {
        newProcess();
        super.onCreate();
    }

    static void newProcess() {
        try {
            // These classes keep their singleton in a static field named INSTANCE.
            for (Class<?> type : new Class<?>[]{ErpService.class, DatabaseTools.class, FieldsProvider.class, WarehouseService.class,
                    CacheHelper.class, DownloadManagerUtil.class, MerpAppService.class, VentorAppService.class}) {
                clear(type, "INSTANCE");
            }
            // DatabaseTools also has a field named instance, so both fields are cleared.
            clear(DatabaseTools.class, "instance");
            clear(WHSettingsService.class, "instance");
            // the file provider's roots, the shared folders as the first test to share a file had them
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            // An empty map, so the roots are worked out again from the current application.
            roots.set(null, new HashMap<>());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        OpenHelperManager.setHelper(null);
    }

    /**
     * Works only on static fields, since set(null, ...) needs no instance; a missing field throws
     * and fails the test setup.
     */
    private static void clear(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
