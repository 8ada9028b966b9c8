/*
 * Prepares a signed-in ErpService for tests. signIn points the app at the server, stores its
 * version info and logs in. It then copies the session id, context and company into the service's
 * session and asserts that an id was set. waitFor pumps the main looper so that callbacks posted
 * by request threads get to run.
 */
package com.bririzo.merp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.model.ErpVersionInfo;
import com.bririzo.merp.remote.dto.response.v7.V7AuthResponse;
import com.bririzo.merp.remote.ErpSession;
import com.bririzo.merp.util.ErpPreference;
import com.loopj.android.http.PersistentCookieStore;

import org.apache.http.cookie.Cookie;

import java.util.function.BooleanSupplier;

import odoo.standin.OdooServer;

/** Signs the app's ErpService in to the Odoo stand-in as admin, the way the login does. */
public final class StandInSession {

    public static void signIn(Context context, OdooServer server) {
        ErpPreference.setServerUrl(server.url(), context);
        ErpService service = ErpService.getInstance();
        service.getAuthService().getServerVersion(new JsonResponseHandler<ErpGenericResponse<ErpVersionInfo>>() {
            @Override
            public void onSuccess(ErpGenericResponse<ErpVersionInfo> response) {
                service.setVersionInfo(response.result);
            }
        }, false);
        service.getAuthService().login("demo", "admin", "admin", new JsonResponseHandler<V7AuthResponse>() {
            @Override
            public void onSuccess(V7AuthResponse response) {
                ErpSession session = service.getSession();
                // Newer servers send the session id only as a cookie.
                String sessionId = response.result.getSessionId();
                // The login client's cookie store is read through its HTTP context attribute.
                for (Cookie cookie : ((PersistentCookieStore) service.getSyncClient().getHttpContext().getAttribute("http.cookie-store")).getCookies()) {
                    // Only fills a missing id, so an id from the response body wins over the
                    // cookie.
                    if (sessionId == null && cookie.getName().equals("session_id")) {
                        sessionId = cookie.getValue();
                    }
                }
                session.setSessionId(sessionId);
                session.setUserContext(response.result.getUserContext());
                // The company is set only when the server sent one.
                if (response.result.getCompanyId() != null) {
                    session.setCompany(response.result.getCompanyId());
                }
                service.setSession(session);
            }
        }, false);
        // Checked straight after login, so the response callbacks must have run by the time login
        // returns.
        assertTrue(service.getSession().getSessionId() != null);
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about ten seconds, before giving up.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle lets callbacks queued in the final round run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    private StandInSession() {
    }
}
