/*
 * Stand-in for the Odoo server the app signs in to and works against (no registry serves one).
 * A small HTTP server on 127.0.0.1 answering Odoo's web routes over JSON-RPC, with database "demo",
 * users admin/admin and user/user, and records held in memory (Store, Stock) seeded from seed.json.
 * Started by the tests (OdooServer.start()) and by main() for a manual run; the server version it
 * reports is set with setVersion.
 */
package odoo.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static odoo.standin.Store.GSON;
import static odoo.standin.Store.OdooError;
import static odoo.standin.Store.ids;
import static odoo.standin.Store.list;
import static odoo.standin.Store.map;
import static odoo.standin.Store.row;
import static odoo.standin.Store.strings;
import static odoo.standin.Store.toInt;
import static odoo.standin.Store.truth;

public final class OdooServer {

    private static final String DB = "demo";
    private static final String SEED = "odoo/standin/seed.json";

    private final Store store;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Integer> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final java.util.concurrent.atomic.AtomicInteger calls = new java.util.concurrent.atomic.AtomicInteger();

    private OdooServer(int port) throws IOException {
        store = new Store(readSeed());
        store.stock = new Stock(store);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "odoo-standin");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1 and a free port, seeded afresh from seed.json. */
    public static OdooServer start() {
        try {
            return new OdooServer(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Sets the version /web/webclient/version_info reports, e.g. "11.0", "14.0", "15.0", "16.0". */
    public void setVersion(String version) {
        synchronized (store) {
            store.version = version;
        }
    }

    /** The live records of a model; many2one values are Integer ids. */
    public List<Map<String, Object>> records(String model) {
        synchronized (store) {
            return new ArrayList<>(store.model(model).rows.values());
        }
    }

    public Map<String, Object> record(String model, int id) {
        synchronized (store) {
            return store.model(model).rows.get(id);
        }
    }

    /** Runs a model method as admin does over JSON-RPC (create, write, action_assign...), for a test to prepare its data. */
    public Object call(String model, String method, Object... args) {
        synchronized (store) {
            store.uid = 2;
            return call(model, method, new ArrayList<>(Arrays.asList(args)), new HashMap<>(), new HashMap<>());
        }
    }

    /** How many requests have been received so far, answered or not (a test waits for this to stay still). */
    public int calls() {
        return calls.get();
    }

    public static void main(String[] args) throws Exception {
        OdooServer server = new OdooServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        if (args.length > 1) server.setVersion(args[1]);
        System.out.println(server.url());
        Thread.currentThread().join();
    }

    private static String readSeed() throws IOException {
        try (InputStream in = OdooServer.class.getClassLoader().getResourceAsStream(SEED)) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        File here = new File("stubs/odoo/" + SEED);
        if (!here.exists()) {
            // run from elsewhere: the classes sit in <project>/target/test-classes
            File classes = new File(OdooServer.class.getProtectionDomain().getCodeSource().getLocation().getPath());
            here = new File(classes.getParentFile().getParentFile(), "stubs/odoo/" + SEED);
        }
        return new String(Files.readAllBytes(here.toPath()), StandardCharsets.UTF_8);
    }

    // ----------------------------------------------------------------------------- HTTP

    private static final class Reply {
        int status = 200;
        String type = "application/json";
        byte[] body = new byte[0];
        final Map<String, String> headers = new LinkedHashMap<>();
    }

    private void handle(HttpExchange ex) throws IOException {
        calls.incrementAndGet();
        Reply reply = new Reply();
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            // All work on a request runs under the store's lock, so the four pool threads answer
            // one request at a time, whereas Odoo serves requests side by side.
            synchronized (store) {
                String sid = cookie(ex.getRequestHeaders().getFirst("Cookie"));
                Map<String, String> query = form(ex.getRequestURI().getRawQuery());
                if (sid == null || !sessions.containsKey(sid)) sid = query.get("session_id");
                if (sid == null || !sessions.containsKey(sid)) {
                    sid = token();
                    sessions.put(sid, null);
                    reply.headers.put("Set-Cookie", "session_id=" + sid + "; Path=/; HttpOnly");
                }
                if (ex.getRequestMethod().equals("GET")) {
                    get(path, query, sid, reply);
                } else if (path.equals("/web/binary/upload_attachment")) {
                    upload(multipart(body, ex.getRequestHeaders().getFirst("Content-Type")), sid, reply);
                } else if (path.equals("/report/download")) {
                    Map<String, String> data = form(new String(body, StandardCharsets.UTF_8));
                    List<Object> spec = list(GSON.fromJson(data.get("data"), List.class));
                    report(String.valueOf(spec.get(0)), sid, reply);
                } else {
                    rpc(path, new String(body, StandardCharsets.UTF_8), sid, reply);
                }
            }
        } catch (RuntimeException e) {
            reply.status = 500;
            reply.type = "text/plain";
            reply.body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        reply.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** The parts of a multipart/form-data body by name; a file part also gives its "<name>.filename" and "<name>.type". */
    private static Map<String, byte[]> multipart(byte[] body, String type) {
        Map<String, byte[]> parts = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) continue;
            String head = part.substring(0, end);
            String name = head.replaceAll("(?s).*; name=\"([^\"]*)\".*", "$1");
            parts.put(name, part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            if (head.contains("filename=\"")) {
                parts.put(name + ".filename", head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1").getBytes(StandardCharsets.ISO_8859_1));
                parts.put(name + ".type", head.replaceAll("(?is).*content-type: *([^\r\n]*).*", "$1").getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    /** /web/binary/upload_attachment: the file becomes an attachment of the record, told to the page's callback. */
    private void upload(Map<String, byte[]> form, String sid, Reply reply) {
        store.uid = uid(sid);
        String name = new String(form.get("ufile.filename"), StandardCharsets.UTF_8);
        String mimetype = new String(form.get("ufile.type"), StandardCharsets.ISO_8859_1);
        Map<String, Object> values = new HashMap<>();
        values.put("name", name);
        values.put("mimetype", mimetype);
        values.put("datas", Base64.getEncoder().encodeToString(form.get("ufile")));
        values.put("res_model", new String(form.get("model"), StandardCharsets.UTF_8));
        values.put("res_id", toInt(new String(form.get("id"), StandardCharsets.UTF_8)));
        Map<String, Object> file = new LinkedHashMap<>();
        file.put("filename", name);
        file.put("mimetype", mimetype);
        file.put("id", store.create("ir.attachment", values, new HashMap<>()));
        reply.type = "text/html; charset=utf-8";
        reply.body = ("<script>var win = window.top.window; win.jQuery(win).trigger(" + GSON.toJson(new String(form.get("callback"), StandardCharsets.UTF_8))
                + ", " + GSON.toJson(Collections.singletonList(file)) + ");</script>").getBytes(StandardCharsets.UTF_8);
    }

    private String token() {
        byte[] b = new byte[20];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String cookie(String header) {
        if (header == null) return null;
        for (String part : header.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("session_id")) return kv[1];
        }
        return null;
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> r = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return r;
        for (String pair : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            r.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return r;
    }

    private Integer uid(String sid) {
        Integer uid = sessions.get(sid);
        if (uid == null) throw new OdooError("odoo.http.SessionExpiredException", "Session expired", 100);
        return uid;
    }

    private void get(String path, Map<String, String> query, String sid, Reply reply) {
        // A session that is not signed in makes uid throw, and handle turns that into a plain-text
        // 500, whereas Odoo redirects such a visitor to /web/login.
        if (path.equals("/web") || path.equals("/web/")) {
            // the web client page, where the app picks up the CSRF token
            uid(sid);
            reply.type = "text/html; charset=utf-8";
            // The token is the hex hash code of the session id and no request here is ever checked
            // against it, whereas Odoo checks it on form POSTs such as the upload and the report
            // download.
            reply.body = ("<html><head><script>var odoo = {csrf_token: \"" + Integer.toHexString(sid.hashCode())
                    + "\", debug: \"\"};</script></head><body></body></html>").getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/web/webclient/translations/")) {
            reply.body = GSON.toJson(translations(query.get("lang"))).getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/report/")) {
            report(path + (query.containsKey("options") ? "?options=" + URLEncoder.encode(query.get("options"), StandardCharsets.UTF_8) : ""), sid, reply);
        } else if (path.startsWith("/web/content/")) {
            content(toInt(path.substring("/web/content/".length()).split("[/?]")[0]), sid, reply);
        } else {
            reply.status = 404;
            reply.type = "text/html";
            reply.body = "<h1>Not Found</h1>".getBytes(StandardCharsets.UTF_8);
        }
    }

    // ----------------------------------------------------------------------------- JSON-RPC

    private void rpc(String path, String body, String sid, Reply reply) {
        Map<String, Object> request = map(GSON.fromJson(body.isEmpty() ? "{}" : body, Map.class));
        Map<String, Object> params = map(request.get("params"));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("jsonrpc", "2.0");
        answer.put("id", request.get("id"));
        try {
            answer.put("result", route(path, params, sid, reply));
        } catch (OdooError e) {
            answer.put("error", error(e.code, e.name, e.getMessage()));
        } catch (RuntimeException e) {
            answer.put("error", error(200, "builtins." + e.getClass().getSimpleName(), String.valueOf(e.getMessage())));
        }
        if (reply.status == 404) return;
        reply.body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, Object> error(int code, String name, String message) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("name", name);
        // A one-frame traceback built from the error name and message, not a real server stack.
        data.put("debug", "Traceback (most recent call last):\n  File \"odoo/http.py\", in dispatch\n" + name + ": " + message + "\n");
        data.put("message", message);
        data.put("arguments", Collections.singletonList(message));
        data.put("context", new HashMap<>());
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("code", code);
        e.put("message", code == 100 ? "Odoo Session Expired" : "Odoo Server Error");
        e.put("data", data);
        return e;
    }

    private Object route(String path, Map<String, Object> params, String sid, Reply reply) {
        switch (path) {
            case "/web/webclient/version_info":
                return versionInfo();
            case "/web/database/list":
            case "/web/database/get_list":
                return Collections.singletonList(DB);
            case "/web/session/authenticate":
                return authenticate(params, sid, reply);
            case "/web/session/get_session_info":
                return sessionInfo(uid(sid), sid);
            case "/web/session/destroy":
                sessions.put(sid, null);
                return null;
            case "/web/session/modules":
                uid(sid);
                return store.modules;
            case "/web/webclient/translations":
                uid(sid);
                return translations((String) params.get("lang"));
            // Always "ok", since report() writes its own PDFs; Odoo answers with the state of its
            // wkhtmltopdf install.
            case "/report/check_wkhtmltopdf":
                return "ok";
            case "/web/dataset/search_read":
                store.uid = uid(sid);
                String model = (String) params.get("model");
                access(model, "read");
                Object domain = params.get("domain");
                List<Integer> all = store.search(model, domain, 0, 0, null);
                List<Integer> page = store.search(model, domain, intArg(Collections.emptyList(), params, 0, "offset"),
                        intArg(Collections.emptyList(), params, 0, "limit"), (String) or(params.get("sort"), params.get("order")));
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("length", all.size());
                r.put("records", store.read(model, page, strings(params.get("fields"))));
                return r;
            case "/web/dataset/call_button":
                store.uid = uid(sid);
                List<Object> args = new ArrayList<>(list(params.get("args")));
                Map<String, Object> kwargs = new HashMap<>(map(params.get("kwargs")));
                Map<String, Object> context = new HashMap<>(map(params.get("context")));
                if (args.size() > 1 && args.get(1) instanceof Map) context.putAll(map(args.remove(1)));
                context.putAll(map(kwargs.remove("context")));
                Object action = call((String) params.get("model"), (String) params.get("method"), args, kwargs, context);
                return action instanceof Map ? action : false;
            case "/web/action/load":
                store.uid = uid(sid);
                return loadAction(params.get("action_id"));
            default:
                if (path.equals("/web/dataset/call_kw") || path.startsWith("/web/dataset/call_kw/")) {
                    store.uid = uid(sid);
                    Map<String, Object> kw = new HashMap<>(map(params.get("kwargs")));
                    Map<String, Object> ctx = new HashMap<>(map(params.get("context")));
                    ctx.putAll(map(kw.remove("context")));
                    return call((String) params.get("model"), (String) params.get("method"),
                            new ArrayList<>(list(params.get("args"))), kw, ctx);
                }
                reply.status = 404;
                reply.type = "text/html";
                reply.body = "<h1>Not Found</h1>".getBytes(StandardCharsets.UTF_8);
                return null;
        }
    }

    private static Object or(Object a, Object b) {
        return a != null ? a : b;
    }

    private Map<String, Object> versionInfo() {
        String[] parts = store.version.replace("saas~", "").split("\\.");
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("server_version", store.version);
        r.put("server_version_info", Arrays.asList(Integer.parseInt(parts[0]), parts.length > 1 ? Integer.parseInt(parts[1]) : 0,
                0, "final", 0, ""));
        r.put("server_serie", store.version);
        r.put("protocol_version", 1);
        return r;
    }

    private Object authenticate(Map<String, Object> params, String sid, Reply reply) {
        if (!DB.equals(params.get("db"))) {
            throw new OdooError("psycopg2.OperationalError", "FATAL:  database \"" + params.get("db") + "\" does not exist");
        }
        for (Map<String, Object> user : store.model("res.users").rows.values()) {
            if (java.util.Objects.equals(user.get("login"), params.get("login")) && truth(user.get("active"))) {
                if (!java.util.Objects.equals(user.get("password"), params.get("password"))) break;
                // a new session id on sign-in, as Odoo rotates it
                sessions.remove(sid);
                String fresh = token();
                sessions.put(fresh, toInt(user.get("id")));
                reply.headers.put("Set-Cookie", "session_id=" + fresh + "; Path=/; HttpOnly");
                return sessionInfo(toInt(user.get("id")), fresh);
            }
        }
        throw new OdooError("odoo.exceptions.AccessDenied", "Access Denied");
    }

    private Map<String, Object> sessionInfo(int uid, String sid) {
        Map<String, Object> user = store.rec("res.users", uid);
        int company = toInt(user.get("company_id"));
        String companyName = store.displayName("res.company", company);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("uid", uid);
        r.put("is_system", hasGroup(uid, "base.group_system"));
        r.put("is_admin", hasGroup(uid, "base.group_erp_manager"));
        r.put("user_context", row("lang", user.get("lang"), "tz", user.get("tz"), "uid", uid));
        r.put("db", DB);
        r.put("server_version", store.version);
        r.put("server_version_info", versionInfo().get("server_version_info"));
        r.put("name", user.get("name"));
        r.put("username", user.get("login"));
        r.put("partner_display_name", store.displayName("res.partner", toInt(user.get("partner_id"))));
        r.put("company_id", company);
        r.put("partner_id", toInt(user.get("partner_id")));
        r.put("web.base.url", url());
        if (store.major() <= 12) r.put("session_id", sid);
        List<Integer> allowed = ids(store.get("res.users", uid, "company_ids"));
        Map<String, Object> companies = new LinkedHashMap<>();
        if (store.major() >= 15) {
            Map<String, Object> byId = new LinkedHashMap<>();
            for (Integer c : allowed) {
                byId.put(String.valueOf(c), row("id", c, "name", store.displayName("res.company", c), "sequence", 10,
                        "child_ids", new ArrayList<>(), "parent_id", false));
            }
            companies.put("current_company", company);
            companies.put("allowed_companies", byId);
        } else {
            List<Object> pairs = new ArrayList<>();
            for (Integer c : allowed) pairs.add(Arrays.asList(c, store.displayName("res.company", c)));
            companies.put("current_company", Arrays.asList(company, companyName));
            companies.put("allowed_companies", pairs);
        }
        r.put("user_companies", companies);
        // A fixed value, where Odoo sends a hash of the user's translations.
        r.put("cache_hashes", row("translations", "55"));
        return r;
    }

    private Map<String, Object> translations(String lang) {
        Map<String, Object> modules = new LinkedHashMap<>();
        for (String m : store.modules) modules.put(m, row("messages", new ArrayList<>()));
        Map<String, Object> r = new LinkedHashMap<>();
        // The same formats for every language, with lang only echoed as the code, and no messages
        // for any module, whereas Odoo sends the language's own formats and terms.
        r.put("lang_parameters", row("date_format", "%m/%d/%Y", "time_format", "%H:%M:%S", "decimal_point", ".",
                "thousands_sep", ",", "grouping", "[3,0]", "direction", "ltr", "code", lang == null ? "en_US" : lang));
        r.put("modules", modules);
        r.put("multi_lang", false);
        return r;
    }

    /** Whether a user is in a group named by its external id ("stock.group_stock_user"). */
    private boolean hasGroup(int uid, String xmlid) {
        String[] parts = xmlid.contains(".") ? xmlid.split("\\.", 2) : new String[]{null, xmlid};
        for (Map<String, Object> d : store.model("ir.model.data").rows.values()) {
            if ("res.groups".equals(d.get("model")) && parts[1].equals(d.get("name"))
                    && (parts[0] == null || parts[0].equals(d.get("module")))) {
                if (ids(store.get("res.groups", toInt(d.get("res_id")), "users")).contains(uid)) return true;
            }
        }
        return false;
    }

    /** Odoo's model access rules: when ir.model.access names a model, one rule for everyone or for
     * one of the user's groups must grant the operation. */
    private void access(String model, String operation) {
        Store.Model m = store.model(model);
        // before 15.0 every internal user could read the model registry (ir.model.fields, ir.model.data)
        if (store.major() < 15 && m.name.startsWith("ir.model") && operation.equals("read")) return;
        // A model no rule names stays open to every user here, whereas Odoo refuses it to all but
        // the superuser; record rules (ir.rule) are never applied, and the refusal always names
        // the settings group rather than the groups that do grant the operation.
        boolean ruled = false;
        for (Map<String, Object> rule : store.model("ir.model.access").rows.values()) {
            Integer modelId = toInt(rule.get("model_id"));
            if (modelId == null || !m.name.equals(store.get("ir.model", modelId, "model"))) continue;
            ruled = true;
            Integer group = toInt(rule.get("group_id"));
            if (truth(rule.get("perm_" + operation)) && (group == null || ids(store.get("res.groups", group, "users")).contains(store.uid))) return;
        }
        if (ruled) {
            throw new OdooError("odoo.exceptions.AccessError", "You are not allowed to access '" + Store.label(model)
                    + "' (" + model + ") records.\n\nThis operation is allowed for the following groups: Administration/Settings");
        }
    }

    // ----------------------------------------------------------------------------- model methods

    private static Object arg(List<Object> args, Map<String, Object> kwargs, int i, String name) {
        if (kwargs.containsKey(name)) return kwargs.get(name);
        return i < args.size() ? args.get(i) : null;
    }

    private static int intArg(List<Object> args, Map<String, Object> kwargs, int i, String name) {
        Integer v = toInt(arg(args, kwargs, i, name));
        return v == null ? 0 : v;
    }

    private Object call(String model, String method, List<Object> args, Map<String, Object> kwargs, Map<String, Object> context) {
        Store.Model m = store.model(model);
        model = m.name;
        switch (method) {
            case "read":
            case "search":
            case "search_count":
            case "search_read":
            case "name_search":
            case "name_get":
            case "read_group":
                access(model, "read");
                break;
            case "create":
            case "copy":
                access(model, "create");
                break;
            case "write":
                access(model, "write");
                break;
            case "unlink":
                access(model, "unlink");
                break;
            default:
        }
        Object handled = store.stock.call(model, method, args.isEmpty() ? new ArrayList<>() : ids(args.get(0)), kwargs, context);
        if (handled != Store.NONE) return handled;
        switch (method) {
            case "read":
            case "message_format":
                return store.read(model, ids(arg(args, kwargs, 0, "ids")), strings(arg(args, kwargs, 1, "fields")));
            case "search":
                List<Integer> found = store.search(model, arg(args, kwargs, 0, "domain"), intArg(args, kwargs, 1, "offset"),
                        intArg(args, kwargs, 2, "limit"), (String) arg(args, kwargs, 3, "order"));
                return truth(arg(args, kwargs, 4, "count")) ? (Object) found.size() : found;
            case "search_count":
                return store.search(model, arg(args, kwargs, 0, "domain"), 0, 0, null).size();
            case "search_read":
                return store.read(model, store.search(model, arg(args, kwargs, 0, "domain"), intArg(args, kwargs, 2, "offset"),
                        intArg(args, kwargs, 3, "limit"), (String) arg(args, kwargs, 4, "order")), strings(arg(args, kwargs, 1, "fields")));
            case "name_search":
                Integer limit = toInt(arg(args, kwargs, 3, "limit"));
                return store.nameSearch(model, (String) arg(args, kwargs, 0, "name"), arg(args, kwargs, 1, "args"),
                        (String) arg(args, kwargs, 2, "operator"), limit == null ? 100 : limit);
            case "name_get":
                List<Object> names = new ArrayList<>();
                for (Integer id : ids(args.get(0))) names.add(Arrays.asList(id, store.displayName(model, id)));
                return names;
            case "default_get":
                List<String> wanted = strings(arg(args, kwargs, 0, "fields_list"));
                Map<String, Object> defaults = store.defaults(m, context, wanted, null);
                // a settings option of Odoo 10 is on while the users have its group
                if (model.equals("stock.config.settings")) defaults.put("group_stock_tracking_lot", hasGroup(store.uid, "stock.group_tracking_lot"));
                for (Map.Entry<String, Object> d : store.stock.defaults(model, context).entrySet()) {
                    if (wanted == null || wanted.contains(d.getKey())) defaults.put(d.getKey(), d.getValue());
                }
                return defaults;
            case "fields_get":
                return store.fieldsGet(model, strings(arg(args, kwargs, 0, "allfields")));
            case "create":
                Object vals = arg(args, kwargs, 0, "vals_list");
                if (vals instanceof List) {
                    List<Integer> created = new ArrayList<>();
                    for (Object v : (List<Object>) vals) created.add(store.create(model, map(v), context));
                    return created;
                }
                return store.create(model, map(vals), context);
            case "write":
                store.write(model, ids(args.get(0)), map(arg(args, kwargs, 1, "vals")));
                return true;
            case "unlink":
                store.unlink(model, ids(args.get(0)));
                return true;
            case "copy":
                return store.copy(model, ids(args.get(0)).get(0), map(arg(args, kwargs, 1, "default")));
            case "onchange":
                Map<String, Object> values = map(arg(args, kwargs, 1, "values"));
                if (args.size() > 4 && args.get(4) instanceof Map) context.putAll(map(args.get(4)));
                Map<String, Object> value = new LinkedHashMap<>();
                // defaults come with the first call only (no field changed), as Odoo's onchange gives them
                Object changed = arg(args, kwargs, 2, "field_name");
                boolean first = !truth(changed) || changed instanceof Map && map(changed).isEmpty();
                for (Map.Entry<String, Object> d : store.defaults(m, context, m.fields.keySet(), values).entrySet()) {
                    if (first && !values.containsKey(d.getKey()) && m.fields.containsKey(d.getKey())) value.put(d.getKey(), d.getValue());
                }
                // Apart from defaults and what Stock adds, no field reacts to the change and the
                // domain is always empty, whereas Odoo runs the model's onchange methods.
                value.putAll(store.stock.onchange(model, values, context));
                return row("value", value, "domain", new HashMap<>());
            case "read_group":
                Object groupby = arg(args, kwargs, 2, "groupby");
                return store.readGroup(model, arg(args, kwargs, 0, "domain"), strings(arg(args, kwargs, 1, "fields")),
                        groupby instanceof String ? Collections.singletonList((String) groupby) : strings(groupby));
            case "message_post":
                Object author = store.get("res.users", store.uid, "partner_id");
                Integer last = null;
                for (Integer id : ids(args.get(0))) {
                    store.rec(m, id);
                    // Only a mail.message row is made: no follower is notified, unlike Odoo's
                    // message_post.
                    last = store.create("mail.message", row("model", model, "res_id", id, "body", kwargs.get("body"),
                            "subject", kwargs.get("subject"), "message_type", or(kwargs.get("message_type"), "comment"),
                            "author_id", author), null);
                }
                return last;
            case "has_group":
                return hasGroup(store.uid, String.valueOf(arg(args, kwargs, 0, "group_ext_id")));
            case "load_menus":
                return menus();
            case "get_filters":
                // Always empty, where Odoo returns the user's saved filters for the model.
                return new ArrayList<>();
            case "load_views":
            case "fields_view_get":
                return views(model, method.equals("load_views") ? null : String.valueOf(or(arg(args, kwargs, 1, "view_type"), "form")));
            default:
                throw new OdooError("builtins.AttributeError", "type object '" + model + "' has no attribute '" + method + "'");
        }
    }

    /** A view of the model listing its first plain fields (fields_view_get), or the form view and
     * fields as load_views gives them (viewType null). */
    private Map<String, Object> views(String model, String viewType) {
        Map<String, Object> fields = store.fieldsGet(model, null);
        List<Object> prints = new ArrayList<>();
        for (Integer r : store.search("ir.actions.report", Collections.singletonList(Arrays.asList("model", "=", model)), 0, 0, null)) {
            Map<String, Object> report = store.read("ir.actions.report", Collections.singletonList(r), null).get(0);
            report.put("type", "ir.actions.report");
            prints.add(report);
        }
        String type = viewType == null ? "form" : viewType;
        // The arch is made up: at most the first 8 fields that are neither x2many, display_name
        // nor named *_date, rather than a view stored in the database.
        StringBuilder arch = new StringBuilder("<" + type + " string=\"" + Store.label(model.replace('.', ' ')) + "\">");
        int shown = 0;
        for (Store.Field f : store.model(model).fields.values()) {
            if (shown < 8 && !f.x2many() && !f.name.equals("display_name") && !f.name.endsWith("_date")) {
                arch.append("<field name=\"").append(f.name).append("\"/>");
                shown++;
            }
        }
        Map<String, Object> view = row("model", model, "type", type, "name", model + "." + type, "arch", arch + "</" + type + ">",
                "field_parent", false, "base_model", model, "view_id", 1, "toolbar", row("print", prints, "action", new ArrayList<>()));
        if (viewType != null) {
            view.put("fields", fields);
            return view;
        }
        if (store.major() >= 16) return row("views", row("form", view), "models", row(model, fields));
        view.put("fields", fields);
        return row("fields_views", row("form", view), "fields", fields);
    }

    /** The menu tree the user may see, in the shape load_menus gives it (with children). */
    private Map<String, Object> menus() {
        List<Integer> groups = ids(store.get("res.users", store.uid, "groups_id"));
        List<Integer> visible = new ArrayList<>();
        for (Integer id : store.search("ir.ui.menu", new ArrayList<>(), 0, 0, null)) {
            List<Integer> needed = ids(store.get("ir.ui.menu", id, "groups_id"));
            if (needed.isEmpty() || needed.stream().anyMatch(groups::contains)) visible.add(id);
        }
        Map<String, Object> root = row("id", false, "name", "root", "parent_id", Arrays.asList(-1, ""),
                "children", menuChildren(null, visible), "all_menu_ids", visible);
        return root;
    }

    private List<Object> menuChildren(Integer parent, List<Integer> visible) {
        List<Object> r = new ArrayList<>();
        for (Map<String, Object> menu : store.read("ir.ui.menu", visible, Arrays.asList("name", "sequence", "parent_id",
                "action", "web_icon", "web_icon_data"))) {
            if (!java.util.Objects.equals(parent, toInt(menu.get("parent_id")))) continue;
            menu.put("children", menuChildren(toInt(menu.get("id")), visible));
            r.add(menu);
        }
        return r;
    }

    private Object loadAction(Object actionId) {
        Integer id = toInt(actionId);
        // the kinds of action share one sequence of ids, as in the server's ir_actions table
        String model = id != null && store.model("ir.actions.report").rows.containsKey(id) ? "ir.actions.report" : "ir.actions.act_window";
        if (id == null && actionId instanceof String) {
            String[] parts = ((String) actionId).split("\\.", 2);
            for (Map<String, Object> d : store.model("ir.model.data").rows.values()) {
                if (parts.length == 2 && parts[0].equals(d.get("module")) && parts[1].equals(d.get("name"))) {
                    id = toInt(d.get("res_id"));
                    model = (String) d.get("model");
                }
            }
        }
        if (id == null || !store.model(model).rows.containsKey(id)) {
            throw new OdooError("odoo.exceptions.MissingError", "The action " + actionId + " does not exist");
        }
        Map<String, Object> action = store.read(model, Collections.singletonList(id), null).get(0);
        action.put("type", model);
        return action;
    }

    // ----------------------------------------------------------------------------- reports and files

    /** Renders /report/<pdf|text|html>/<report_name>[/<ids>][?options=...] from the records it names. */
    private void report(String url, String sid, Reply reply) {
        if (sessions.get(sid) == null) {
            reply.status = 403;
            reply.type = "text/plain";
            reply.body = "Session expired".getBytes(StandardCharsets.UTF_8);
            return;
        }
        String[] pathAndQuery = url.split("\\?", 2);
        String[] parts = pathAndQuery[0].split("/");
        if (parts.length < 4) {
            reply.status = 404;
            return;
        }
        String kind = parts[2], name = parts[3];
        List<Integer> found = store.search("ir.actions.report", Collections.singletonList(Arrays.asList("report_name", "=", name)), 0, 0, null);
        if (found.isEmpty()) {
            reply.status = 404;
            reply.type = "text/html";
            reply.body = ("<h1>Report " + name + " not found</h1>").getBytes(StandardCharsets.UTF_8);
            return;
        }
        Map<String, Object> report = store.rec("ir.actions.report", found.get(0));
        String model = (String) report.get("model");
        List<Integer> ids = new ArrayList<>();
        if (parts.length > 4) {
            for (String i : parts[4].split(",")) ids.add(Integer.valueOf(i));
        } else if (pathAndQuery.length > 1) {
            Map<String, Object> options = map(GSON.fromJson(form(pathAndQuery[1]).get("options"), Map.class));
            ids.addAll(ids(or(options.get("product_ids"), or(options.get("active_ids"), options.get("docids")))));
        }
        // Whatever its template, every report prints the lines describe() gives per record: a
        // generated PDF, one ZPL label per record for text, or bare HTML, whereas Odoo renders the
        // report's QWeb template.
        List<List<String>> pages = new ArrayList<>();
        for (Integer id : ids) pages.add(describe(model, id));
        String title = String.valueOf(report.get("name"));
        if (kind.equals("pdf")) {
            reply.type = "application/pdf";
            reply.body = pdf(title, pages);
            title += ".pdf";
        } else if (kind.equals("text")) {
            reply.type = "text/plain; charset=utf-8";
            reply.body = zpl(pages).getBytes(StandardCharsets.UTF_8);
            title += ".zpl";
        } else {
            reply.type = "text/html; charset=utf-8";
            if (name.equals("stock.report_product_product_replenishment")) {
                reply.body = store.stock.forecastHtml(ids).getBytes(StandardCharsets.UTF_8);
                return;
            }
            StringBuilder html = new StringBuilder("<html><body><h1>" + title + "</h1>");
            for (List<String> page : pages) html.append("<div><p>").append(String.join("</p><p>", page)).append("</p></div>");
            reply.body = html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
            return;
        }
        reply.headers.put("Content-Disposition", "attachment; filename*=UTF-8''"
                + URLEncoder.encode(title, StandardCharsets.UTF_8).replace("+", "%20"));
    }

    /** /web/content/<attachment id>: the stored file, or one made from the record it is attached to. */
    private void content(Integer id, String sid, Reply reply) {
        if (sessions.get(sid) == null || id == null || !store.model("ir.attachment").rows.containsKey(id)) {
            reply.status = sessions.get(sid) == null ? 403 : 404;
            reply.type = "text/plain";
            return;
        }
        Map<String, Object> a = store.rec("ir.attachment", id);
        String name = String.valueOf(a.get("name"));
        if (a.get("datas") != null) {
            reply.body = Base64.getDecoder().decode((String) a.get("datas"));
        } else {
            List<List<String>> pages = Collections.singletonList(describe((String) a.get("res_model"), toInt(a.get("res_id"))));
            reply.body = name.toLowerCase().endsWith(".zpl") ? zpl(pages).getBytes(StandardCharsets.UTF_8) : pdf(name, pages);
        }
        reply.type = a.get("mimetype") != null ? (String) a.get("mimetype") : "application/octet-stream";
        reply.headers.put("Content-Disposition", "attachment; filename*=UTF-8''" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20"));
    }

    /** The lines a report prints for one record: its name, main fields and its lines. */
    private List<String> describe(String model, Integer id) {
        List<String> lines = new ArrayList<>();
        lines.add(store.displayName(model, id));
        Store.Model m = store.model(model);
        for (String f : new String[]{"partner_id", "origin", "state", "scheduled_date", "location_id", "location_dest_id",
                "product_id", "lot_id", "quantity", "product_qty", "barcode", "default_code", "amount_total"}) {
            if (!m.fields.containsKey(f)) continue;
            Object v = store.toClient(m.fields.get(f), store.get(m, id, f));
            if (v instanceof List) v = ((List) v).get(1);
            if (truth(v)) lines.add(Store.label(f.replaceAll("_id$", "")) + ": " + v);
        }
        for (String f : new String[]{"move_ids", "order_line", "move_raw_ids", "quant_ids", "line_ids"}) {
            if (!m.fields.containsKey(f)) continue;
            String child = m.fields.get(f).relation;
            for (Integer c : ids(store.get(m, id, f))) {
                Object qty = or(store.get(child, c, child.equals("stock.quant") ? "quantity" : "product_uom_qty"), store.get(child, c, "product_qty"));
                lines.add("  " + store.displayName("product.product", toInt(store.get(child, c, "product_id"))) + "  x " + Store.num(qty));
            }
        }
        return lines;
    }

    private static String zpl(List<List<String>> pages) {
        StringBuilder z = new StringBuilder();
        for (List<String> page : pages) {
            z.append("^XA\n^CF0,30\n");
            int y = 30;
            for (String line : page) {
                z.append("^FO30,").append(y).append("^FD").append(line.replace("^", " ").replace("~", " ")).append("^FS\n");
                y += 40;
            }
            z.append("^BY2^FO30,").append(y).append("^BCN,80,Y,N,N^FD").append(page.get(0).replace("^", " ")).append("^FS\n^XZ\n");
        }
        return z.toString();
    }

    /** A small PDF with one page per record, its lines in Helvetica. */
    private static byte[] pdf(String title, List<List<String>> pages) {
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) kids.append(4 + 2 * i).append(" 0 R ");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < pages.size(); i++) {
            StringBuilder text = new StringBuilder("BT /F1 16 Tf 50 790 Td 20 TL (" + escape(title) + ") Tj /F1 11 Tf");
            for (String line : pages.get(i)) text.append(" T* (").append(escape(line)).append(") Tj");
            text.append(" ET");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * i) + " 0 R >>");
            objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static String escape(String s) {
        return s.replaceAll("[^\\x20-\\x7E]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    private static void write(ByteArrayOutputStream out, String s) {
        out.writeBytes(s.getBytes(StandardCharsets.ISO_8859_1));
    }
}
