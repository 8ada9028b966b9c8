/*
 * Stand-in for the record store of an Odoo server (its ORM), used only by OdooServer: models with
 * typed fields, records held in memory and seeded from seed.json, Odoo's domain language, read,
 * search, create, write with x2many commands, unlink, name_search, default_get, fields_get and
 * read_group. Stock workflows live in Stock.java.
 */
package odoo.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

final class Store {

    static final Gson GSON = new GsonBuilder().serializeNulls()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    static final Object NONE = new Object();

    /** An error in the shape Odoo reports it: exception class name, message and arguments. */
    static final class OdooError extends RuntimeException {
        final String name;
        final int code;

        OdooError(String name, String message) {
            this(name, message, 200);
        }

        OdooError(String name, String message, int code) {
            super(message);
            this.name = name;
            this.code = code;
        }
    }

    static final class Field {
        String name, type, relation, inverse;
        List<List<String>> selection;

        boolean x2many() {
            return type.equals("one2many") || type.equals("many2many");
        }

        boolean relational() {
            return x2many() || type.equals("many2one");
        }
    }

    static final class Model {
        String name, recName = "name", order = "id", parent = "parent_id", prefix;
        int since = 0, until = 99, padding = 5, nextSeq = 1, nextId = 1;
        final Map<String, Field> fields = new LinkedHashMap<>();
        final Map<String, Object> defaults = new HashMap<>();
        final TreeMap<Integer, Map<String, Object>> rows = new TreeMap<>();
    }

    final Map<String, Model> models = new LinkedHashMap<>();
    final Map<String, String> aliases = new HashMap<>();
    final List<String> modules = new ArrayList<>();
    String version = "15.0";
    int uid = 2;
    Stock stock;

    Store(String seedJson) {
        Map<String, Object> seed = GSON.fromJson(seedJson, new TypeToken<Map<String, Object>>() {}.getType());
        modules.addAll(strings(seed.get("modules")));
        for (Map.Entry<String, Object> a : map(seed.get("aliases")).entrySet()) {
            aliases.put(a.getKey(), (String) a.getValue());
        }
        Map<String, Object> declared = map(seed.get("models"));
        for (Map.Entry<String, Object> e : declared.entrySet()) {
            Map<String, Object> spec = map(e.getValue());
            Model m = new Model();
            m.name = e.getKey();
            if (spec.get("rec_name") != null) m.recName = (String) spec.get("rec_name");
            if (spec.get("order") != null) m.order = (String) spec.get("order");
            if (spec.get("parent") != null) m.parent = (String) spec.get("parent");
            if (spec.get("since") != null) m.since = toInt(spec.get("since"));
            if (spec.get("until") != null) m.until = toInt(spec.get("until"));
            if (spec.get("sequence") != null) m.prefix = (String) spec.get("sequence");
            if (spec.get("padding") != null) m.padding = toInt(spec.get("padding"));
            m.defaults.putAll(map(spec.get("defaults")));
            for (String f : new String[]{"display_name char", "create_date datetime", "write_date datetime"}) {
                addField(m, f.split(" ")[0], f.split(" ")[1]);
            }
            for (Map.Entry<String, Object> f : map(spec.get("fields")).entrySet()) {
                addField(m, f.getKey(), (String) f.getValue());
            }
            for (Map.Entry<String, Object> s : map(spec.get("selection")).entrySet()) {
                m.fields.get(s.getKey()).selection = (List) s.getValue();
            }
            // a field an older version names otherwise (stock.picking's wave_id for batch_id) is that field
            for (Map.Entry<String, Object> a : map(spec.get("aliases")).entrySet()) {
                m.fields.put(a.getKey(), m.fields.get((String) a.getValue()));
            }
            models.put(m.name, m);
        }
        // ir.model, ir.model.fields and ir.module.module describe the declared models and modules
        List<String> names = new ArrayList<>(models.keySet());
        names.addAll(aliases.keySet());
        for (String name : names) {
            Model m = models.get(aliases.getOrDefault(name, name));
            int modelId = insert("ir.model", row("model", name, "name", label(name.replace('.', ' '))));
            for (Map.Entry<String, Field> e : m.fields.entrySet()) {
                Field f = e.getValue();
                insert("ir.model.fields", row("name", e.getKey(), "model", name, "model_id", modelId, "ttype", f.type,
                        "relation", f.relation, "field_description", label(e.getKey())));
            }
        }
        for (String module : modules) {
            insert("ir.module.module", row("name", module, "state", "installed", "shortdesc", label(module),
                    "installed_version", version + ".1.0"));
        }
        for (Map.Entry<String, Object> e : declared.entrySet()) {
            Model m = models.get(e.getKey());
            for (Object r : (List<Object>) map(e.getValue()).getOrDefault("records", new ArrayList<>())) {
                Map<String, Object> values = new LinkedHashMap<>(map(r));
                int id = values.containsKey("id") ? toInt(values.remove("id")) : m.nextId;
                Map<String, Object> row = new HashMap<>();
                row.put("id", id);
                m.rows.put(id, row);
                m.nextId = Math.max(m.nextId, id + 1);
                row.put("create_date", now());
                row.put("write_date", now());
                for (Map.Entry<String, Object> v : values.entrySet()) {
                    Field f = m.fields.get(v.getKey());
                    if (f == null && !v.getKey().equals("password")) {
                        throw new IllegalStateException("seed: unknown field " + m.name + "." + v.getKey());
                    }
                    row.put(v.getKey(), f == null ? v.getValue() : seedValue(f, v.getValue()));
                }
            }
            m.nextSeq = m.rows.size() + 1;
        }
    }

    private void addField(Model m, String name, String spec) {
        String[] parts = spec.split(" ");
        Field f = new Field();
        f.name = name;
        f.type = parts[0];
        f.relation = parts.length > 1 ? parts[1] : null;
        f.inverse = parts.length > 2 ? parts[2] : null;
        m.fields.put(name, f);
    }

    /** A seed value: many2one and many2many may name their target by its rec_name instead of id. */
    private Object seedValue(Field f, Object v) {
        if (f.type.equals("many2one") && v instanceof String) {
            return findByName(f.relation, (String) v);
        }
        if (f.type.equals("many2many")) {
            List<Integer> ids = new ArrayList<>();
            for (Object o : (List<Object>) v) {
                ids.add(o instanceof String ? findByName(f.relation, (String) o) : toInt(o));
            }
            return ids;
        }
        return toStore(f, v);
    }

    private Integer findByName(String model, String name) {
        Model m = models.get(model);
        for (Map.Entry<Integer, Map<String, Object>> r : m.rows.entrySet()) {
            if (name.equals(r.getValue().get(m.recName))) return r.getKey();
        }
        throw new IllegalStateException("seed: no " + model + " named " + name);
    }

    private int insert(String model, Map<String, Object> values) {
        Model m = models.get(model);
        int id = m.nextId++;
        values.put("id", id);
        values.put("create_date", now());
        values.put("write_date", now());
        m.rows.put(id, values);
        return id;
    }

    // ----------------------------------------------------------------------------- helpers

    static Map<String, Object> row(Object... kv) {
        Map<String, Object> r = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            r.put((String) kv[i], kv[i + 1]);
        }
        return r;
    }

    static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    static List<Object> list(Object o) {
        if (o instanceof List) return (List<Object>) o;
        if (o instanceof Object[]) return Arrays.asList((Object[]) o);
        return new ArrayList<>();
    }

    static List<String> strings(Object o) {
        List<String> r = new ArrayList<>();
        for (Object x : list(o)) r.add(String.valueOf(x));
        return r;
    }

    /** An id as the app may send it: a number, a numeric string, a [id, name] pair or false. */
    static Integer toInt(Object o) {
        if (o instanceof Number) return ((Number) o).intValue();
        if (o instanceof String && ((String) o).matches("-?\\d+")) return Integer.valueOf((String) o);
        if (o instanceof List && !((List) o).isEmpty()) return toInt(((List) o).get(0));
        if (o instanceof Map) return toInt(((Map) o).get("id"));
        return null;
    }

    static List<Integer> ids(Object o) {
        List<Integer> r = new ArrayList<>();
        if (o instanceof List || o instanceof Object[]) {
            for (Object x : list(o)) {
                Integer i = toInt(x);
                if (i != null) r.add(i);
            }
        } else if (toInt(o) != null) {
            r.add(toInt(o));
        }
        return r;
    }

    static double num(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        if (o instanceof String) {
            try {
                return Double.parseDouble((String) o);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    static boolean truth(Object o) {
        if (o instanceof Boolean) return (Boolean) o;
        if (o instanceof Number) return ((Number) o).doubleValue() != 0;
        if (o instanceof String) return !((String) o).isEmpty() && !o.equals("false") && !o.equals("False");
        if (o instanceof Collection) return !((Collection) o).isEmpty();
        return o != null;
    }

    static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    static String label(String name) {
        String s = name.replace('_', ' ').trim();
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    int major() {
        String v = version.replaceAll("^saas~", "");
        return Integer.parseInt(v.split("\\.")[0]);
    }

    // ----------------------------------------------------------------------------- models

    Model model(String name) {
        String real = aliases.getOrDefault(name, name);
        Model m = models.get(real);
        if (m == null || major() < m.since || major() > m.until) {
            throw new OdooError("builtins.KeyError", "'" + name + "'");
        }
        return m;
    }

    Field field(Model m, String name) {
        Field f = m.fields.get(name);
        if (f == null) {
            throw new OdooError("builtins.ValueError", "Invalid field '" + name + "' on model '" + m.name + "'");
        }
        return f;
    }

    Map<String, Object> rec(Model m, Integer id) {
        Map<String, Object> r = id == null ? null : m.rows.get(id);
        if (r == null) {
            // The message always names user 2, whatever uid holds, while Odoo's MissingError names
            // the user who made the call.
            throw new OdooError("odoo.exceptions.MissingError", "Record does not exist or has been deleted.\n(Record: "
                    + m.name + "(" + id + ",), User: 2)");
        }
        return r;
    }

    Map<String, Object> rec(String model, Integer id) {
        return rec(model(model), id);
    }

    /** A field's value on a record as the store keeps it (computed fields included). */
    Object get(Model m, int id, String name) {
        if (name.equals("id")) return id;
        if (m.fields.containsKey(name)) name = m.fields.get(name).name;
        Map<String, Object> r = rec(m, id);
        Object c = stock.compute(m.name, id, r, name);
        if (c != NONE) return c;
        Field f = m.fields.get(name);
        if (f != null && f.type.equals("one2many")) {
            return search(model(f.relation), list(Collections.singletonList(Arrays.asList(f.inverse, "=", id))), 0, 0, null);
        }
        if (f != null && f.type.equals("many2many") && f.inverse != null) {
            return search(model(f.relation), list(Collections.singletonList(Arrays.asList(f.inverse, "=", id))), 0, 0, null);
        }
        if (f != null && f.type.equals("many2many")) {
            return r.get(name) == null ? new ArrayList<Integer>() : r.get(name);
        }
        return r.get(name);
    }

    Object get(String model, int id, String name) {
        return get(model(model), id, name);
    }

    String displayName(String model, Integer id) {
        Model m = model(model);
        if (id == null || !m.rows.containsKey(id)) return "";
        Object d = stock.displayName(m.name, id);
        if (d != NONE) return (String) d;
        Object v = get(m, id, m.recName);
        return v == null || v instanceof Boolean ? m.name + "," + id : String.valueOf(v);
    }

    /** A value sent by a client, converted to what the store keeps. */
    Object toStore(Field f, Object v) {
        switch (f.type) {
            case "many2one":
                return toInt(v);
            case "integer":
                return v instanceof Boolean || v == null ? null : (int) num(v);
            case "float":
            case "monetary":
                return v instanceof Boolean || v == null ? null : num(v);
            case "boolean":
                return truth(v);
            default:
                return v == null || Boolean.FALSE.equals(v) ? null : v instanceof String ? v : v instanceof Number
                        && num(v) == Math.rint(num(v)) ? String.valueOf((long) num(v)) : String.valueOf(v);
        }
    }

    /** A stored value in the shape Odoo's read answers it. */
    Object toClient(Field f, Object v) {
        switch (f.type) {
            case "many2one":
                Integer id = toInt(v);
                return id == null ? false : Arrays.asList(id, displayName(f.relation, id));
            case "one2many":
            case "many2many":
                return v == null ? new ArrayList<>() : v;
            case "integer":
                return v == null ? 0 : (int) num(v);
            case "float":
            case "monetary":
                return v == null ? 0.0 : num(v);
            case "boolean":
                return truth(v);
            default:
                return v == null ? false : v;
        }
    }

    // ----------------------------------------------------------------------------- read and search

    List<Map<String, Object>> read(String model, List<Integer> ids, List<String> fields) {
        Model m = model(model);
        List<String> names = new ArrayList<>();
        if (fields == null || fields.isEmpty()) {
            names.addAll(m.fields.keySet());
        } else {
            for (String f : fields) {
                if (m.fields.containsKey(f) && !names.contains(f)) names.add(f);
            }
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (Integer id : ids) {
            rec(m, id);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("id", id);
            for (String f : names) {
                r.put(f, f.equals("display_name") ? displayName(m.name, id) : toClient(m.fields.get(f), get(m, id, f)));
            }
            result.add(r);
        }
        return result;
    }

    List<Integer> search(String model, Object domain, int offset, int limit, String order) {
        return search(model(model), list(domain), offset, limit, order);
    }

    List<Integer> search(Model m, List<Object> domain, int offset, int limit, String order) {
        List<Integer> found = new ArrayList<>();
        // Every row is matched, and no active field is consulted; Odoo's search leaves out
        // archived records (active false) unless the context sets active_test to false.
        for (Integer id : new ArrayList<>(m.rows.keySet())) {
            if (match(m, id, domain)) found.add(id);
        }
        sort(m, found, order == null || order.trim().isEmpty() ? m.order : order);
        int from = Math.min(Math.max(offset, 0), found.size());
        int to = limit > 0 ? Math.min(found.size(), from + limit) : found.size();
        return new ArrayList<>(found.subList(from, to));
    }

    private void sort(Model m, List<Integer> ids, String order) {
        Comparator<Integer> cmp = null;
        for (String part : order.split(",")) {
            String[] p = part.trim().split("\\s+");
            if (p[0].isEmpty() || !(p[0].equals("id") || m.fields.containsKey(p[0]))) continue;
            String name = p[0];
            boolean desc = p.length > 1 && p[1].equalsIgnoreCase("desc");
            Field f = m.fields.get(name);
            Comparator<Integer> c = (a, b) -> {
                Object x = sortKey(m, f, a, name), y = sortKey(m, f, b, name);
                if (x == null || y == null) return x == null ? (y == null ? 0 : 1) : -1;
                int r = x instanceof Double && y instanceof Double ? Double.compare((Double) x, (Double) y)
                        : String.valueOf(x).compareToIgnoreCase(String.valueOf(y));
                return desc ? -r : r;
            };
            cmp = cmp == null ? c : cmp.thenComparing(c);
        }
        if (cmp != null) ids.sort(cmp.thenComparing(Comparator.naturalOrder()));
    }

    private Object sortKey(Model m, Field f, int id, String name) {
        Object v = get(m, id, name);
        if (f != null && f.type.equals("many2one")) return v == null ? null : displayName(f.relation, toInt(v));
        if (v instanceof Number) return ((Number) v).doubleValue();
        if (v instanceof Boolean) return (Boolean) v ? 1.0 : 0.0;
        return v;
    }

    // ----------------------------------------------------------------------------- domains

    /** Evaluates a domain in Polish notation (terms joined by an implicit '&'). */
    boolean match(Model m, int id, List<Object> domain) {
        List<Boolean> stack = new ArrayList<>();
        for (int i = domain.size() - 1; i >= 0; i--) {
            Object t = domain.get(i);
            if ("!".equals(t)) {
                stack.add(!pop(stack));
            } else if ("&".equals(t) || "|".equals(t)) {
                boolean a = pop(stack), b = pop(stack);
                stack.add("&".equals(t) ? a && b : a || b);
            } else if (isLeaf(t)) {
                List<Object> leaf = list(t);
                stack.add(leaf.get(0) instanceof String ? leaf(m, id, (String) leaf.get(0), (String) leaf.get(1), leaf.get(2))
                        : num(leaf.get(0)) == num(leaf.get(2)));
            } else if (t instanceof List || t instanceof Object[]) {
                stack.add(match(m, id, list(t)));
            } else {
                throw new OdooError("builtins.ValueError", "Invalid leaf " + t);
            }
        }
        for (Boolean b : stack) {
            if (!b) return false;
        }
        return true;
    }

    private static boolean pop(List<Boolean> stack) {
        return stack.isEmpty() || stack.remove(stack.size() - 1);
    }

    private static boolean isLeaf(Object t) {
        List<Object> l = list(t);
        return l.size() == 3 && l.get(1) instanceof String && !(l.get(0) instanceof List)
                && !"&".equals(l.get(0)) && !"|".equals(l.get(0)) && !"!".equals(l.get(0));
    }

    private boolean leaf(Model m, int id, String path, String op, Object value) {
        int dot = path.indexOf('.');
        String name = dot < 0 ? path : path.substring(0, dot);
        Field f = m.fields.get(name);
        if (name.equals("id")) {
            f = new Field();
            f.name = "id";
            f.type = "many2one";
            f.relation = m.name;
        } else if (f == null) {
            throw new OdooError("builtins.ValueError", "Invalid field " + m.name + "." + name + " in leaf "
                    + GSON.toJson(Arrays.asList(path, op, value)));
        }
        Object v = get(m, id, name);
        if (dot >= 0 && f.relational()) {
            // a path through a relation holds when one of the related records satisfies the rest
            for (Integer target : ids(v)) {
                if (leaf(model(f.relation), target, path.substring(dot + 1), op, value)) return true;
            }
            return false;
        }
        return compare(f, v, op, value);
    }

    private boolean compare(Field f, Object v, String op, Object value) {
        op = op.toLowerCase(Locale.ROOT);
        if (value instanceof Object[]) value = Arrays.asList((Object[]) value);
        if (op.equals("=?")) {
            if (value == null || Boolean.FALSE.equals(value)) return true;
            op = "=";
        }
        if (op.equals("<>")) op = "!=";
        if (value instanceof List && (op.equals("=") || op.equals("!="))) op = op.equals("=") ? "in" : "not in";
        boolean negative = op.equals("!=") || op.startsWith("not ");
        String positive = negative ? (op.equals("!=") ? "=" : op.substring(4)) : op;
        if (f != null && f.relational()) {
            List<Integer> have = ids(v);
            if (op.equals("child_of") || op.equals("parent_of")) {
                Set<Integer> tree = hierarchy(model(f.relation), value, op.equals("child_of"));
                for (Integer i : have) {
                    if (tree.contains(i)) return true;
                }
                return false;
            }
            boolean text = value instanceof String || (value instanceof List && !list(value).isEmpty()
                    && list(value).get(0) instanceof String);
            boolean any = false;
            if (text) {
                // a relation compared with text compares the related records' names
                for (Integer i : have) any |= compare(null, displayName(f.relation, i), positive, value);
            } else if (positive.equals("=") || positive.equals("in")) {
                for (Object o : positive.equals("in") ? list(value) : Collections.singletonList(value)) {
                    any |= o == null || Boolean.FALSE.equals(o) ? have.isEmpty() : have.contains(toInt(o));
                }
            } else {
                for (Integer i : have) any |= compare(null, i, positive, value);
            }
            return negative != any;
        }
        if (f != null && f.type.equals("boolean")) {
            v = truth(v);
            value = value instanceof List ? value : truth(value);
        }
        switch (positive) {
            case "=":
                return negative != same(v, value);
            case "in":
                boolean hit = false;
                for (Object o : list(value)) hit |= same(v, o);
                return negative != hit;
            case "<":
            case ">":
            case "<=":
            case ">=":
                if (v == null || v instanceof Boolean) return false;
                Double x = number(v), y = number(value);
                int c = x != null && y != null ? Double.compare(x, y) : String.valueOf(v).compareTo(String.valueOf(value));
                return op.equals("<") ? c < 0 : op.equals(">") ? c > 0 : op.equals("<=") ? c <= 0 : c >= 0;
            case "like":
            case "ilike":
            case "=like":
            case "=ilike":
                boolean ci = positive.contains("ilike");
                String pattern = value == null || Boolean.FALSE.equals(value) ? "" : String.valueOf(value);
                String s = v == null || v instanceof Boolean ? "" : String.valueOf(v);
                if (ci) {
                    pattern = pattern.toLowerCase(Locale.ROOT);
                    s = s.toLowerCase(Locale.ROOT);
                }
                boolean r = positive.startsWith("=")
                        ? s.matches(("\\Q" + pattern + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"))
                        : s.contains(pattern);
                return negative != r;
            default:
                throw new OdooError("builtins.ValueError", "Invalid operator '" + op + "'");
        }
    }

    private static Double number(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        if (o instanceof String && ((String) o).matches("-?\\d+(\\.\\d+)?")) return Double.valueOf((String) o);
        return null;
    }

    private static boolean same(Object a, Object b) {
        boolean aEmpty = a == null || Boolean.FALSE.equals(a), bEmpty = b == null || Boolean.FALSE.equals(b);
        if (aEmpty || bEmpty) return aEmpty && bEmpty;
        if (a instanceof Number || b instanceof Number) {
            Double x = number(a), y = number(b);
            return x != null && x.equals(y);
        }
        return String.valueOf(a).equals(String.valueOf(b));
    }

    /** The records under (child_of) or above (parent_of) the given ones, themselves included. */
    private Set<Integer> hierarchy(Model m, Object value, boolean down) {
        Set<Integer> start = new LinkedHashSet<>();
        if (value instanceof String) {
            start.addAll(nameSearchIds(m, (String) value, "ilike"));
        } else {
            start.addAll(ids(value));
        }
        Set<Integer> result = new LinkedHashSet<>(start);
        boolean grew = true;
        while (grew) {
            grew = false;
            for (Integer id : m.rows.keySet()) {
                Integer parent = toInt(m.rows.get(id).get(m.parent));
                if (down && parent != null && result.contains(parent) && result.add(id)) grew = true;
                if (!down && result.contains(id) && parent != null && result.add(parent)) grew = true;
            }
        }
        return result;
    }

    List<Integer> nameSearchIds(Model m, String name, String op) {
        List<Integer> r = new ArrayList<>();
        for (Integer id : m.rows.keySet()) {
            boolean hit = compare(null, displayName(m.name, id), op, name);
            for (String extra : new String[]{"default_code", "barcode", "complete_name"}) {
                if (!hit && m.fields.containsKey(extra) && get(m, id, extra) instanceof String) {
                    hit = extra.equals("barcode") ? name.equals(get(m, id, extra)) : compare(null, get(m, id, extra), op, name);
                }
            }
            // the additional barcodes' module finds a product by any of them as by its barcode
            if (!hit && m.fields.containsKey("barcode_ids")) hit = compare(m.fields.get("barcode_ids"), get(m, id, "barcode_ids"), "=", name);
            if (hit) r.add(id);
        }
        return r;
    }

    List<List<Object>> nameSearch(String model, String name, Object domain, String operator, int limit) {
        Model m = model(model);
        List<Integer> allowed = search(m, list(domain), 0, 0, null);
        List<Integer> hits = name == null || name.isEmpty() ? allowed : nameSearchIds(m, name, operator == null ? "ilike" : operator);
        List<List<Object>> r = new ArrayList<>();
        for (Integer id : allowed) {
            if (hits.contains(id) && (limit <= 0 || r.size() < limit)) r.add(Arrays.asList(id, displayName(model, id)));
        }
        return r;
    }

    // ----------------------------------------------------------------------------- writing

    int create(String model, Map<String, Object> values, Map<String, Object> context) {
        Model m = model(model);
        Map<String, Object> vals = new LinkedHashMap<>(defaults(m, context, null, values));
        vals.putAll(values);
        Object replaced = stock.beforeCreate(m.name, vals, context);
        if (replaced != null) return (Integer) replaced;
        // the kinds of action (ir.actions.*) number their records on one sequence, the server's ir_act ids
        for (Model a : models.values()) if (m.name.startsWith("ir.actions.") && a.name.startsWith("ir.actions.")) m.nextId = Math.max(m.nextId, a.nextId);
        int id = m.nextId++;
        Map<String, Object> row = new HashMap<>();
        row.put("id", id);
        row.put("create_date", now());
        m.rows.put(id, row);
        write(m, Collections.singletonList(id), vals, true);
        stock.afterCreate(m.name, id, context);
        return id;
    }

    /** Defaults of a model: its seeded defaults, the context's default_<field> keys, its sequence. */
    Map<String, Object> defaults(Model m, Map<String, Object> context, Collection<String> only, Map<String, Object> given) {
        Map<String, Object> r = new LinkedHashMap<>(m.defaults);
        for (Map.Entry<String, Object> c : map(context).entrySet()) {
            if (c.getKey().startsWith("default_") && m.fields.containsKey(c.getKey().substring(8))) {
                r.put(c.getKey().substring(8), c.getValue());
            }
        }
        stock.defaults(m.name, r, map(given));
        String next = m.prefix + String.format(Locale.ROOT, "%0" + m.padding + "d", m.nextSeq);
        if (m.prefix != null && !r.containsKey("name") && !truth(map(given).get("name"))
                && (only == null || only.contains("name"))) {
            r.put("name", next);
            if (only == null) m.nextSeq++;
        }
        // a record created under the name default_get or onchange gave uses that name up
        if (only == null && next.equals(map(given).get("name"))) m.nextSeq++;
        if (only != null) r.keySet().retainAll(only);
        return r;
    }

    void write(String model, List<Integer> ids, Map<String, Object> values) {
        write(model(model), ids, values, false);
    }

    private void write(Model m, List<Integer> ids, Map<String, Object> values, boolean creating) {
        for (Integer id : ids) rec(m, id);
        Map<String, Object> vals = new LinkedHashMap<>(values);
        vals.remove("id");
        for (String name : new ArrayList<>(vals.keySet())) {
            field(m, name);
        }
        stock.beforeWrite(m.name, ids, vals);
        for (Integer id : ids) {
            Map<String, Object> row = m.rows.get(id);
            // the record's own fields first, then its x2many lines, which may read them
            List<Map.Entry<String, Object>> entries = new ArrayList<>(vals.entrySet());
            entries.sort(Comparator.comparing(e -> m.fields.get(e.getKey()).x2many()));
            for (Map.Entry<String, Object> e : entries) {
                Field f = m.fields.get(e.getKey());
                if (f.x2many()) {
                    commands(m, id, f, e.getValue());
                } else if (!f.name.equals("display_name")) {
                    row.put(f.name, toStore(f, e.getValue()));
                }
            }
            row.put("write_date", now());
        }
        if (!creating) stock.afterWrite(m.name, ids, vals);
    }

    /** Applies x2many commands: (0, _, vals) create, (1, id, vals) update, (2, id) delete,
     * (3, id) unlink, (4, id) link, (5) clear, (6, _, ids) replace; a plain id list replaces. */
    private void commands(Model m, int id, Field f, Object value) {
        List<Object> cmds = Boolean.FALSE.equals(value) ? Collections.singletonList(Collections.singletonList(5)) : list(value);
        if (!cmds.isEmpty() && !(cmds.get(0) instanceof List || cmds.get(0) instanceof Object[])) {
            cmds = Collections.singletonList(Arrays.asList(6, 0, cmds));
        }
        Model target = model(f.relation);
        for (Object c : cmds) {
            List<Object> cmd = list(c);
            int code = toInt(cmd.get(0));
            Integer arg = cmd.size() > 1 ? toInt(cmd.get(1)) : null;
            Object third = cmd.size() > 2 ? cmd.get(2) : null;
            List<Integer> current = ids(get(m, id, f.name));
            switch (code) {
                case 0:
                    Map<String, Object> vals = new LinkedHashMap<>(map(third));
                    if (f.type.equals("one2many")) vals.put(f.inverse, id);
                    int child = create(target.name, vals, null);
                    if (f.type.equals("many2many")) link(m, id, f, add(current, child));
                    break;
                case 1:
                    write(target.name, Collections.singletonList(arg), map(third));
                    break;
                case 2:
                    unlink(target.name, Collections.singletonList(arg));
                    break;
                case 3:
                    current.remove(arg);
                    link(m, id, f, current);
                    break;
                case 4:
                    link(m, id, f, add(current, arg));
                    break;
                case 5:
                    link(m, id, f, new ArrayList<>());
                    break;
                case 6:
                    link(m, id, f, ids(third));
                    break;
                default:
                    throw new OdooError("builtins.ValueError", "Invalid x2many command " + c);
            }
        }
    }

    private static List<Integer> add(List<Integer> ids, Integer id) {
        if (!ids.contains(id)) ids.add(id);
        return ids;
    }

    /** Sets which records an x2many field holds. */
    private void link(Model m, int id, Field f, List<Integer> wanted) {
        Model target = model(f.relation);
        if (f.type.equals("one2many") || f.inverse != null) {
            boolean one = f.type.equals("one2many");
            for (Integer t : target.rows.keySet()) {
                Map<String, Object> row = target.rows.get(t);
                if (one) {
                    boolean mine = Integer.valueOf(id).equals(toInt(row.get(f.inverse)));
                    if (wanted.contains(t) && !mine) row.put(f.inverse, id);
                    if (!wanted.contains(t) && mine) row.put(f.inverse, null);
                } else {
                    List<Integer> other = ids(row.get(f.inverse));
                    if (wanted.contains(t) && !other.contains(id)) other.add(id);
                    if (!wanted.contains(t)) other.remove(Integer.valueOf(id));
                    row.put(f.inverse, other);
                }
            }
        } else {
            m.rows.get(id).put(f.name, new ArrayList<>(new LinkedHashSet<>(wanted)));
        }
    }

    void unlink(String model, List<Integer> ids) {
        Model m = model(model);
        for (Integer id : ids) rec(m, id);
        stock.beforeUnlink(m.name, ids);
        // Only the listed rows are dropped; Odoo also applies each many2one's ondelete rule
        // (cascade, set null or restrict) to records that point at them, while here rows in other
        // models keep the deleted ids.
        for (Integer id : ids) m.rows.remove(id);
    }

    int copy(String model, int id, Map<String, Object> overrides) {
        Model m = model(model);
        Map<String, Object> vals = new LinkedHashMap<>();
        for (Field f : m.fields.values()) {
            Object v = rec(m, id).get(f.name);
            if (f.x2many() || f.name.equals("display_name") || f.name.endsWith("_date") || v == null) continue;
            vals.put(f.name, v instanceof List ? new ArrayList<>((List) v) : v);
        }
        vals.remove("state");
        if (m.prefix != null) {
            vals.remove("name");
        } else if (vals.get("name") instanceof String) {
            vals.put("name", vals.get("name") + " (copy)");
        }
        vals.putAll(map(overrides));
        int copy = create(model, vals, null);
        stock.afterCopy(m.name, id, copy);
        return copy;
    }

    // ----------------------------------------------------------------------------- describing

    Map<String, Object> fieldsGet(String model, Collection<String> only) {
        Model m = model(model);
        Map<String, Object> r = new LinkedHashMap<>();
        for (Map.Entry<String, Field> e : m.fields.entrySet()) {
            Field f = e.getValue();
            if (only != null && !only.isEmpty() && !only.contains(e.getKey())) continue;
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("type", f.type);
            // The label comes from the field name with a trailing _id or _ids cut off, not from
            // the field's declared string, and required is always false, whereas Odoo reports each
            // field's own string and required flag.
            d.put("string", label(f.name.replaceAll("_ids?$", "")));
            d.put("readonly", f.name.equals("display_name") || f.name.endsWith("_date") && !f.name.startsWith("date"));
            d.put("required", false);
            d.put("searchable", true);
            d.put("sortable", !f.x2many());
            if (f.relation != null) d.put("relation", f.relation);
            if (f.inverse != null && f.type.equals("one2many")) d.put("relation_field", f.inverse);
            if (f.selection != null) d.put("selection", f.selection);
            r.put(e.getKey(), d);
        }
        return r;
    }

    /** Odoo's read_group with one level of grouping (the first groupby field). */
    List<Map<String, Object>> readGroup(String model, Object domain, List<String> fields, List<String> groupby) {
        Model m = model(model);
        // A granularity such as date:month is cut off and rows are grouped by the raw stored
        // value, whereas Odoo buckets date fields by month when no granularity is given, or by the
        // one named.
        String by = groupby.isEmpty() ? null : groupby.get(0).split(":")[0];
        Field g = by == null ? null : field(m, by);
        Map<Object, List<Integer>> groups = new LinkedHashMap<>();
        for (Integer id : search(m, list(domain), 0, 0, by)) {
            Object key = g == null ? null : get(m, id, by);
            if (key instanceof List) key = ((List) key).isEmpty() ? null : ((List) key).get(0);
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(id);
        }
        List<Map<String, Object>> r = new ArrayList<>();
        for (Map.Entry<Object, List<Integer>> e : groups.entrySet()) {
            Map<String, Object> group = new LinkedHashMap<>();
            if (g != null) {
                group.put(by, g.type.equals("many2one") || g.x2many()
                        ? (e.getKey() == null ? false : Arrays.asList(e.getKey(), displayName(g.relation, toInt(e.getKey()))))
                        : toClient(g, e.getKey()));
            }
            group.put(by == null ? "__count" : by + "_count", e.getValue().size());
            for (String spec : fields) {
                // Any aggregate after the colon, such as qty:avg, is ignored and numeric fields
                // are always summed, whereas Odoo applies the named function or the field's own
                // group operator.
                String name = spec.split(":")[0];
                Field f = m.fields.get(name);
                if (f == null || !(f.type.equals("float") || f.type.equals("integer") || f.type.equals("monetary"))) continue;
                double sum = 0;
                for (Integer id : e.getValue()) sum += num(get(m, id, name));
                group.put(name, f.type.equals("integer") ? (Object) (int) sum : (Object) sum);
            }
            List<Object> d = new ArrayList<>(list(domain));
            if (g != null) d.add(Arrays.asList(by, "=", e.getKey() == null ? false : e.getKey()));
            group.put("__domain", d);
            r.add(group);
        }
        return r;
    }
}
