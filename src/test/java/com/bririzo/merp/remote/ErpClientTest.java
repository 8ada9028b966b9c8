/*
 * Drives ErpService's auth and data services against OdooServer, with the server URL stored in
 * preferences before each test. Helpers wrap one call each: readVersion fetches the version and
 * feeds it back to ErpService, which then picks version-specific services; login signs in and
 * stores the session from get_session_info; searchRead and actionAnswer capture the answer of a
 * data call. All of them read their result list right after the call, so they depend on the
 * handler having run before the call returns. A shadow socket factory and a self-signed HTTPS
 * server cover the certificate check.
 */
package com.bririzo.merp.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.SSLCertificateSocketFactory;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.bririzo.merp.MerpApplication;
import com.bririzo.merp.R;
import com.bririzo.merp.model.action.BaseAction;
import com.bririzo.merp.model.action.print.PrintAction;
import com.bririzo.merp.model.action.window.WindowAction;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.ErpSessionInfoResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.dto.response.model.ErpVersionInfo;
import com.bririzo.merp.remote.dto.response.v7.V7AuthResponse;
import com.bririzo.merp.remote.v8.ErpV8DataService;
import com.bririzo.merp.remote.v8.ErpV8MenuService;
import com.bririzo.merp.ui.SplashActivity;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.util.ErpPreference;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V1TBSCertificateGenerator;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;

import odoo.standin.OdooServer;

/**
 * The JSON-RPC client against the Odoo stand-in, with the app's own handlers run synchronously.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MerpApplication.class)
public class ErpClientTest {

    private OdooServer mServer;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // the client is a process-wide singleton: bind it to this test's application
        Field instance = ErpService.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        // Clearing the static field makes init build a new client bound to this test's application
        // instead of keeping one from an earlier test.
        instance.set(null, null);
        ErpService.init(mApp);
        mServer = OdooServer.start();
        // Set after start, because the server's URL includes the port it was given.
        ErpPreference.setServerUrl(mServer.url(), mApp);
    }

    @After
    public void tearDown() {
        mServer.stop();
        // Closes the shared database helper and clears it, so the next test's application opens
        // its own.
        OpenHelperManager.getHelper(mApp).close();
        OpenHelperManager.setHelper(null);
    }

    private ErpVersionInfo readVersion() {
        final List<ErpVersionInfo> info = new ArrayList<>();
        ErpService.getInstance().getAuthService().getServerVersion(new JsonResponseHandler<ErpGenericResponse<ErpVersionInfo>>() {
            @Override
            public void onSuccess(ErpGenericResponse<ErpVersionInfo> response) {
                info.add(response.result);
            }
        }, false);
        // Storing the version is what makes getDataService and getMenuService return the services
        // for that version.
        ErpService.getInstance().setVersionInfo(info.get(0));
        // If the handler did not run, the list is empty and get(0) throws, which fails the test.
        return info.get(0);
    }

    private V7AuthResponse login(String password) {
        final List<V7AuthResponse> answer = new ArrayList<>();
        // Database "demo" and login "admin" are fixed; only the password changes between tests.
        ErpService.getInstance().getAuthService().login("demo", "admin", password, new JsonResponseHandler<V7AuthResponse>() {
            @Override
            public void onSuccess(V7AuthResponse response) {
                answer.add(response);
            }

            @Override
            public void onFail(ErpBaseResponse result) {
                // A refused login still yields a response: the error reply is cast to
                // V7AuthResponse, so a test can read getError from it.
                answer.add((V7AuthResponse) result);
            }
        }, false);
        // the session as the sign-in keeps it: id, database and user context from get_session_info
        ErpService.getInstance().getAuthService().getSessionInfo(false, new JsonResponseHandler<ErpSessionInfoResponse>(true) {
            @Override
            public void onSuccess(ErpSessionInfoResponse response) {
                // Data calls made afterwards go out with this session.
                ErpService.getInstance().setSession(new ErpSession(response.getResult()));
            }
        }, false);
        return answer.get(0);
    }

    private ErpDataResponse.ErpData searchRead(ErpPageController page) {
        final List<ErpDataResponse> answer = new ArrayList<>();
        // Reads only the name field of stock.picking; the page controller gives offset, limit and
        // order.
        ErpService.getInstance().getDataService().loadData("stock.picking", Collections.singleton("name"), null, null,
                page, new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        answer.add(response);
                    }

                    @Override
                    public void onFail(ErpBaseResponse result) {
                        // An error reply is cast and kept as well, so getResult is read from
                        // whatever came back.
                        answer.add((ErpDataResponse) result);
                    }
                }, false);
        return answer.get(0).getResult();
    }

    /**
     * Lets each test pass its call as a lambda taking the handler; the answer is deserialised as
     * BaseAction and arrives as its concrete subclass.
     */
    private BaseAction actionAnswer(JsonResponseHandlerCall call) {
        final List<BaseAction> answer = new ArrayList<>();
        call.run(new JsonResponseHandler<ErpGenericResponse<BaseAction>>() {
            @Override
            public void onSuccess(ErpGenericResponse<BaseAction> response) {
                answer.add(response.result);
            }
        });
        return answer.get(0);
    }

    private interface JsonResponseHandlerCall {
        void run(JsonResponseHandler<ErpGenericResponse<BaseAction>> handler);
    }

    @Test
    public void versionInfoPicksTheServicesOfThatVersion() {
        // Version 15.0 maps to API_V_15_X and to the ErpV8 data and menu services.
        mServer.setVersion("15.0");
        assertEquals(ErpVersionInfo.ErpApiVersion.API_V_15_X, readVersion().getApiVersion());
        assertTrue(ErpService.getInstance().getDataService() instanceof ErpV8DataService);
        assertTrue(ErpService.getInstance().getMenuService() instanceof ErpV8MenuService);

        // Switching to 7.0 on the same ErpService shows the services are chosen anew from each
        // stored version.
        mServer.setVersion("7.0");
        assertEquals(ErpVersionInfo.ErpApiVersion.API_V_7_X, readVersion().getApiVersion());
        assertFalse(ErpService.getInstance().getDataService() instanceof ErpV8DataService);
        assertFalse(ErpService.getInstance().getMenuService() instanceof ErpV8MenuService);
    }

    @Test
    public void searchReadPagesThroughThePageController() {
        readVersion();
        // A successful login returns a uid; the version is read first because the services depend
        // on it.
        assertNotNull(login("admin").result.getUid());

        List<Map<String, Object>> pickings = mServer.records("stock.picking");
        // Offsets 0 and 2 with limit 2 and id ASC: the first page holds the first two pickings in
        // id order, the second the next two.
        ErpDataResponse.ErpData first = searchRead(new ErpPageController(0, 2, "id ASC"));
        ErpDataResponse.ErpData second = searchRead(new ErpPageController(2, 2, "id ASC"));

        // getLength is the total count on the server, not the size of the page.
        assertEquals(pickings.size(), first.getLength());
        assertEquals(2, first.getRecords().size());
        assertEquals(2, second.getRecords().size());
        List<Object> names = new ArrayList<>();
        for (ErpRecord record : first.getRecords()) names.add(record.getName());
        for (ErpRecord record : second.getRecords()) names.add(record.getName());
        // Compares names 0 to 3 with the server's records, which needs at least four pickings
        // listed in id order.
        for (int i = 0; i < 4; i++) {
            assertEquals(pickings.get(i).get("name"), names.get(i));
        }
        // The unlimited page returns every picking.
        assertEquals(pickings.size(), searchRead(ErpPageController.unlimitedUnsorted()).getRecords().size());
    }

    @Test
    public void serverErrorIsShownAndSessionExpiryLogsOut() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Gives DialogUtil a window, so the error dialog can be shown and then found.
        DialogUtil.setWindowToken(screen);
        readVersion();

        // a server error (wrong password) shows its message and keeps the user where he is
        V7AuthResponse denied = login("wrong");
        // A wrong password is a server error that is not a session expiry.
        assertFalse(denied.getError().isSessionExpired());
        // Runs the main-thread work queued by the error handling before the dialog is looked for.
        ShadowLooper.idleMainLooper();
        assertNotNull(ShadowDialog.getLatestDialog());
        // No activity was started, so the user stays on the current screen.
        assertEquals(null, shadowOf(mApp).getNextStartedActivity());

        // a call without a session: the session expired, the user is told and sent to the splash screen
        searchRead(ErpPageController.unlimitedUnsorted());
        ShadowLooper.idleMainLooper();
        assertEquals(mApp.getString(R.string.toast_session_expired), ShadowToast.getTextOfLatestToast());
        // The logout goes through the application, which starts SplashActivity.
        Intent next = shadowOf(mApp).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void actionAnswersAreDispatchedToTheirClass() {
        readVersion();
        login("admin");
        final ErpDataService data = ErpService.getInstance().getDataService();

        // Loading action 1 answers a window action on stock.picking.
        BaseAction window = actionAnswer(h -> data.loadAction(ErpId.erpIdWithData(1L), null, null, h, false, false));
        // assertSame on the class demands the exact subclass, not merely a BaseAction.
        assertSame(WindowAction.class, window.getClass());
        assertEquals("stock.picking", ((WindowAction) window).getResourceModel());

        // The first picking's id is read from the server, so the button is called on a record that
        // exists.
        ErpId picking = ErpId.erpIdWithData(((Number) mServer.records("stock.picking").get(0).get("id")).longValue());
        // Calling do_print_picking answers a report action, which has to arrive as PrintAction
        // with its report name.
        BaseAction report = actionAnswer(h -> data.callButton("stock.picking", Collections.singleton(picking),
                "do_print_picking", null, h, false));
        assertSame(PrintAction.class, report.getClass());
        assertEquals("stock.report_picking", ((PrintAction) report).getReportName());
    }

    /**
     * Stand-in for the host's SSLCertificateSocketFactory, whose sockets Robolectric cannot make (it
     * casts them to Android's own conscrypt class): a plain TLS socket of the test's JVM, with the
     * trust managers the factory was given.
     */
    @Implements(SSLCertificateSocketFactory.class)
    public static class ShadowSSLCertificateSocketFactory {
        /**
         * Filled by the app through setTrustManagers; if it is null, SSLContext.init falls back to
         * the JVM's default trust managers.
         */
        private TrustManager[] mTrustManagers;

        @Implementation
        protected void setTrustManagers(TrustManager[] trustManagers) {
            mTrustManagers = trustManagers;
        }

        @Implementation
        protected Socket createSocket(InetAddress addr, int port) throws Exception {
            // A new context per socket, so the trust managers set at that moment apply.
            SSLContext tls = SSLContext.getInstance("TLS");
            // No key managers: the client presents no certificate of its own.
            tls.init(null, mTrustManagers, null);
            return tls.getSocketFactory().createSocket(addr, port);
        }

        @Implementation
        protected void setHostname(Socket socket, String hostName) {
            // SNI is conscrypt's: the test's server has one certificate and needs none
        }
    }

    /** An https server on 127.0.0.1 answering the version info, with a self-signed certificate made here. */
    private static HttpsServer selfSignedServer() throws Exception {
        // An EC key pair; the same ecdsa-with-SHA256 identifier goes into the certificate body and
        // the outer certificate, matching the SHA256withECDSA signature made below.
        KeyPair key = KeyPairGenerator.getInstance("EC").generateKeyPair();
        AlgorithmIdentifier ecdsa = new AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA256);
        V1TBSCertificateGenerator tbs = new V1TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(1));
        // Issuer equals subject, so the certificate signs itself and no default trust store knows
        // it.
        tbs.setIssuer(new X500Name("CN=127.0.0.1"));
        tbs.setSubject(new X500Name("CN=127.0.0.1"));
        // Valid from one minute ago (60000 ms) to one hour ahead (3600000 ms), so it is already
        // valid when the test connects.
        tbs.setStartDate(new Time(new Date(System.currentTimeMillis() - 60000)));
        tbs.setEndDate(new Time(new Date(System.currentTimeMillis() + 3600000)));
        tbs.setSignature(ecdsa);
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(key.getPublic().getEncoded()));
        TBSCertificate body = tbs.generateTBSCertificate();
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(key.getPrivate());
        // Signs the DER encoding of the body, which is what a verifier checks the signature
        // against.
        signature.update(body.getEncoded());
        byte[] der = new org.bouncycastle.asn1.x509.Certificate(body, ecdsa, new DERBitString(signature.sign())).getEncoded();
        // Parsed back through the JDK's factory to get a java.security certificate for the key
        // store.
        Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));

        KeyStore store = KeyStore.getInstance("PKCS12");
        // Loading with null makes an empty store; the key entry and the key manager factory both
        // use the same empty password.
        store.load(null, null);
        store.setKeyEntry("server", key.getPrivate(), new char[0], new Certificate[] {cert});
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, new char[0]);
        SSLContext tls = SSLContext.getInstance("TLS");
        // No trust managers on the server side: it only presents its certificate and asks none
        // from the client.
        tls.init(keys.getKeyManagers(), null, null);

        // Port 0 lets the system pick a free port, read later through getAddress; a backlog of 0
        // takes the system default.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        // Every path gets the same answer, so whichever endpoint the version call uses receives
        // version 15.0.
        server.createContext("/", exchange -> {
            byte[] answer = "{\"result\": {\"server_version_info\": [15, 0]}}".getBytes();
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    @Config(shadows = ShadowSSLCertificateSocketFactory.class)
    public void httpsServerWithSelfSignedCertificateIsReachedOnlyWithIgnoreSslOn() throws Exception {
        // One handler serves both calls; answers collects a failure or a result in call order, so
        // index 0 is the first call and 1 the second.
        HttpsServer https = selfSignedServer();
        try {
            ErpPreference.setServerUrl("https://127.0.0.1:" + https.getAddress().getPort(), mApp);
            final List<Object> answers = new ArrayList<>();
            JsonResponseHandler<ErpGenericResponse<ErpVersionInfo>> handler = new JsonResponseHandler<ErpGenericResponse<ErpVersionInfo>>() {
                @Override
                public void onSuccess(ErpGenericResponse<ErpVersionInfo> response) {
                    answers.add(response.result);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    answers.add(error);
                }
            };
            // off: refused with the SSLException that the login screen turns into its insecure-connection warning
            ErpService.getInstance().getAuthService().getServerVersion(handler, false);
            // With certificate checks on, the self-signed certificate is rejected and onFailure
            // receives an SSLException.
            assertTrue(String.valueOf(answers.get(0)), answers.get(0) instanceof SSLException);

            // The same call on the same server succeeds once the client ignores certificates.
            ErpService.getInstance().setIgnoreCertificates(true);
            ErpService.getInstance().getAuthService().getServerVersion(handler, false);
            // The server's [15, 0] maps to API_V_15_X.
            assertEquals(ErpVersionInfo.ErpApiVersion.API_V_15_X, ((ErpVersionInfo) answers.get(1)).getApiVersion());
        } finally {
            // Stopped at once, in finally, so a failed assertion does not leave the server
            // running.
            https.stop(0);
        }
    }
}
