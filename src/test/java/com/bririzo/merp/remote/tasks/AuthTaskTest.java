/*
 * Checks sign-in and a first remote read with the app's own classes against an OdooServer that
 * setUp starts fresh for each test and tearDown stops. The test first signs in with a wrong
 * password and then as admin. It then asks WarehouseService for the ready pickings and compares
 * their names with the server's own rows in state assigned. Both steps answer through callbacks
 * into an AtomicReference, and AppStart.idleUntil spins until that reference is set, so signing in
 * always completes before the load starts.
 */
package com.bririzo.merp.remote.tasks;

import android.content.Context;

import com.bririzo.merp.AppStart;
import com.bririzo.merp.orm.UserService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.util.StockPickingDomain;
import com.bririzo.merp.util.LoadHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;

import odoo.standin.OdooServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Signs in to the Odoo stand-in through the app's AuthTask and reads its pickings through WarehouseService. */
@RunWith(RobolectricTestRunner.class)
public class AuthTaskTest {

    private OdooServer server;

    @Before
    public void setUp() {
        AppStart.newProcess();
        server = OdooServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signsInAndReadsTheReadyPickings() {
        Context context = RuntimeEnvironment.getApplication();
        // The failing attempt comes first: it must call onFail and store no account, so the
        // account read after the second attempt can only come from that successful sign-in.
        assertFalse(signIn(context, server.url(), "wrong"));
        assertNull(UserService.getUserAccount(context));

        assertTrue(signIn(context, server.url(), "admin"));
        assertEquals("admin", UserService.getUserAccount(context).getUserName());
        assertEquals(2L, (long) ErpService.getInstance().getSession().getUserId());

        AtomicReference<ErpDataResponse> read = new AtomicReference<>();
        WarehouseService.shared().loadStockPickings(StockPickingDomain.READY, null, new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse response) {
                read.set(response);
            }
        }, 0, 50, "ASC", true);
        // loadStockPickings answers through the handler, so the test idles until the reference
        // holds a response; getResult is read only after that.
        AppStart.idleUntil(() -> read.get() != null);

        // Names go into TreeSets so the comparison ignores the order and any repeats of the
        // returned records.
        Set<Object> names = new TreeSet<>();
        for (ErpRecord picking : read.get().getResult().getRecords()) {
            names.add(picking.getStringValue("name"));
        }
        Set<Object> ready = new TreeSet<>();
        for (Map<String, Object> picking : server.records("stock.picking")) {
            // The expected set is rebuilt from the server's raw rows, and only rows whose state is
            // exactly assigned count, so the READY domain must select those and nothing else.
            if ("assigned".equals(picking.get("state"))) {
                ready.add(picking.get("name"));
            }
        }
        // Without this check, an empty answer on both sides would make the equality below pass.
        assertFalse(ready.isEmpty());
        assertEquals(ready, names);
    }

    /** Signs in as admin on the stand-in's database, as the login screen does; gives whether it succeeded. */
    private static boolean signIn(Context context, String url, String password) {
        AtomicReference<Boolean> signedIn = new AtomicReference<>();
        // The task gets no further call after construction; the test waits for it to end in one of
        // the two callbacks on its own.
        new AuthTask(context, false, url, "demo", "admin", password, new LoadHelper.LoadListener() {
            @Override
            public void onSuccess(Object data) {
                signedIn.set(true);
            }

            @Override
            public void onFail() {
                signedIn.set(false);
            }
        });
        // The Boolean stays null until a callback fires, so the unboxing on return is only reached
        // once one of them has run.
        AppStart.idleUntil(() -> signedIn.get() != null);
        return signedIn.get();
    }
}
