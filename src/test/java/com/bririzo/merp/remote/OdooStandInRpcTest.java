package com.bririzo.merp.remote;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import odoo.standin.OdooServer;

import static org.junit.Assert.assertEquals;

/** Speaks JSON-RPC to the Odoo stand-in the way the app's remote services do. */
public class OdooStandInRpcTest {

    private final Gson gson = new Gson();
    private OdooServer server;
    private String cookie;

    @Before
    public void setUp() {
        server = OdooServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signsInFiltersPickingsAndValidatesOne() throws IOException {
        Map<String, Object> session = (Map<String, Object>) call("/web/session/authenticate",
                params("db", "demo", "login", "admin", "password", "admin")).get("result");
        assertEquals(2.0, session.get("uid"));

        Map<String, Object> page = (Map<String, Object>) call("/web/dataset/search_read", params("model", "stock.picking",
                "fields", Arrays.asList("name", "state"), "sort", "name ASC",
                "domain", Arrays.asList("|", Arrays.asList("picking_type_code", "=", "incoming"),
                        Arrays.asList("partner_id", "ilike", "deco"), Arrays.asList("state", "in", Arrays.asList("assigned", "draft")))))
                .get("result");
        assertEquals(4.0, page.get("length"));
        assertEquals("WH/IN/00001", ((Map<String, Object>) ((List<Object>) page.get("records")).get(0)).get("name"));

        // nothing done yet: validating asks for the immediate-transfer wizard, processing it ships the goods
        Map<String, Object> wizard = (Map<String, Object>) call("/web/dataset/call_button", params("model", "stock.picking",
                "method", "button_validate", "args", Arrays.asList(Collections.singletonList(2), new HashMap<>()))).get("result");
        assertEquals("stock.immediate.transfer", wizard.get("res_model"));
        call("/web/dataset/call_kw/stock.immediate.transfer/process", params("model", "stock.immediate.transfer",
                "method", "process", "args", Collections.singletonList(Collections.singletonList(wizard.get("res_id"))),
                "kwargs", params("context", wizard.get("context"))));
        assertEquals("done", server.record("stock.picking", 2).get("state"));
        assertEquals(17.0, server.record("stock.quant", 1).get("quantity"));
    }

    @Test
    public void answersOdooErrorsForAWrongPasswordAndAMissingSession() throws IOException {
        Map<String, Object> denied = (Map<String, Object>) ((Map<String, Object>) call("/web/session/authenticate",
                params("db", "demo", "login", "admin", "password", "wrong")).get("error")).get("data");
        assertEquals("odoo.exceptions.AccessDenied", denied.get("name"));

        cookie = null;
        Map<String, Object> expired = (Map<String, Object>) call("/web/dataset/call_kw", params("model", "stock.picking",
                "method", "search", "args", Collections.singletonList(Collections.emptyList()), "kwargs", new HashMap<>())).get("error");
        assertEquals(100.0, expired.get("code"));
        assertEquals(Collections.singletonList("Session expired"), ((Map<String, Object>) expired.get("data")).get("arguments"));
    }

    private static Map<String, Object> params(Object... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private Map<String, Object> call(String path, Map<String, Object> params) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        if (cookie != null) connection.setRequestProperty("Cookie", cookie);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(gson.toJson(params("jsonrpc", "2.0", "method", "call", "id", "r1", "params", params))
                    .getBytes(StandardCharsets.UTF_8));
        }
        String setCookie = connection.getHeaderField("Set-Cookie");
        if (setCookie != null) cookie = setCookie.split(";")[0];
        try (InputStream in = connection.getInputStream()) {
            return gson.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), Map.class);
        }
    }
}
