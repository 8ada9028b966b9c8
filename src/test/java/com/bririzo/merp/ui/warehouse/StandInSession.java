/*
 * Builds a signed-in client for screen tests without the login screen. The constructor clears the
 * process-wide singletons by reflection and initialises them against the Robolectric application.
 * It then creates the database, starts an OdooServer of the given version, and in turn asks it for
 * its version, logs in and loads the session info, storing each answer on ErpService. Those
 * requests pass a final false, and their handlers fill local lists that are read straight after,
 * so the code relies on each answer being handled before the call returns. read fetches a record
 * the same way; close stops the server and drops the database helper for the next test.
 */
package com.bririzo.merp.ui.warehouse;

import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Looper;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.bririzo.merp.orm.DatabaseHelper;
import com.bririzo.merp.orm.DatabaseTools;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.ErpSession;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.ErpSessionInfoResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.dto.response.model.ErpVersionInfo;
import com.bririzo.merp.remote.dto.response.v7.V7AuthResponse;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.util.AnalyticsUtil;
import com.bririzo.merp.util.ErpPreference;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import odoo.standin.OdooServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app signed in to the Odoo stand-in as admin, the way the sign-in leaves the client: server
 * URL, version and session.
 */
final class StandInSession {

    final OdooServer server;
    final Application app;

    /**
     * Order matters here: the singletons are cleared before init, so each test binds them to its
     * own application, and the server URL is stored before the first request goes to it.
     */
    StandInSession(String version) throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the client, the services on it and the field registry are process-wide: bind them to
        // this test's application
        reset(ErpService.class, "INSTANCE");
        reset(WarehouseService.class, "INSTANCE");
        reset(FieldsProvider.class, "INSTANCE");
        AnalyticsUtil.shared().init(app);
        DatabaseTools.init(app);
        ErpService.init(app);
        FieldsProvider.init(app);
        // the database is made before signing in: making it clears the session
        OpenHelperManager.getHelper(app, DatabaseHelper.class).getWritableDatabase();
        server = OdooServer.start();
        server.setVersion(version);
        ErpPreference.setServerUrl(server.url(), app);

        // Filled by the handler; info.get(0) below throws IndexOutOfBoundsException if the version
        // answer was not handled before getServerVersion returned.
        List<ErpVersionInfo> info = new ArrayList<>();
        ErpService.getInstance().getAuthService().getServerVersion(new JsonResponseHandler<ErpGenericResponse<ErpVersionInfo>>() {
            @Override
            public void onSuccess(ErpGenericResponse<ErpVersionInfo> response) {
                info.add(response.result);
            }
        }, false);
        ErpService.getInstance().setVersionInfo(info.get(0));
        ErpService.getInstance().getAuthService().login("demo", "admin", "admin", new JsonResponseHandler<V7AuthResponse>() {
            @Override
            public void onSuccess(V7AuthResponse response) {
            }
        }, false);
        // Only this handler stores anything: the login answer is ignored, and the session held by
        // ErpService is built from the session info response.
        ErpService.getInstance().getAuthService().getSessionInfo(false, new JsonResponseHandler<ErpSessionInfoResponse>(true) {
            @Override
            public void onSuccess(ErpSessionInfoResponse response) {
                ErpService.getInstance().setSession(new ErpSession(response.getResult()));
            }
        }, false);
    }

    /**
     * Sets a static field, private ones included, to null; the constructor does this for each
     * singleton before init, so no instance bound to an earlier test's application stays in place.
     */
    private static void reset(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * One record read through the client, as the screens receive it.
     */
    ErpRecord read(String model, long id) {
        // Only the first record of the answer is returned; records.get(0) throws when the answer
        // is empty or was not handled before loadModelData returned.
        List<ErpRecord> records = new ArrayList<>();
        ErpService.getInstance().getDataService().loadModelData(model, Collections.singleton(id), null,
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        records.addAll(response.getResult());
                    }
                }, false);
        return records.get(0);
    }

    /**
     * Runs the main looper, where the answers of the client's background requests arrive, until
     * done holds.
     */
    static void waitFor(BooleanSupplier done) {
        // A 60 s wall-clock limit; fail throws AssertionError, so the loop ends there.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Each pass runs the looper's pending tasks, then sleeps 10 ms so the threads doing
            // requests can post their answers.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more idle after done holds runs the tasks posted by the answer that made it true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void close() {
        server.stop();
        // The helper is closed and then unset, so the next session's getHelper does not hand back
        // this closed one.
        OpenHelperManager.getHelper(app).close();
        OpenHelperManager.setHelper(null);
    }
}
