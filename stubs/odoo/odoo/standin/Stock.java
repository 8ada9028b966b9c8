/*
 * Stand-in for the warehouse, manufacturing, sales and inventory logic of an Odoo server, used
 * only by OdooServer: computed fields, record hooks and the workflow methods the app calls
 * (confirm, reserve, validate with its immediate-transfer and backorder wizards, put in pack,
 * batch and manufacturing completion, inventory counts), all acting on the records in Store.
 */
package odoo.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static odoo.standin.Store.NONE;
import static odoo.standin.Store.OdooError;
import static odoo.standin.Store.ids;
import static odoo.standin.Store.list;
import static odoo.standin.Store.map;
import static odoo.standin.Store.now;
import static odoo.standin.Store.num;
import static odoo.standin.Store.row;
import static odoo.standin.Store.toInt;
import static odoo.standin.Store.truth;

final class Stock {

    private final Store s;

    Stock(Store store) {
        s = store;
    }

    // ----------------------------------------------------------------------------- small helpers

    private Map<String, Object> r(String model, Integer id) {
        return s.rec(model, id);
    }

    private Integer m2o(String model, Integer id, String field) {
        return toInt(s.get(model, id, field));
    }

    private double d(String model, Integer id, String field) {
        return num(s.get(model, id, field));
    }

    private String str(String model, Integer id, String field) {
        Object v = s.get(model, id, field);
        return v == null ? "" : String.valueOf(v);
    }

    private List<Integer> find(String model, Object... leaves) {
        List<Object> domain = new ArrayList<>();
        for (int i = 0; i < leaves.length; i += 3) domain.add(Arrays.asList(leaves[i], leaves[i + 1], leaves[i + 2]));
        return s.search(s.model(model), domain, 0, 0, null);
    }

    private void set(String model, Integer id, Object... kv) {
        Map<String, Object> row = r(model, id);
        for (int i = 0; i < kv.length; i += 2) row.put((String) kv[i], kv[i + 1]);
        row.put("write_date", now());
    }

    private static Map<String, Object> ctx(Map<String, Object> base, Object... kv) {
        Map<String, Object> c = new HashMap<>(map(base));
        for (int i = 0; i < kv.length; i += 2) c.put((String) kv[i], kv[i + 1]);
        return c;
    }

    private boolean internal(Integer location) {
        if (location == null) return false;
        String usage = str("stock.location", location, "usage");
        return usage.equals("internal") || usage.equals("transit");
    }

    private boolean storable(Integer product) {
        return product != null && str("product.product", product, "type").equals("product");
    }

    /** Ids named by x2many commands ([[4, id]], [[6, 0, ids]]) or a plain id list. */
    private static List<Integer> commandIds(Object value) {
        List<Integer> r = new ArrayList<>();
        for (Object o : list(value)) {
            List<Object> cmd = list(o);
            if (cmd.isEmpty()) {
                if (toInt(o) != null) r.add(toInt(o));
            } else if (toInt(cmd.get(0)) == 6 && cmd.size() > 2) {
                r.addAll(ids(cmd.get(2)));
            } else if (toInt(cmd.get(0)) == 4 && cmd.size() > 1) {
                r.add(toInt(cmd.get(1)));
            }
        }
        return r;
    }

    // ----------------------------------------------------------------------------- computed fields

    Object displayName(String model, int id) {
        switch (model) {
            case "stock.location":
                return s.get(model, id, "complete_name");
            case "product.product":
            case "product.template":
                String code = str(model, id, "default_code");
                return (code.isEmpty() ? "" : "[" + code + "] ") + str(model, id, "name");
            case "stock.picking.type":
                Integer wh = m2o(model, id, "warehouse_id");
                return (wh == null ? "" : str("stock.warehouse", wh, "name") + ": ") + str(model, id, "name");
            case "res.partner":
                Integer parent = m2o(model, id, "parent_id");
                return (parent == null ? "" : str(model, parent, "name") + ", ") + str(model, id, "name");
            default:
                return NONE;
        }
    }

    Object compute(String model, int id, Map<String, Object> row, String field) {
        switch (model + "/" + field) {
            case "stock.location/complete_name":
                Integer parent = toInt(row.get("location_id"));
                return parent != null && !"view".equals(row.get("usage"))
                        ? s.get(model, parent, "complete_name") + "/" + row.get("name") : row.get("name");
            case "product.product/virtual_available":
                // on hand, plus the moves still to come into the stock, less those still to leave it
                double forecast = d(model, id, "qty_available");
                for (Integer mv : find("stock.move", "product_id", "=", id,
                        "state", "in", Arrays.asList("waiting", "confirmed", "assigned", "partially_available"))) {
                    boolean in = internal(m2o("stock.move", mv, "location_dest_id")), out = internal(m2o("stock.move", mv, "location_id"));
                    if (in != out) forecast += in ? d("stock.move", mv, "product_uom_qty") : -d("stock.move", mv, "product_uom_qty");
                }
                return forecast;
            case "product.product/qty_available":
            case "stock.production.lot/product_qty":
                double qty = 0;
                String key = model.equals("product.product") ? "product_id" : "lot_id";
                for (Integer q : find("stock.quant", key, "=", id)) {
                    if (internal(m2o("stock.quant", q, "location_id"))) {
                        qty += d("stock.quant", q, "quantity");
                    }
                }
                return qty;
            case "product.template/qty_available":
                double total = 0;
                for (Integer p : find("product.product", "product_tmpl_id", "=", id)) total += d("product.product", p, "qty_available");
                return total;
            case "stock.picking.type/count_picking_ready":
                return find("stock.picking", "picking_type_id", "=", id, "state", "=", "assigned").size();
            case "stock.picking.type/count_picking_waiting":
                return find("stock.picking", "picking_type_id", "=", id, "state", "in", Arrays.asList("confirmed", "waiting")).size();
            case "stock.picking.type/count_picking_draft":
                return find("stock.picking", "picking_type_id", "=", id, "state", "=", "draft").size();
            case "stock.picking/picking_type_code":
                Integer type = toInt(row.get("picking_type_id"));
                return type == null ? null : s.get("stock.picking.type", type, "code");
            case "ir.actions.act_window/views":
                // a view of each mode, the server's default one (no view id)
                List<Object> views = new ArrayList<>();
                for (String mode : String.valueOf(row.get("view_mode")).split(",")) views.add(Arrays.asList(false, mode.trim()));
                return views;
            case "stock.picking/partner_category_ids":
                // the tags of the picking's partner
                Integer tagged = toInt(row.get("partner_id"));
                return tagged == null ? new ArrayList<Integer>() : s.get("res.partner", tagged, "category_id");
            case "stock.picking/min_date":
                // Odoo 10's name of the scheduled date
                return row.get("scheduled_date");
            case "product.packaging/product_tmpl_id":
                // Odoo 10 ties a packaging to the product's template, later versions to the variant
                Integer variant = toInt(row.get("product_id"));
                return row.get(field) != null || variant == null ? row.get(field) : s.get("product.product", variant, field);
            case "stock.picking/product_id":
                List<Integer> pickingMoves = find("stock.move", "picking_id", "=", id);
                return pickingMoves.isEmpty() ? null : s.get("stock.move", pickingMoves.get(0), "product_id");
            case "stock.package_level/is_done":
                // a package made by put in pack holds only processed lines
                List<Integer> packed = find("stock.move.line", "package_level_id", "=", id);
                return !packed.isEmpty() && packed.stream().allMatch(l -> d("stock.move.line", l, "qty_done") > 0);
            case "stock.picking/quality_check_todo":
                return !checksToDo(Collections.singletonList(id)).isEmpty();
            case "stock.picking/show_validate":
                return !Arrays.asList("draft", "cancel", "done").contains(row.get("state"));
            case "stock.picking/show_check_availability":
                return Arrays.asList("confirmed", "waiting").contains(row.get("state"));
            case "stock.picking/move_line_exist":
                return !find("stock.move.line", "picking_id", "=", id).isEmpty();
            case "stock.move/quantity_done":
            case "stock.move/reserved_availability":
                double sum = 0;
                for (Integer l : find("stock.move.line", "move_id", "=", id)) {
                    sum += d("stock.move.line", l, field.equals("quantity_done") ? "qty_done" : "product_uom_qty");
                }
                return sum;
            case "stock.move/show_reserved_availability":
                Integer moveType = toInt(row.get("picking_type_id"));
                return moveType != null && truth(s.get("stock.picking.type", moveType, "show_reserved"));
            case "stock.move/product_qty":
                // The demand is returned in the move's own unit as it stands, unlike Odoo, where
                // product_qty converts it into the product's unit of measure; a move of 2 dozen
                // gives 2 here but 24 in Odoo when the product is counted in units.
                return num(row.get("product_uom_qty"));
            case "stock.move/reference":
                Integer picking = toInt(row.get("picking_id"));
                Integer production = toInt(row.get("raw_material_production_id"));
                if (production == null) production = toInt(row.get("production_id"));
                return picking != null ? s.get("stock.picking", picking, "name")
                        : production != null ? s.get("mrp.production", production, "name") : row.get("name");
            case "stock.move.line/reference":
                Integer lineMove = toInt(row.get("move_id"));
                return lineMove == null ? null : s.get("stock.move", lineMove, "reference");
            case "stock.move.line/remaining_qty":
                // what is still to do of an Odoo 10 pack operation
                return num(row.get("product_uom_qty")) - num(row.get("qty_done"));
            case "stock.move.line/reserved_uom_qty":
            case "stock.move.line/reserved_qty":
            case "stock.move.line/product_qty":
                // These quantities are copied from product_uom_qty without any unit conversion,
                // whereas Odoo expresses a line's product_qty in the product's unit of measure.
                return num(row.get("product_uom_qty"));
            case "stock.move.line/state":
                Integer move = toInt(row.get("move_id"));
                return move == null ? "draft" : s.get("stock.move", move, "state");
            case "stock.move.line/is_inventory":
                Integer inventoryMove = toInt(row.get("move_id"));
                return inventoryMove != null && truth(s.get("stock.move", inventoryMove, "is_inventory"));
            case "stock.move.line/picking_type_id":
                Integer p = toInt(row.get("picking_id"));
                return p == null ? null : s.get("stock.picking", p, "picking_type_id");
            case "stock.move.line/tracking":
            case "stock.quant/tracking":
            case "stock.move/has_tracking":
                Integer product = toInt(row.get("product_id"));
                return product == null ? null : s.get("product.product", product, "tracking");
            case "stock.quant/available_quantity":
                return num(row.get("quantity")) - num(row.get("reserved_quantity"));
            case "stock.quant/inventory_diff_quantity":
                return truth(row.get("inventory_quantity_set")) ? num(row.get("inventory_quantity")) - num(row.get("quantity")) : 0.0;
            case "stock.quant/product_uom_id":
                return s.get("product.product", toInt(row.get("product_id")), "uom_id");
            case "stock.picking.batch/move_line_ids":
            case "stock.picking.batch/move_ids":
                return find(field.equals("move_ids") ? "stock.move" : "stock.move.line", "picking_id.batch_id", "=", id);
            case "sale.order/amount_total":
            case "sale.order/amount_untaxed":
            case "sale.order/amount_tax":
            case "purchase.order/amount_total":
            case "purchase.order/amount_untaxed":
            case "purchase.order/amount_tax":
                double amount = 0;
                String line = model.equals("sale.order") ? "sale.order.line" : "purchase.order.line";
                String part = field.equals("amount_total") ? "price_total" : field.equals("amount_tax") ? "price_tax" : "price_subtotal";
                for (Integer l : find(line, "order_id", "=", id)) amount += d(line, l, part);
                return amount;
            case "product.product/sale_ok":
            case "product.product/purchase_ok":
                Object own = row.get(field);
                return own != null ? own : !Boolean.FALSE.equals(s.get("product.template", toInt(row.get("product_tmpl_id")), field));
            case "sale.order/currency_id":
            case "purchase.order/currency_id":
            case "product.product/currency_id":
                // The order's currency is always the company's, and company 1 when none is set; in
                // Odoo a sale order's currency follows its pricelist.
                return s.get("res.company", toInt(row.get("company_id")) == null ? 1 : toInt(row.get("company_id")), "currency_id");
            // The units are fixed here, while Odoo gives lb, or cubic feet for volume, when the
            // setting for imperial units is turned on.
            case "product.product/weight_uom_name":
                return "kg";
            case "product.product/volume_uom_name":
                return "m³";
            case "sale.order.line/price_subtotal":
            case "purchase.order.line/price_subtotal":
                return num(row.get(model.startsWith("sale") ? "product_uom_qty" : "product_qty")) * num(row.get("price_unit"))
                        * (1 - num(row.get("discount")) / 100);
            case "sale.order.line/price_tax":
            case "purchase.order.line/price_tax":
                return d(model, id, "price_subtotal") * taxRate(ids(s.get(model, id, model.startsWith("sale") ? "tax_id" : "taxes_id")));
            case "sale.order.line/price_total":
            case "purchase.order.line/price_total":
                return d(model, id, "price_subtotal") + d(model, id, "price_tax");
            case "mrp.production/reservation_state":
                boolean all = true;
                for (Integer m : find("stock.move", "raw_material_production_id", "=", id)) {
                    all &= "assigned".equals(s.get("stock.move", m, "state"));
                }
                return all ? "assigned" : "confirmed";
            case "mrp.production/reserve_visible":
                boolean waiting = false;
                for (Integer m : find("stock.move", "raw_material_production_id", "=", id)) {
                    waiting |= Arrays.asList("confirmed", "partially_available").contains(s.get("stock.move", m, "state"));
                }
                return waiting && Arrays.asList("confirmed", "progress", "to_close").contains(row.get("state"));
            case "mrp.production/availability":
                // Odoo 11/12's components availability
                List<Integer> raw = find("stock.move", "raw_material_production_id", "=", id);
                if (raw.isEmpty()) return "none";
                boolean assigned = true, some = false;
                for (Integer m : raw) {
                    String state = str("stock.move", m, "state");
                    assigned &= Arrays.asList("assigned", "done", "cancel").contains(state);
                    some |= Arrays.asList("assigned", "partially_available").contains(state);
                }
                return assigned ? "assigned" : some ? "partially_available" : "waiting";
            case "mrp.production/check_to_done":
                // Odoo 11/12: all is produced and the work orders are finished
                double made = 0;
                List<Integer> finished = find("stock.move", "production_id", "=", id, "product_id", "=", toInt(row.get("product_id")), "state", "!=", "cancel");
                for (Integer m : finished) made += d("stock.move", m, "quantity_done");
                return truth(row.get("is_locked")) && !finished.isEmpty() && made >= num(row.get("product_qty"))
                        && !Arrays.asList("done", "cancel").contains(row.get("state"))
                        && find("mrp.workorder", "production_id", "=", id, "state", "not in", Arrays.asList("done", "cancel")).isEmpty();
            case "mrp.production/consumed_less_than_planned":
                for (Integer m : find("stock.move", "raw_material_production_id", "=", id)) {
                    if (d("stock.move", m, "quantity_done") < d("stock.move", m, "product_uom_qty")) return true;
                }
                return false;
            case "mrp.production/product_tracking":
                return str("product.product", toInt(row.get("product_id")), "tracking");
            case "mrp.production/qty_produced":
                double produced = 0;
                for (Integer m : find("stock.move", "production_id", "=", id, "state", "=", "done")) produced += d("stock.move", m, "product_uom_qty");
                return produced;
            case "mrp.production/workorder_count":
                return find("mrp.workorder", "production_id", "=", id).size();
            case "mrp.production/workorder_done_count":
                return find("mrp.workorder", "production_id", "=", id, "state", "=", "done").size();
            case "mrp.workorder/product_id":
            case "mrp.workorder/product_uom_id":
            case "mrp.workorder/qty_production":
            case "mrp.workorder/production_state":
            case "mrp.workorder/production_availability":
                String of = field.equals("qty_production") ? "product_qty" : field.startsWith("production_")
                        ? (field.equals("production_state") ? "state" : "reservation_state") : field;
                return s.get("mrp.production", toInt(row.get("production_id")), of);
            case "mrp.workorder/product_tracking":
                return s.get("mrp.production", toInt(row.get("production_id")), "product_tracking");
            case "mrp.workorder/is_user_working":
                return !find("mrp.workcenter.productivity", "workorder_id", "=", id, "user_id", "=", s.uid, "date_end", "=", false).isEmpty();
            case "mrp.workorder/duration":
                double minutes = 0;
                for (Integer t : find("mrp.workcenter.productivity", "workorder_id", "=", id)) minutes += d("mrp.workcenter.productivity", t, "duration");
                return minutes;
            default:
                return NONE;
        }
    }

    // ----------------------------------------------------------------------------- record hooks

    /** Defaults that follow from others: a replenishment takes its product's template and unit, or its template's product. */
    void defaults(String model, Map<String, Object> defaults, Map<String, Object> given) {
        if (!model.equals("product.replenish")) return;
        Integer product = toInt(given.containsKey("product_id") ? given.get("product_id") : defaults.get("product_id"));
        Integer template = toInt(given.containsKey("product_tmpl_id") ? given.get("product_tmpl_id") : defaults.get("product_tmpl_id"));
        if (product == null && template != null) {
            List<Integer> variants = find("product.product", "product_tmpl_id", "=", template);
            product = variants.isEmpty() ? null : variants.get(0);
            if (product != null) defaults.put("product_id", product);
        }
        if (product == null) return;
        Integer uom = m2o("product.product", product, "uom_id");
        defaults.putIfAbsent("product_tmpl_id", m2o("product.product", product, "product_tmpl_id"));
        defaults.putIfAbsent("product_uom_id", uom);
        defaults.putIfAbsent("product_uom_category_id", uom == null ? null : s.get("uom.uom", uom, "category_id"));
        defaults.putIfAbsent("date_planned", now());
    }

    /** Returns an existing record's id when the create becomes an update (quants in inventory mode). */
    Integer beforeCreate(String model, Map<String, Object> vals, Map<String, Object> context) {
        switch (model) {
            case "stock.picking":
                if (!truth(vals.get("scheduled_date"))) vals.put("scheduled_date", now());
                Integer type = toInt(vals.get("picking_type_id"));
                if (type != null) {
                    if (vals.get("location_id") == null) vals.put("location_id", s.get("stock.picking.type", type, "default_location_src_id"));
                    if (vals.get("location_dest_id") == null) vals.put("location_dest_id", s.get("stock.picking.type", type, "default_location_dest_id"));
                    if (!truth(vals.get("name"))) vals.put("name", nextPickingName(type));
                }
                break;
            case "stock.move":
                Integer picking = toInt(vals.get("picking_id"));
                if (picking != null) {
                    for (String f : new String[]{"location_id", "location_dest_id", "picking_type_id", "company_id"}) {
                        if (vals.get(f) == null) vals.put(f, s.get("stock.picking", picking, f));
                    }
                    if (vals.get("state") == null) vals.put("state", "draft".equals(s.get("stock.picking", picking, "state")) ? "draft" : "confirmed");
                }
                Integer product = toInt(vals.get("product_id"));
                if (product != null) {
                    if (vals.get("product_uom") == null) vals.put("product_uom", s.get("product.product", product, "uom_id"));
                    if (!truth(vals.get("name"))) vals.put("name", s.displayName("product.product", product));
                }
                break;
            case "stock.quant":
                if (truth(map(context).get("inventory_mode")) || vals.containsKey("inventory_quantity")) {
                    List<Integer> same = quants(toInt(vals.get("product_id")), toInt(vals.get("location_id")),
                            toInt(vals.get("lot_id")), toInt(vals.get("package_id")));
                    double counted = num(vals.get("inventory_quantity"));
                    if (!same.isEmpty()) {
                        counting(same.get(0));
                        set("stock.quant", same.get(0), "inventory_quantity", counted, "inventory_quantity_set", true);
                        return same.get(0);
                    }
                    vals.put("quantity", 0.0);
                    vals.put("inventory_quantity", counted);
                    vals.put("inventory_quantity_set", true);
                }
                break;
            case "stock.inventory.line":
                // a line counted by hand holds in theory what the quants hold there
                if (!vals.containsKey("theoretical_qty")) {
                    double held = 0;
                    for (Integer q : quants(toInt(vals.get("product_id")), toInt(vals.get("location_id")), toInt(vals.get("prod_lot_id")),
                            toInt(vals.get("package_id")))) held += d("stock.quant", q, "quantity");
                    vals.put("theoretical_qty", held);
                }
                break;
            case "mail.message":
                if (vals.get("date") == null) vals.put("date", now());
                break;
            case "crm.claim":
                // the claim's sequence gives it its code; its date is when it was made
                if (!truth(vals.get("code"))) vals.put("code", String.format("RMA/%05d", s.model("crm.claim").nextId));
                if (vals.get("date") == null) vals.put("date", now());
                break;
            default:
        }
        return null;
    }

    private String nextPickingName(Integer type) {
        Integer wh = m2o("stock.picking.type", type, "warehouse_id");
        // Odoo numbers a new picking from its operation type's sequence; here the number is one
        // more than the highest already used with the same prefix. With WH/OUT/00003 and
        // WH/OUT/00007 present, the next picking is WH/OUT/00008, and deleting 00007 lets that
        // number come back.
        String prefix = (wh == null ? "" : str("stock.warehouse", wh, "code") + "/") + str("stock.picking.type", type, "sequence_code") + "/";
        int n = 1;
        for (Integer p : s.model("stock.picking").rows.keySet()) {
            String name = str("stock.picking", p, "name");
            if (name.startsWith(prefix) && name.substring(prefix.length()).matches("\\d+")) {
                n = Math.max(n, Integer.parseInt(name.substring(prefix.length())) + 1);
            }
        }
        return prefix + String.format("%05d", n);
    }

    void afterCreate(String model, int id, Map<String, Object> context) {
        if (model.equals("handling.unit.transfer")) {
            // the handling unit, a location, moves with all it holds into the destination
            set("stock.location", m2o(model, id, "handling_unit_location_id"), "location_id", m2o(model, id, "dest_location_id"));
            return;
        }
        if (!model.equals("stock.move.line")) return;
        Map<String, Object> line = r(model, id);
        Integer move = toInt(line.get("move_id"));
        Integer picking = toInt(line.get("picking_id"));
        Integer product = toInt(line.get("product_id"));
        if (move == null && picking != null && product != null) {
            // a line added to a picking without a move joins the picking's move for its product
            List<Integer> moves = find("stock.move", "picking_id", "=", picking, "product_id", "=", product);
            move = moves.isEmpty() ? s.create("stock.move", row("picking_id", picking, "product_id", product,
                    "product_uom_qty", line.get("qty_done"), "state", "assigned"), null) : moves.get(0);
            line.put("move_id", move);
        }
        if (move != null) {
            for (String f : new String[]{"picking_id", "product_id", "location_id", "location_dest_id", "company_id"}) {
                if (line.get(f) == null) line.put(f, r("stock.move", move).get(f));
            }
            if (line.get("product_uom_id") == null) line.put("product_uom_id", r("stock.move", move).get("product_uom"));
        }
        if (line.get("qty_done") == null) line.put("qty_done", 0.0);
        if (line.get("product_uom_qty") == null) line.put("product_uom_qty", 0.0);
    }

    void beforeWrite(String model, List<Integer> ids, Map<String, Object> vals) {
        if (model.equals("stock.quant") && vals.containsKey("inventory_quantity")) {
            vals.put("inventory_quantity_set", true);
            for (Integer q : ids) counting(q);
        }
        if (model.equals("stock.move") && vals.containsKey("quantity_done")) {
            double done = num(vals.remove("quantity_done"));
            // the move's own fields first (a move being created has none yet): the line it gets takes them
            s.write(model, ids, new LinkedHashMap<>(vals));
            vals.clear();
            for (Integer move : ids) setDone(move, done);
        }
    }

    void afterWrite(String model, List<Integer> ids, Map<String, Object> vals) {
        if (model.equals("stock.picking") && (vals.containsKey("move_ids") || vals.containsKey("move_lines")
                || vals.containsKey("move_ids_without_package"))) {
            for (Integer p : ids) refresh(p);
        }
        if (model.equals("product.template") && vals.containsKey("barcode")) {
            // a template's barcode is its single variant's
            for (Integer t : ids) {
                List<Integer> variants = find("product.product", "product_tmpl_id", "=", t);
                if (variants.size() == 1) set("product.product", variants.get(0), "barcode", r(model, t).get("barcode"));
            }
        }
    }

    void beforeUnlink(String model, List<Integer> ids) {
        for (Integer id : ids) {
            switch (model) {
                case "stock.move.line":
                    release(id);
                    break;
                case "stock.move":
                    s.unlink("stock.move.line", find("stock.move.line", "move_id", "=", id));
                    break;
                case "stock.picking":
                    s.unlink("stock.move", find("stock.move", "picking_id", "=", id));
                    break;
                case "stock.quant.package":
                    for (Integer q : find("stock.quant", "package_id", "=", id)) set("stock.quant", q, "package_id", null);
                    break;
                default:
            }
        }
    }

    void afterCopy(String model, int from, int to) {
        String line = model.equals("sale.order") ? "sale.order.line" : model.equals("stock.picking") ? "stock.move" : null;
        if (line == null) return;
        String link = model.equals("sale.order") ? "order_id" : "picking_id";
        for (Integer l : find(line, link, "=", from)) s.copy(line, l, row(link, to));
    }

    /** The forecasted report of products (its HTML): one row per move that has stock reserved for it. */
    String forecastHtml(List<Integer> products) {
        // Only moves reserved from stock are listed here, whereas Odoo's forecasted report also
        // shows incoming moves and outgoing moves that are not yet reserved.
        StringBuilder html = new StringBuilder("<html><body><table><tbody>");
        for (Integer m : reservedFromStock(products)) {
            double reserved = d("stock.move", m, "reserved_availability");
            Integer picking = m2o("stock.move", m, "picking_id");
            html.append("<tr><td>").append(picking == null ? "" : "<a res-model=\"stock.picking\" res-id=\"" + picking + "\">"
                    + str("stock.picking", picking, "name") + "</a>").append("</td><td>Reserved from stock</td><td class=\"text-right\">")
                    .append(reserved).append("</td></tr>");
        }
        return html.append("</tbody></table></body></html>").toString();
    }

    /** The moves of the products that hold a reservation from stock. */
    private List<Integer> reservedFromStock(List<Integer> products) {
        List<Integer> moves = new ArrayList<>();
        for (Integer m : find("stock.move", "product_id", "in", products)) {
            if (d("stock.move", m, "reserved_availability") > 0 && internal(m2o("stock.move", m, "location_id"))
                    && !Arrays.asList("done", "cancel").contains(s.get("stock.move", m, "state"))) moves.add(m);
        }
        return moves;
    }

    /** The forecast report's values as Odoo 16 serializes them: a line per move reserved from stock. */
    private Map<String, Object> forecastValues(List<Integer> products) {
        List<Object> lines = new ArrayList<>();
        for (Integer m : reservedFromStock(products)) {
            Integer picking = m2o("stock.move", m, "picking_id");
            Integer sale = picking == null ? null : m2o("stock.picking", picking, "sale_id");
            Integer partner = sale == null ? null : m2o("sale.order", sale, "partner_id");
            Object document = picking == null ? false : row("_name", "stock.picking", "id", picking, "name", str("stock.picking", picking, "name"),
                    "sale_id", sale == null ? false : row("_name", "sale.order", "id", sale, "partner_id", partner == null ? false
                            : row("_name", "res.partner", "id", partner, "name", str("res.partner", partner, "name"))));
            Integer uom = m2o("stock.move", m, "product_uom");
            lines.add(row("document_out", document, "move_out", row("_name", "stock.move", "id", m, "picking_id", document),
                    "uom_id", row("_name", "uom.uom", "id", uom, "name", str("uom.uom", uom, "name")),
                    "quantity", d("stock.move", m, "reserved_availability"), "reservation", true));
        }
        return row("doc_ids", products, "docs", row("lines", lines));
    }

    // ----------------------------------------------------------------------------- workflow methods

    /** Runs a workflow method, or answers NONE when the model has no such method here. */
    Object call(String model, String method, List<Integer> ids, Map<String, Object> kwargs, Map<String, Object> context) {
        switch (model + "/" + method) {
            case "stock.picking/action_confirm":
                for (Integer p : ids) confirm(p);
                return true;
            case "stock.picking/action_assign":
            case "stock.picking/do_prepare_partial":
                for (Integer p : ids) assign(p);
                return true;
            case "stock.picking/force_assign":
                for (Integer p : ids) {
                    confirm(p);
                    for (Integer m : moves(p)) reserve(m, true);
                    refresh(p);
                }
                return true;
            case "report.stock.report_product_product_replenishment/get_report_values":
                return forecastValues(ids(kwargs.get("docids")));
            case "stock.picking/do_unreserve":
                for (Integer p : ids) {
                    for (Integer m : moves(p)) unreserve(m);
                    refresh(p);
                }
                return true;
            case "stock.picking/button_validate":
                // checks still to do are asked for first
                if (!checksToDo(ids).isEmpty()) {
                    // before 14 a picking is not validated before its checks are done
                    if (s.major() < 14) throw new OdooError("odoo.exceptions.UserError", "You still need to do the quality checks!");
                    return checkQuality(ids, ctx(context, "button_validate_picking_ids", ids));
                }
                return validate(ids, context);
            case "stock.picking/check_quality":
                return checkQuality(ids, context);
            case "quality.check/do_pass":
            case "quality.check/do_fail":
                for (Integer c : ids) set(model, c, "quality_state", method.equals("do_pass") ? "pass" : "fail");
                if (s.major() >= 15) return false;
                // before 15 a check goes on to the picking's next check, or closes
                List<Integer> picking = Collections.singletonList(m2o(model, ids.get(0), "picking_id"));
                return checksToDo(picking).isEmpty() ? row("type", "ir.actions.act_window_close") : checkQuality(picking, context);
            case "quality.check.wizard/do_pass":
            case "quality.check.wizard/do_fail":
                set("quality.check", m2o(model, ids.get(0), "current_check_id"), "quality_state", method.equals("do_pass") ? "pass" : "fail");
                List<Integer> checked = ids(map(context).get("button_validate_picking_ids"));
                return checksToDo(checked).isEmpty() ? false : checkQuality(checked, context);
            case "stock.move.line/split_quantities":
                // an Odoo 10 pack operation done in part: what is left to do becomes an operation of its own
                for (Integer l : ids) {
                    double rest = d(model, l, "product_uom_qty") - d(model, l, "qty_done");
                    if (rest <= 0) throw new OdooError("odoo.exceptions.UserError", "The quantity to split should be smaller than the quantity To Do.");
                    s.copy(model, l, row("qty_done", 0.0, "product_uom_qty", rest));
                    set(model, l, "product_uom_qty", d(model, l, "qty_done"));
                }
                return true;
            case "stock.picking/do_new_transfer":
                return validate(ids, context);
            case "stock.picking/action_done":
            case "stock.picking/do_transfer":
                for (Integer p : ids) done(p, true);
                return true;
            case "stock.picking/action_cancel":
                for (Integer p : ids) cancel(p);
                return true;
            case "stock.picking/action_put_in_pack":
            case "stock.picking/put_in_pack":
                Integer carrier = ids.size() == 1 ? m2o("stock.picking", ids.get(0), "carrier_id") : null;
                if (carrier != null && s.modules.contains("delivery")) {
                    // with a carrier, the package type and weight are asked for first
                    String carrierType = str("delivery.carrier", carrier, "delivery_type");
                    return wizardAction("choose.delivery.package", 0, "Package Details", ctx(context, "default_picking_id", ids.get(0),
                            "current_package_carrier_type", Arrays.asList("fixed", "base_on_rule").contains(carrierType) ? "none" : carrierType));
                }
                return putInPack(ids, null);
            case "choose.delivery.package/action_put_in_pack":
            case "choose.delivery.package/put_in_pack":
                Map<String, Object> choice = r(model, ids.get(0));
                Integer target = toInt(choice.get("picking_id"));
                Object pack = putInPack(Collections.singletonList(target != null ? target : toInt(map(context).get("active_id"))),
                        toInt(choice.get("delivery_package_type_id")));
                // before 15 the package takes the product packaging chosen
                set("stock.quant.package", (Integer) pack, "packaging_id", toInt(choice.get("delivery_packaging_id")));
                return pack;
            case "stock.picking/do_print_picking":
            case "stock.picking/print_picking":
                return report("stock.report_picking", ids);
            case "stock.picking.batch/action_print":
            case "stock.picking.batch/print_picking":
                return report("stock_picking_batch.report_picking_batch", ids);
            case "stock.picking.batch/action_confirm":
            case "stock.picking.batch/confirm_picking":
                for (Integer b : ids) {
                    set(model, b, "state", "in_progress");
                    for (Integer p : find("stock.picking", "batch_id", "=", b)) confirm(p);
                }
                return true;
            case "stock.picking.batch/action_assign":
                for (Integer b : ids) {
                    for (Integer p : find("stock.picking", "batch_id", "=", b)) assign(p);
                }
                return true;
            case "stock.picking.batch/action_done":
            case "stock.picking.batch/done":
                for (Integer b : ids) batchDone(b);
                return true;
            case "stock.picking.batch/action_cancel":
                for (Integer b : ids) {
                    set(model, b, "state", "cancel");
                    for (Integer p : find("stock.picking", "batch_id", "=", b)) set("stock.picking", p, "batch_id", null);
                }
                return true;
            case "stock.immediate.transfer/process":
                List<Integer> todo = wizardTargets(model, ids.get(0), "pick_ids", "immediate_transfer_line_ids", "picking_id",
                        "to_immediate", context, "button_validate_picking_ids");
                for (Integer p : todo) {
                    for (Integer m : moves(p)) {
                        if (d("stock.move", m, "quantity_done") <= 0) setDone(m, Math.max(d("stock.move", m, "reserved_availability"),
                                storable(m2o("stock.move", m, "product_id")) && internal(m2o("stock.move", m, "location_id")) ? 0
                                        : d("stock.move", m, "product_uom_qty")));
                    }
                }
                return validate(todo, ctx(context, "skip_immediate", true));
            case "stock.backorder.confirmation/process":
            case "stock.backorder.confirmation/process_cancel_backorder":
                List<Integer> pickings = wizardTargets(model, ids.get(0), "pick_ids", null, null, null, context,
                        "button_validate_picking_ids");
                List<Integer> keep = method.equals("process") ? wizardTargets(model, ids.get(0), "pick_ids",
                        "backorder_confirmation_line_ids", "picking_id", "to_backorder", context, "button_validate_picking_ids")
                        : new ArrayList<>();
                for (Integer p : pickings) {
                    if (!"done".equals(s.get("stock.picking", p, "state"))) done(p, keep.contains(p));
                }
                return true;
            case "mrp.production/action_confirm":
                for (Integer mo : ids) {
                    set(model, mo, "state", "confirmed");
                    for (Integer m : productionMoves(mo)) {
                        if ("draft".equals(s.get("stock.move", m, "state"))) set("stock.move", m, "state", "confirmed");
                    }
                    for (Integer m : find("stock.move", "raw_material_production_id", "=", mo)) reserve(m, false);
                }
                return true;
            case "mrp.production/action_assign":
                for (Integer mo : ids) {
                    for (Integer m : find("stock.move", "raw_material_production_id", "=", mo)) reserve(m, false);
                }
                return true;
            case "mrp.production/do_unreserve":
                for (Integer mo : ids) {
                    for (Integer m : find("stock.move", "raw_material_production_id", "=", mo)) unreserve(m);
                }
                return true;
            case "mrp.production/button_plan":
                for (Integer mo : ids) {
                    Integer routing = m2o(model, mo, "routing_id");
                    if (routing == null || !"confirmed".equals(s.get(model, mo, "state"))) continue;
                    // one work order per operation of the routing, the first ready, as Odoo's _workorders_create
                    double bomQty = d(model, mo, "product_qty") / d("mrp.bom", m2o(model, mo, "bom_id"), "product_qty");
                    String first = "ready";
                    for (Integer op : find("mrp.routing.workcenter", "routing_id", "=", routing)) {
                        Integer wc = m2o("mrp.routing.workcenter", op, "workcenter_id");
                        s.create("mrp.workorder", row("name", str("mrp.routing.workcenter", op, "name"), "production_id", mo,
                                "workcenter_id", wc, "operation_id", op, "state", first,
                                "qty_producing", "serial".equals(str(model, mo, "product_tracking")) ? 1.0 : d(model, mo, "product_qty") - d(model, mo, "qty_produced"),
                                "duration_expected", d("mrp.workcenter", wc, "time_start") + d("mrp.workcenter", wc, "time_stop") + Math.ceil(bomQty
                                        / d("mrp.workcenter", wc, "capacity")) * d("mrp.routing.workcenter", op, "time_cycle") * 100 / d("mrp.workcenter", wc, "time_efficiency")), null);
                        first = "pending";
                    }
                    set(model, mo, "state", "planned");
                }
                return true;
            case "mrp.production/button_mark_done":
                return markDone(ids, context);
            case "mrp.product.produce/do_produce":
                for (Integer wizard : ids) produceWizard(wizard);
                return row("type", "ir.actions.act_window_close");
            case "mrp.workorder/button_start":
                for (Integer wo : ids) {
                    if (Arrays.asList("done", "cancel").contains(s.get(model, wo, "state"))) {
                        throw new OdooError("odoo.exceptions.UserError", "You cannot start a work order that is already done or cancelled");
                    }
                    Integer mo = m2o(model, wo, "production_id");
                    s.create("mrp.workcenter.productivity", row("workorder_id", wo, "production_id", mo, "workcenter_id",
                            m2o(model, wo, "workcenter_id"), "user_id", s.uid, "date_start", now(), "duration", 0.0,
                            "description", "Time Tracking: " + str("res.users", s.uid, "name")), null);
                    set(model, wo, "state", "progress");
                    if (r(model, wo).get("date_start") == null) set(model, wo, "date_start", now());
                    if (!"progress".equals(s.get("mrp.production", mo, "state"))) set("mrp.production", mo, "state", "progress");
                }
                return true;
            case "mrp.workorder/button_pending":
                for (Integer wo : ids) stopWork(wo);
                return true;
            case "mrp.workorder/record_production":
                for (Integer wo : ids) recordProduction(wo);
                return true;
            case "mrp.production/action_cancel":
                for (Integer mo : ids) {
                    for (Integer wo : find("mrp.workorder", "production_id", "=", mo)) {
                        stopWork(wo);
                        set("mrp.workorder", wo, "state", "cancel");
                    }
                    for (Integer m : productionMoves(mo)) {
                        unreserve(m);
                        set("stock.move", m, "state", "cancel");
                    }
                    set(model, mo, "state", "cancel");
                }
                return true;
            case "mrp.immediate.production/process":
                List<Integer> productions = wizardTargets(model, ids.get(0), "mo_ids", "immediate_production_line_ids",
                        "production_id", "to_immediate", context, "button_mark_done_production_ids");
                for (Integer mo : productions) set("mrp.production", mo, "qty_producing", d("mrp.production", mo, "product_qty"));
                return markDone(productions, ctx(context, "skip_immediate", true));
            case "mrp.production.backorder/action_backorder":
            case "mrp.production.backorder/action_close_mo":
                for (Integer mo : wizardTargets(model, ids.get(0), "mrp_production_ids", null, null, null, context,
                        "button_mark_done_production_ids")) {
                    produce(mo, method.equals("action_backorder"));
                }
                return true;
            case "stock.quant/action_apply_inventory":
                return applyInventory(ids, context);
            case "stock.quant/action_set_inventory_quantity":
                for (Integer q : ids) set(model, q, "inventory_quantity", d(model, q, "quantity"), "inventory_quantity_set", true);
                return false;
            case "stock.quant/action_set_inventory_quantity_to_zero":
                for (Integer q : ids) set(model, q, "inventory_quantity", 0.0, "inventory_quantity_set", false);
                return false;
            case "stock.inventory.conflict/action_keep_counted_quantity":
            case "stock.inventory.conflict/action_keep_difference":
                List<Integer> conflicting = ids(s.get(model, ids.get(0), "quant_ids"));
                for (Integer q : method.endsWith("difference") ? conflicting : new ArrayList<Integer>()) {
                    set("stock.quant", q, "inventory_quantity", d("stock.quant", q, "quantity")
                            + d("stock.quant", q, "inventory_quantity") - num(r("stock.quant", q).get(COUNTED_FROM)));
                }
                return applyInventory(conflicting, ctx(context, "skip_conflict", true));
            case "stock.track.confirmation/action_confirm":
                Map<String, Object> track = r(model, ids.get(0));
                if (toInt(track.get("inventory_id")) != null) {
                    validateInventory(toInt(track.get("inventory_id")));
                } else {
                    applyInventory(ids(s.get(model, ids.get(0), "quant_ids")), ctx(context, "skip_tracking", true));
                }
                return true;
            case "stock.inventory/action_start":
            case "stock.inventory/prepare_inventory":
                for (Integer i : ids) startInventory(i);
                return true;
            case "stock.inventory/action_validate":
            case "stock.inventory/action_done":
                for (Integer i : ids) {
                    for (Integer l : find("stock.inventory.line", "inventory_id", "=", i)) {
                        Integer product = m2o("stock.inventory.line", l, "product_id");
                        if (!"none".equals(str("product.product", product, "tracking")) && m2o("stock.inventory.line", l, "prod_lot_id") == null
                                && d("stock.inventory.line", l, "product_qty") != d("stock.inventory.line", l, "theoretical_qty")) {
                            return wizardAction("stock.track.confirmation", s.create("stock.track.confirmation", row("inventory_id", i), null),
                                    "Tracked Products in Inventory Adjustment", new HashMap<>());
                        }
                    }
                    validateInventory(i);
                }
                return true;
            case "validate.inventory.adjustment.wizard/action_validate_wizard":
                validateInventory(toInt(map(context).get("active_id")));
                return true;
            case "stock.inventory/action_cancel_draft":
                for (Integer i : ids) {
                    s.unlink("stock.inventory.line", find("stock.inventory.line", "inventory_id", "=", i));
                    set(model, i, "state", "draft");
                }
                return true;
            case "stock.inventory/action_reset_product_qty":
            case "stock.inventory/reset_real_qty":
                for (Integer i : ids) {
                    for (Integer l : find("stock.inventory.line", "inventory_id", "=", i)) set("stock.inventory.line", l, "product_qty", 0.0);
                }
                return true;
            case "stock.scrap/action_validate":
                for (Integer scrap : ids) scrap(scrap);
                return true;
            case "product.replenish/launch_replenishment":
                for (Integer r : ids) replenish(r);
                return true;
            case "stock.quant.package/unpack":
                for (Integer p : ids) {
                    for (Integer q : find("stock.quant", "package_id", "=", p)) set("stock.quant", q, "package_id", null);
                }
                return true;
            case "sale.order/action_confirm":
            case "purchase.order/button_confirm":
                for (Integer o : ids) confirmOrder(model, o);
                return true;
            case "sale.order/action_cancel":
            case "purchase.order/button_cancel":
                for (Integer o : ids) {
                    set(model, o, "state", "cancel");
                    for (Integer p : find("stock.picking", model.equals("sale.order") ? "sale_id" : "purchase_id", "=", o)) {
                        if (!"done".equals(s.get("stock.picking", p, "state"))) cancel(p);
                    }
                }
                return true;
            case "product.label.layout/process":
                Map<String, Object> layout = r(model, ids.get(0));
                boolean zpl = String.valueOf(layout.get("print_format")).contains("zpl");
                List<Integer> products = ids(s.get(model, ids.get(0), "product_ids"));
                Map<String, Object> action = report(zpl ? "stock.label_product_product" : "product.report_productlabel", products);
                action.put("data", row("active_model", "product.product", "product_ids", products,
                        "quantity_by_product", Collections.singletonMap(String.valueOf(products.isEmpty() ? 0 : products.get(0)),
                                toInt(layout.get("custom_quantity")))));
                action.remove("context");
                return action;
            default:
                return NONE;
        }
    }

    /** Defaults a wizard takes from the record it is opened on: the produce wizard of an order, and
     * the weight of the lines a package would take. */
    Map<String, Object> defaults(String model, Map<String, Object> context) {
        Map<String, Object> r = new LinkedHashMap<>();
        Integer picking = toInt(map(context).get("default_picking_id"));
        if (model.equals("choose.delivery.package") && picking != null) {
            double weight = 0;
            for (Integer l : find("stock.move.line", "picking_id", "=", picking, "result_package_id", "=", false)) {
                weight += d("stock.move.line", l, "qty_done") * d("product.product", m2o("stock.move.line", l, "product_id"), "weight");
            }
            r.put("shipping_weight", weight);
        }
        Integer mo = toInt(map(context).get("active_id"));
        if (model.equals("mrp.product.produce") && mo != null) {
            r.put("production_id", mo);
            r.put("product_id", m2o("mrp.production", mo, "product_id"));
            r.put("product_uom_id", m2o("mrp.production", mo, "product_uom_id"));
            r.put("product_tracking", str("mrp.production", mo, "product_tracking"));
            r.put(s.major() < 13 ? "product_qty" : "qty_producing", Math.max(d("mrp.production", mo, "product_qty") - d("mrp.production", mo, "qty_producing"), 0));
        }
        return r;
    }

    /** The share of a price the taxes add, 0.15 for one tax of 15%. */
    private double taxRate(List<Integer> taxes) {
        // Every tax is taken as a percentage added on top of the price, with no rounding; Odoo
        // also handles fixed-amount, price-included, division and group taxes, and rounds to the
        // currency.
        double rate = 0;
        for (Integer t : taxes) rate += d("account.tax", t, "amount") / 100;
        return rate;
    }

    private List<Integer> checksToDo(List<Integer> pickings) {
        return find("quality.check", "picking_id", "in", pickings, "quality_state", "=", "none");
    }

    /** The quality check wizard on the first check still to do of the pickings. */
    private Map<String, Object> checkQuality(List<Integer> pickings, Map<String, Object> context) {
        List<Integer> checks = checksToDo(pickings);
        // before 15 the action opens the check itself
        if (s.major() < 15) return wizardAction("quality.check", checks.get(0), "Quality Checks", ctx(context));
        return wizardAction("quality.check.wizard", 0, "Quality Checks", ctx(context, "button_validate_picking_ids", pickings,
                "default_check_ids", checks, "default_current_check_id", checks.get(0)));
    }

    /** What an onchange on a wizard gives: its defaults and, for the validation wizards, one line per
     * record; on orders, the partner's addresses and terms and the totals of the lines given; on
     * order lines, the product's description, unit and price. */
    Map<String, Object> onchange(String model, Map<String, Object> values, Map<String, Object> context) {
        Map<String, Object> value = new LinkedHashMap<>();
        Integer pickingType = model.equals("stock.picking") ? toInt(values.get("picking_type_id")) : null;
        if (pickingType != null) {
            // the operation type gives a new picking its locations
            for (String[] f : new String[][]{{"location_id", "default_location_src_id"}, {"location_dest_id", "default_location_dest_id"}}) {
                Integer location = m2o("stock.picking.type", pickingType, f[1]);
                value.put(f[0], location == null ? false : Arrays.asList(location, s.displayName("stock.location", location)));
            }
            value.put("picking_type_code", s.get("stock.picking.type", pickingType, "code"));
        }
        Integer check = model.equals("quality.check.wizard") ? toInt(map(context).get("default_current_check_id")) : null;
        if (check != null) {
            // the wizard shows its current check
            value.put("current_check_id", Arrays.asList(check, s.displayName("quality.check", check)));
            Integer product = m2o("quality.check", check, "product_id");
            value.put("product_id", product == null ? false : Arrays.asList(product, s.displayName("product.product", product)));
            for (String f : new String[]{"test_type", "title", "name", "note", "norm_unit", "measure", "failure_message"}) {
                Object v = s.get("quality.check", check, f);
                value.put(f, v == null ? false : v);
            }
        }
        boolean sale = model.startsWith("sale");
        if (model.equals("sale.order") || model.equals("purchase.order")) {
            Integer partner = toInt(values.get("partner_id"));
            if (partner != null) {
                // Odoo fills the invoice and delivery addresses from the partner's contacts of
                // those kinds and takes the partner's own pricelist; here both addresses are the
                // partner itself and the pricelist is always 1.
                List<Object> pair = Arrays.asList(partner, s.displayName("res.partner", partner));
                if (sale) {
                    value.put("partner_invoice_id", pair);
                    value.put("partner_shipping_id", pair);
                    value.put("pricelist_id", Arrays.asList(1, s.displayName("product.pricelist", 1)));
                }
                value.put("currency_id", Arrays.asList(1, s.displayName("res.currency", 1)));
            }
            if (values.containsKey("order_line")) {
                double untaxed = 0, tax = 0;
                for (Object c : list(values.get("order_line"))) {
                    List<Object> cmd = list(c);
                    if (cmd.size() < 3 || !(cmd.get(2) instanceof Map)) continue;
                    Map<String, Object> l = map(cmd.get(2));
                    double subtotal = num(l.get(sale ? "product_uom_qty" : "product_qty")) * num(l.get("price_unit")) * (1 - num(l.get("discount")) / 100);
                    untaxed += subtotal;
                    tax += subtotal * taxRate(commandIds(l.get(sale ? "tax_id" : "taxes_id")));
                }
                value.put("amount_untaxed", untaxed);
                value.put("amount_tax", tax);
                value.put("amount_total", untaxed + tax);
            }
        }
        if (model.equals("mrp.product.produce") && toInt(values.get("production_id")) != null) {
            // one line per component move, for the share of the order being produced
            Integer mo = toInt(values.get("production_id"));
            double share = num(values.get(s.major() < 13 ? "product_qty" : "qty_producing")) / d("mrp.production", mo, "product_qty");
            value.put("product_tracking", str("mrp.production", mo, "product_tracking"));
            List<Object> lines = new ArrayList<>();
            lines.add(Collections.singletonList(5));
            for (Integer m : find("stock.move", "raw_material_production_id", "=", mo)) {
                if (Arrays.asList("done", "cancel").contains(s.get("stock.move", m, "state"))) continue;
                Integer product = m2o("stock.move", m, "product_id");
                Integer uom = m2o("stock.move", m, "product_uom");
                double qty = d("stock.move", m, "product_uom_qty") * share;
                lines.add(Arrays.asList(0, 0, row("product_id", Arrays.asList(product, s.displayName("product.product", product)),
                        "move_id", Arrays.asList(m, s.displayName("stock.move", m)), "product_uom_id", Arrays.asList(uom, s.displayName("uom.uom", uom)),
                        "product_tracking", str("product.product", product, "tracking"), "lot_id", false, "qty_to_consume", qty,
                        "qty_reserved", Math.min(qty, d("stock.move", m, "reserved_availability")), "qty_done", qty)));
            }
            value.put(s.major() < 13 ? "produce_line_ids" : "raw_workorder_line_ids", lines);
        }
        if (model.equals("sale.order.line") || model.equals("purchase.order.line")) {
            Integer product = toInt(values.get("product_id"));
            if (product != null) {
                // Odoo prices a sale line through the order's pricelist, and a purchase line from
                // the vendor's price in supplier info when the product has one; here the list
                // price or the cost is used as is.
                double price = d("product.product", product, sale ? "lst_price" : "standard_price");
                double qty = num(values.get(sale ? "product_uom_qty" : "product_qty"));
                Integer uom = m2o("product.product", product, sale ? "uom_id" : "uom_po_id");
                value.put("name", s.displayName("product.product", product));
                value.put("product_uom", Arrays.asList(uom, s.displayName("uom.uom", uom)));
                value.put("price_unit", price);
                if (sale) value.put("discount", 0.0);
                value.put("price_subtotal", qty * price);
            }
        }
        String[] spec;
        switch (model) {
            case "stock.backorder.confirmation":
                spec = new String[]{"pick_ids", "backorder_confirmation_line_ids", "picking_id", "to_backorder", "button_validate_picking_ids", "stock.picking"};
                break;
            case "stock.immediate.transfer":
                spec = new String[]{"pick_ids", "immediate_transfer_line_ids", "picking_id", "to_immediate", "button_validate_picking_ids", "stock.picking"};
                break;
            case "mrp.production.backorder":
                spec = new String[]{"mrp_production_ids", "mrp_production_backorder_line_ids", "mrp_production_id", "to_backorder", "button_mark_done_production_ids", "mrp.production"};
                break;
            case "mrp.immediate.production":
                spec = new String[]{"mo_ids", "immediate_production_line_ids", "production_id", "to_immediate", "button_mark_done_production_ids", "mrp.production"};
                break;
            default:
                spec = null;
        }
        if (spec != null && values.get(spec[0]) == null) {
            List<Integer> targets = ids(map(context).get(spec[4]));
            if (targets.isEmpty()) targets = commandIds(map(context).get("default_" + spec[0]));
            value.put(spec[0], Collections.singletonList(Arrays.asList(6, 0, targets)));
            List<Object> lines = new ArrayList<>();
            lines.add(Collections.singletonList(5));
            for (Integer t : targets) {
                lines.add(Arrays.asList(0, 0, row(spec[2], Arrays.asList(t, s.displayName(spec[5], t)), spec[3], true)));
            }
            value.put(spec[1], lines);
        }
        return value;
    }

    /** The records a validation wizard acts on; with a line field, only those whose flag is set. */
    private List<Integer> wizardTargets(String model, int wizard, String idsField, String linesField, String link,
                                        String flag, Map<String, Object> context, String contextKey) {
        List<Integer> all = ids(s.get(model, wizard, idsField));
        if (all.isEmpty()) all = ids(map(context).get(contextKey));
        if (linesField == null) return all;
        List<Integer> lines = ids(s.get(model, wizard, linesField));
        if (lines.isEmpty()) return all;
        List<Integer> chosen = new ArrayList<>();
        String lineModel = s.model(model).fields.get(linesField).relation;
        for (Integer l : lines) {
            if (truth(s.get(lineModel, l, flag))) chosen.add(m2o(lineModel, l, link));
        }
        return chosen;
    }

    private Map<String, Object> wizard(String model, String idsField, List<Integer> targets, String linesField, String link,
                                       String flag, String contextKey, String title) {
        List<Object> lines = new ArrayList<>();
        for (Integer t : targets) lines.add(Arrays.asList(0, 0, row(link, t, flag, true)));
        int id = s.create(model, row(idsField, Collections.singletonList(Arrays.asList(6, 0, targets)), linesField, lines), null);
        List<Object> link4 = new ArrayList<>();
        for (Integer t : targets) link4.add(Arrays.asList(4, t));
        return wizardAction(model, id, title, row(contextKey, targets, "default_" + idsField, link4, "default_show_transfers", false));
    }

    private static Map<String, Object> wizardAction(String model, int id, String title, Map<String, Object> context) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("type", "ir.actions.act_window");
        a.put("name", title);
        a.put("res_model", model);
        a.put("res_id", id);
        a.put("view_mode", "form");
        a.put("views", Collections.singletonList(Arrays.asList(false, "form")));
        a.put("target", "new");
        a.put("context", context);
        return a;
    }

    private Map<String, Object> report(String reportName, List<Integer> ids) {
        List<Integer> found = find("ir.actions.report", "report_name", "=", reportName);
        if (found.isEmpty()) throw new OdooError("builtins.ValueError", "No report named " + reportName);
        Map<String, Object> a = new LinkedHashMap<>(s.read("ir.actions.report", found, null).get(0));
        a.put("type", "ir.actions.report");
        a.put("context", row("active_ids", ids));
        return a;
    }

    // ----------------------------------------------------------------------------- pickings

    private List<Integer> moves(int picking) {
        List<Integer> r = new ArrayList<>();
        for (Integer m : find("stock.move", "picking_id", "=", picking)) {
            if (!Arrays.asList("done", "cancel").contains(s.get("stock.move", m, "state"))) r.add(m);
        }
        return r;
    }

    private List<Integer> lines(int move) {
        return find("stock.move.line", "move_id", "=", move);
    }

    private void confirm(int picking) {
        if (!"draft".equals(s.get("stock.picking", picking, "state"))) return;
        // a package level with no lines yet moves its package whole: a move and a line for each of its quants
        for (Integer level : find("stock.package_level", "picking_id", "=", picking)) {
            if (!find("stock.move.line", "package_level_id", "=", level).isEmpty()) continue;
            Integer pack = m2o("stock.package_level", level, "package_id");
            for (Integer q : find("stock.quant", "package_id", "=", pack)) {
                double qty = d("stock.quant", q, "quantity");
                int move = s.create("stock.move", row("picking_id", picking, "product_id", m2o("stock.quant", q, "product_id"),
                        "product_uom_qty", qty, "location_dest_id", m2o("stock.package_level", level, "location_dest_id")), null);
                set("stock.move.line", addLine(move, m2o("stock.quant", q, "location_id"), m2o("stock.quant", q, "lot_id"), pack, qty),
                        "result_package_id", pack, "package_level_id", level);
                set("stock.quant", q, "reserved_quantity", d("stock.quant", q, "reserved_quantity") + qty);
            }
        }
        for (Integer m : moves(picking)) set("stock.move", m, "state", "confirmed");
        set("stock.picking", picking, "state", "confirmed");
        assign(picking);
    }

    private void assign(int picking) {
        confirm(picking);
        for (Integer m : moves(picking)) reserve(m, false);
        refresh(picking);
    }

    /** Reserves what a move still needs: from the quants under its source location when it takes
     * storable goods from stock, else (or when forced) all of it. */
    private void reserve(int move, boolean force) {
        String state = str("stock.move", move, "state");
        if (Arrays.asList("draft", "done", "cancel").contains(state)) return;
        double demand = d("stock.move", move, "product_uom_qty");
        double need = demand - d("stock.move", move, "reserved_availability");
        Integer product = m2o("stock.move", move, "product_id");
        Integer source = m2o("stock.move", move, "location_id");
        if (need > 0 && (force || !storable(product) || !internal(source))) {
            addLine(move, source, null, null, need);
        } else if (need > 0) {
            // Quants are always taken oldest in_date first, then by id, whereas Odoo orders them
            // by the removal strategy of the product category or location (FIFO by default, but
            // also LIFO, FEFO or closest location). No unit conversion is done between the move's
            // demand and the quant quantities.
            for (Integer q : s.search(s.model("stock.quant"), list(Arrays.asList(Arrays.asList("product_id", "=", product),
                    Arrays.asList("location_id", "child_of", source))), 0, 0, "in_date, id")) {
                double free = d("stock.quant", q, "quantity") - d("stock.quant", q, "reserved_quantity");
                if (free <= 0 || need <= 0) continue;
                double take = Math.min(free, need);
                addLine(move, m2o("stock.quant", q, "location_id"), m2o("stock.quant", q, "lot_id"), m2o("stock.quant", q, "package_id"), take);
                set("stock.quant", q, "reserved_quantity", d("stock.quant", q, "reserved_quantity") + take);
                need -= take;
            }
        }
        double reserved = d("stock.move", move, "reserved_availability");
        set("stock.move", move, "state", reserved >= demand ? "assigned" : reserved > 0 ? "partially_available" : "confirmed");
    }

    private int addLine(int move, Integer location, Integer lot, Integer pack, double reserved) {
        return s.create("stock.move.line", row("move_id", move, "location_id", location, "lot_id", lot, "package_id", pack,
                "location_dest_id", putaway(move), "product_uom_qty", reserved, "qty_done", 0.0), null);
    }

    /** Where a putaway rule sends the move's product within its destination, or the destination itself. */
    private Integer putaway(int move) {
        Integer destination = m2o("stock.move", move, "location_dest_id");
        // Only a rule for the product itself, at exactly the move's destination, is looked at;
        // Odoo also matches rules by product category and moves up through the destination's
        // parent locations until it finds one.
        List<Integer> rules = s.major() < 13 ? Collections.emptyList() : find("stock.putaway.rule",
                "product_id", "=", m2o("stock.move", move, "product_id"), "location_in_id", "=", destination);
        return rules.isEmpty() ? destination : m2o("stock.putaway.rule", rules.get(0), "location_out_id");
    }

    private void unreserve(int move) {
        for (Integer l : lines(move)) {
            release(l);
            if (d("stock.move.line", l, "qty_done") > 0) {
                set("stock.move.line", l, "product_uom_qty", 0.0);
            } else {
                s.model("stock.move.line").rows.remove(l);
            }
        }
        if (!Arrays.asList("draft", "done", "cancel").contains(s.get("stock.move", move, "state"))) set("stock.move", move, "state", "confirmed");
    }

    /** Gives back the quant reservation a move line holds. */
    private void release(int line) {
        double reserved = d("stock.move.line", line, "product_uom_qty");
        Integer location = m2o("stock.move.line", line, "location_id");
        if (reserved <= 0 || !internal(location)) return;
        for (Integer q : quants(m2o("stock.move.line", line, "product_id"), location, m2o("stock.move.line", line, "lot_id"),
                m2o("stock.move.line", line, "package_id"))) {
            set("stock.quant", q, "reserved_quantity", Math.max(0, d("stock.quant", q, "reserved_quantity") - reserved));
        }
        set("stock.move.line", line, "product_uom_qty", 0.0);
    }

    /** Sets a move's done quantity over its lines, reserved lines first. */
    private void setDone(int move, double done) {
        double left = done;
        List<Integer> lines = lines(move);
        for (int i = 0; i < lines.size(); i++) {
            double reserved = d("stock.move.line", lines.get(i), "product_uom_qty");
            double q = i == lines.size() - 1 ? left : Math.min(left, reserved);
            set("stock.move.line", lines.get(i), "qty_done", Math.max(q, 0));
            left -= Math.max(q, 0);
        }
        if (left > 0) {
            int line = addLine(move, m2o("stock.move", move, "location_id"), null, null, 0);
            set("stock.move.line", line, "qty_done", left);
        }
    }

    private void refresh(int picking) {
        List<String> states = new ArrayList<>();
        for (Integer m : find("stock.move", "picking_id", "=", picking)) states.add(str("stock.move", m, "state"));
        String state;
        if (states.isEmpty() || states.contains("draft")) {
            state = "draft";
        } else if (!states.stream().anyMatch(x -> !x.equals("cancel"))) {
            state = "cancel";
        } else if (!states.stream().anyMatch(x -> !x.equals("cancel") && !x.equals("done"))) {
            state = "done";
        } else if (!states.stream().anyMatch(x -> !x.equals("cancel") && !x.equals("done") && !x.equals("assigned"))
                || (!"one".equals(s.get("stock.picking", picking, "move_type"))
                && (states.contains("assigned") || states.contains("partially_available")))) {
            state = "assigned";
        } else {
            state = "confirmed";
        }
        set("stock.picking", picking, "state", state);
    }

    /** button_validate: asks for the immediate-transfer wizard when nothing is done, for the
     * backorder wizard when less than asked is done, and else transfers the goods. */
    private Object validate(List<Integer> pickings, Map<String, Object> context) {
        // Odoo's button_validate raises a UserError when a tracked product's line has no lot or
        // serial number; no such check is made here, and finish only creates a lot when a lot_name
        // is given.
        for (Integer p : pickings) confirm(p);
        if (!truth(map(context).get("skip_immediate"))) {
            List<Integer> nothing = new ArrayList<>();
            for (Integer p : pickings) {
                double done = 0;
                for (Integer m : moves(p)) done += d("stock.move", m, "quantity_done");
                if (done <= 0 && truth(s.get("stock.picking", p, "immediate_transfer"))) {
                    for (Integer m : moves(p)) setDone(m, d("stock.move", m, "product_uom_qty"));
                } else if (done <= 0) {
                    nothing.add(p);
                }
            }
            if (!nothing.isEmpty()) {
                return wizard("stock.immediate.transfer", "pick_ids", nothing, "immediate_transfer_line_ids", "picking_id",
                        "to_immediate", "button_validate_picking_ids", "Immediate Transfer?");
            }
        }
        List<Integer> partial = new ArrayList<>();
        for (Integer p : pickings) {
            for (Integer m : moves(p)) {
                // Quantities are compared exactly, whereas Odoo compares them with the unit's
                // rounding, so a done quantity of 0.9999999 against a demand of 1 counts as
                // partial here but not in Odoo.
                if (d("stock.move", m, "quantity_done") < d("stock.move", m, "product_uom_qty") && !partial.contains(p)) partial.add(p);
            }
        }
        if (!partial.isEmpty() && !truth(map(context).get("skip_backorder"))) {
            return wizard("stock.backorder.confirmation", "pick_ids", partial, "backorder_confirmation_line_ids", "picking_id",
                    "to_backorder", "button_validate_picking_ids", "Create Backorder?");
        }
        List<Integer> noBackorder = ids(map(context).get("picking_ids_not_to_backorder"));
        for (Integer p : pickings) done(p, !noBackorder.contains(p));
        return true;
    }

    /** Transfers what the picking's lines say is done; what is left goes to a backorder or is dropped. */
    private void done(int picking, boolean backorder) {
        Map<Integer, Double> rest = new LinkedHashMap<>();
        for (Integer m : moves(picking)) {
            double demand = d("stock.move", m, "product_uom_qty");
            double done = finish(m);
            if (done <= 0) {
                if (backorder) rest.put(m, demand);
                set("stock.move", m, "state", backorder ? "confirmed" : "cancel");
            } else if (done < demand && backorder) {
                rest.put(m, demand - done);
            }
        }
        if (!rest.isEmpty()) {
            int bo = s.create("stock.picking", row("picking_type_id", m2o("stock.picking", picking, "picking_type_id"),
                    "location_id", m2o("stock.picking", picking, "location_id"), "location_dest_id", m2o("stock.picking", picking, "location_dest_id"),
                    "partner_id", m2o("stock.picking", picking, "partner_id"), "origin", s.get("stock.picking", picking, "origin"),
                    "backorder_id", picking, "company_id", m2o("stock.picking", picking, "company_id"),
                    "sale_id", m2o("stock.picking", picking, "sale_id"), "state", "confirmed"), null);
            for (Map.Entry<Integer, Double> e : rest.entrySet()) {
                if ("done".equals(s.get("stock.move", e.getKey(), "state"))) {
                    s.copy("stock.move", e.getKey(), row("picking_id", bo, "product_uom_qty", e.getValue(), "state", "confirmed"));
                } else {
                    set("stock.move", e.getKey(), "picking_id", bo);
                }
            }
            assign(bo);
        }
        refresh(picking);
        set("stock.picking", picking, "date_done", now());
    }

    /** Moves the goods of a move's done lines and closes the move; returns the quantity done. */
    private double finish(int move) {
        double done = 0;
        for (Integer l : lines(move)) {
            double q = d("stock.move.line", l, "qty_done");
            release(l);
            if (q <= 0) {
                s.model("stock.move.line").rows.remove(l);
                continue;
            }
            Integer product = m2o("stock.move.line", l, "product_id");
            Integer lot = m2o("stock.move.line", l, "lot_id");
            String lotName = str("stock.move.line", l, "lot_name");
            if (lot == null && !lotName.isEmpty()) {
                List<Integer> same = find("stock.production.lot", "name", "=", lotName, "product_id", "=", product);
                lot = same.isEmpty() ? s.create("stock.production.lot", row("name", lotName, "product_id", product, "company_id", 1), null) : same.get(0);
                set("stock.move.line", l, "lot_id", lot);
            }
            Integer destination = m2o("stock.move.line", l, "location_dest_id");
            Integer result = m2o("stock.move.line", l, "result_package_id");
            // an Odoo 10 pack operation names its lots, each with its quantity, in its lot lines
            Map<Integer, Double> lots = new LinkedHashMap<>();
            for (Integer pl : find("stock.pack.operation.lot", "operation_id", "=", l)) {
                lots.merge(m2o("stock.pack.operation.lot", pl, "lot_id"), d("stock.pack.operation.lot", pl, "qty"), Double::sum);
            }
            if (lots.isEmpty()) lots.put(lot, q);
            for (Map.Entry<Integer, Double> e : lots.entrySet()) {
                if (storable(product)) {
                    addQuant(product, m2o("stock.move.line", l, "location_id"), e.getKey(), m2o("stock.move.line", l, "package_id"), -e.getValue());
                    addQuant(product, destination, e.getKey(), result, e.getValue());
                }
            }
            if (result != null) set("stock.quant.package", result, "location_id", destination);
            done += q;
        }
        if (done > 0) set("stock.move", move, "state", "done", "product_uom_qty", done, "date", now());
        return done;
    }

    private List<Integer> quants(Integer product, Integer location, Integer lot, Integer pack) {
        return find("stock.quant", "product_id", "=", product, "location_id", "=", location, "lot_id", "=", lot,
                "package_id", "=", pack);
    }

    private void addQuant(Integer product, Integer location, Integer lot, Integer pack, double qty) {
        if (!internal(location)) return;
        List<Integer> found = quants(product, location, lot, pack);
        int q = found.isEmpty() ? s.create("stock.quant", row("product_id", product, "location_id", location, "lot_id", lot,
                "package_id", pack, "quantity", 0.0, "reserved_quantity", 0.0, "company_id", 1, "in_date", now()), null) : found.get(0);
        double quantity = d("stock.quant", q, "quantity") + qty;
        if (quantity == 0 && d("stock.quant", q, "reserved_quantity") == 0 && !truth(s.get("stock.quant", q, "inventory_quantity_set"))) {
            s.model("stock.quant").rows.remove(q);
        } else {
            set("stock.quant", q, "quantity", quantity);
        }
    }

    private void cancel(int picking) {
        for (Integer m : moves(picking)) {
            unreserve(m);
            set("stock.move", m, "state", "cancel");
        }
        set("stock.picking", picking, "state", "cancel");
    }

    /** Puts the done, not yet packed lines of the pickings into a new package. */
    private Object putInPack(List<Integer> pickings, Integer packageType) {
        List<Integer> todo = new ArrayList<>();
        for (Integer p : pickings) {
            for (Integer l : find("stock.move.line", "picking_id", "=", p, "result_package_id", "=", false)) {
                if (d("stock.move.line", l, "qty_done") > 0) todo.add(l);
            }
        }
        if (todo.isEmpty()) {
            throw new OdooError("odoo.exceptions.UserError", "Please add 'Done' quantities to the picking to create a new pack.");
        }
        int pack = s.create("stock.quant.package", row("package_type_id", packageType, "company_id", 1), null);
        Map<Integer, Integer> levels = new HashMap<>();
        for (Integer l : todo) {
            // one package level per picking holds the packed lines
            Integer picking = m2o("stock.move.line", l, "picking_id");
            Integer level = levels.computeIfAbsent(picking, p -> s.create("stock.package_level", row("package_id", pack, "picking_id", p,
                    "location_dest_id", m2o("stock.move.line", l, "location_dest_id"), "company_id", 1), null));
            set("stock.move.line", l, "result_package_id", pack, "package_level_id", level);
        }
        return pack;
    }

    private void batchDone(int batch) {
        for (Integer p : find("stock.picking", "batch_id", "=", batch)) {
            if (Arrays.asList("done", "cancel").contains(s.get("stock.picking", p, "state"))) continue;
            double done = 0;
            for (Integer m : moves(p)) done += d("stock.move", m, "quantity_done");
            if (done > 0) {
                done(p, true);
            } else {
                set("stock.picking", p, "batch_id", null);
            }
        }
        set("stock.picking.batch", batch, "state", "done");
    }

    private void confirmOrder(String model, int order) {
        boolean sale = model.equals("sale.order");
        set(model, order, "state", sale ? "sale" : "purchase");
        Integer warehouse = toInt(r(model, order).get(sale ? "warehouse_id" : "picking_type_id"));
        Integer type = sale ? (warehouse == null ? null : m2o("stock.warehouse", warehouse, "out_type_id")) : warehouse;
        if (type == null) type = find("stock.picking.type", "code", "=", sale ? "outgoing" : "incoming").get(0);
        // dated as Odoo dates it: a sale's commitment date or a purchase's planned date, else the order's date (now when unset)
        Map<String, Object> o = r(model, order);
        Object date = o.get(sale ? "commitment_date" : "date_planned");
        if (!truth(date)) date = truth(o.get("date_order")) ? o.get("date_order") : now();
        // Odoo creates an order's pickings through the procurement rules of its routes, so a two-
        // or three-step warehouse gets chained pickings; here there is always a single picking of
        // the chosen type.
        int picking = s.create("stock.picking", row("picking_type_id", type, "partner_id", m2o(model, order, "partner_id"),
                "origin", str(model, order, "name"), sale ? "sale_id" : "purchase_id", order, "company_id", 1, "move_type", "direct",
                "scheduled_date", date), null);
        String line = sale ? "sale.order.line" : "purchase.order.line";
        for (Integer l : find(line, "order_id", "=", order)) {
            Integer product = m2o(line, l, "product_id");
            if (product == null || str("product.product", product, "type").equals("service")) continue;
            s.create("stock.move", row("picking_id", picking, "product_id", product, sale ? "sale_line_id" : "purchase_line_id", l,
                    "product_uom_qty", d(line, l, sale ? "product_uom_qty" : "product_qty")), null);
        }
        confirm(picking);
    }

    // ----------------------------------------------------------------------------- manufacturing

    private List<Integer> productionMoves(int mo) {
        List<Integer> r = new ArrayList<>(find("stock.move", "raw_material_production_id", "=", mo));
        r.addAll(find("stock.move", "production_id", "=", mo));
        return r;
    }

    /** do_produce of the produce wizard: the components its lines consume, the finished quantity
     * with its lot, and the order to close once all is produced (from 13). */
    private void produceWizard(int wizard) {
        Integer mo = m2o("mrp.product.produce", wizard, "production_id");
        // before 13 the wizard names its lot, quantity and lines otherwise
        Integer lot = m2o("mrp.product.produce", wizard, s.major() < 13 ? "lot_id" : "finished_lot_id");
        double qty = d("mrp.product.produce", wizard, s.major() < 13 ? "product_qty" : "qty_producing");
        if (!"none".equals(str("mrp.production", mo, "product_tracking")) && lot == null) {
            throw new OdooError("odoo.exceptions.UserError", "You need to provide a lot for the finished product.");
        }
        for (Integer l : find("mrp.product.produce.line", s.major() < 13 ? "product_produce_id" : "raw_product_produce_id", "=", wizard)) {
            Integer move = m2o("mrp.product.produce.line", l, "move_id");
            if (move != null) setDone(move, d("stock.move", move, "quantity_done") + d("mrp.product.produce.line", l, "qty_done"));
        }
        for (Integer m : find("stock.move", "production_id", "=", mo, "product_id", "=", m2o("mrp.production", mo, "product_id"))) {
            if (!Arrays.asList("done", "cancel").contains(s.get("stock.move", m, "state"))) {
                s.create("stock.move.line", row("move_id", m, "lot_id", lot, "qty_done", qty), null);
                break;
            }
        }
        double producing = d("mrp.production", mo, "qty_producing") + qty;
        set("mrp.production", mo, "qty_producing", producing,
                "state", producing >= d("mrp.production", mo, "product_qty") && s.major() >= 13 ? "to_close" : "progress");
    }

    /** Closes the open time logs of a work order. */
    private void stopWork(int workorder) {
        for (Integer t : find("mrp.workcenter.productivity", "workorder_id", "=", workorder, "date_end", "=", false)) {
            String start = str("mrp.workcenter.productivity", t, "date_start");
            double minutes = (java.sql.Timestamp.valueOf(now()).getTime() - java.sql.Timestamp.valueOf(start).getTime()) / 60000.0;
            set("mrp.workcenter.productivity", t, "date_end", now(), "duration", minutes);
        }
    }

    /** Records the quantity a work order is producing: a finished line with its lot, the order's
     * producing quantity, and the work order (and then, from 13, the order) closed once all is produced. */
    private void recordProduction(int wo) {
        Integer mo = m2o("mrp.workorder", wo, "production_id");
        // before 13 the work order's lot is its final lot, and it consumes its share of the components
        String lotField = s.major() < 13 ? "final_lot_id" : "finished_lot_id";
        Integer lot = m2o("mrp.workorder", wo, lotField);
        double qty = d("mrp.workorder", wo, "qty_producing");
        if (!"none".equals(str("mrp.production", mo, "product_tracking")) && lot == null) {
            throw new OdooError("odoo.exceptions.UserError", "You need to provide a lot for the finished product.");
        }
        if (qty <= 0) {
            throw new OdooError("odoo.exceptions.UserError", "Please set the quantity you are currently producing. It should be different from zero.");
        }
        for (Integer m : find("stock.move", "production_id", "=", mo, "product_id", "=", m2o("mrp.production", mo, "product_id"))) {
            if (!Arrays.asList("done", "cancel").contains(s.get("stock.move", m, "state"))) {
                s.create("stock.move.line", row("move_id", m, "lot_id", lot, "qty_done", qty), null);
                break;
            }
        }
        for (Integer m : s.major() < 13 ? find("stock.move", "raw_material_production_id", "=", mo) : Collections.<Integer>emptyList()) {
            setDone(m, d("stock.move", m, "quantity_done") + d("stock.move", m, "product_uom_qty") * qty / d("mrp.production", mo, "product_qty"));
        }
        set("mrp.production", mo, "qty_producing", d("mrp.production", mo, "qty_producing") + qty);
        double produced = d("mrp.workorder", wo, "qty_produced") + qty;
        double rest = d("mrp.workorder", wo, "qty_production") - produced;
        set("mrp.workorder", wo, "qty_produced", produced, "qty_producing", Math.max(rest, 0));
        if (rest > 0) {
            set("mrp.workorder", wo, lotField, null);
        } else {
            stopWork(wo);
            set("mrp.workorder", wo, "state", "done", "date_finished", now());
        }
        if (s.major() >= 13 && find("mrp.workorder", "production_id", "=", mo, "state", "in", Arrays.asList("pending", "ready", "progress")).isEmpty()) {
            set("mrp.production", mo, "state", "to_close");
        }
    }

    private Object markDone(List<Integer> productions, Map<String, Object> context) {
        List<Integer> nothing = new ArrayList<>(), partial = new ArrayList<>();
        for (Integer mo : productions) {
            double producing = d("mrp.production", mo, "qty_producing");
            if (producing <= 0) nothing.add(mo);
            else if (producing < d("mrp.production", mo, "product_qty")) partial.add(mo);
        }
        if (!nothing.isEmpty() && !truth(map(context).get("skip_immediate"))) {
            return wizard("mrp.immediate.production", "mo_ids", nothing, "immediate_production_line_ids", "production_id",
                    "to_immediate", "button_mark_done_production_ids", "Immediate Production?");
        }
        if (!partial.isEmpty() && !truth(map(context).get("skip_backorder"))) {
            return wizard("mrp.production.backorder", "mrp_production_ids", partial, "mrp_production_backorder_line_ids",
                    "mrp_production_id", "to_backorder", "button_mark_done_production_ids", "Create Backorder?");
        }
        for (Integer mo : productions) produce(mo, true);
        return true;
    }

    /** Consumes the components for the quantity being produced, puts the product into stock and
     * closes the order; the rest goes to a new order when a backorder is wanted. */
    private void produce(int mo, boolean backorder) {
        double planned = d("mrp.production", mo, "product_qty");
        double producing = d("mrp.production", mo, "qty_producing");
        if (producing <= 0) producing = planned;
        double ratio = producing / planned;
        Map<Integer, Double> rest = new LinkedHashMap<>();
        for (Integer m : productionMoves(mo)) {
            if (Arrays.asList("done", "cancel").contains(s.get("stock.move", m, "state"))) continue;
            double demand = d("stock.move", m, "product_uom_qty");
            if (d("stock.move", m, "quantity_done") <= 0) setDone(m, demand * ratio);
            // from 14.0 the order names the lot of what it produces
            Integer lot = m2o("mrp.production", mo, "lot_producing_id");
            if (lot != null && m2o("stock.move", m, "production_id") != null) {
                for (Integer l : lines(m)) set("stock.move.line", l, "lot_id", lot);
            }
            double done = finish(m);
            if (done < demand) rest.put(m, demand - done);
        }
        set("mrp.production", mo, "state", "done", "product_qty", producing, "qty_producing", producing, "date_finished", now());
        if (backorder && producing < planned) {
            // Every backorder is named with the suffix -002 and given sequence 2, while Odoo gives
            // each later backorder the next number (-003, -004 and so on) from backorder_sequence.
            int next = s.create("mrp.production", row("name", str("mrp.production", mo, "name") + "-002",
                    "product_id", m2o("mrp.production", mo, "product_id"), "product_qty", planned - producing,
                    "product_uom_id", m2o("mrp.production", mo, "product_uom_id"), "location_src_id", m2o("mrp.production", mo, "location_src_id"),
                    "location_dest_id", m2o("mrp.production", mo, "location_dest_id"), "picking_type_id", m2o("mrp.production", mo, "picking_type_id"),
                    "origin", s.get("mrp.production", mo, "origin"), "company_id", 1, "state", "confirmed", "backorder_sequence", 2), null);
            for (Map.Entry<Integer, Double> e : rest.entrySet()) {
                boolean raw = m2o("stock.move", e.getKey(), "raw_material_production_id") != null;
                int copy = s.copy("stock.move", e.getKey(), row(raw ? "raw_material_production_id" : "production_id", next,
                        "product_uom_qty", e.getValue(), "state", "confirmed"));
                if (raw) reserve(copy, false);
            }
        }
    }

    /** Procures a replenishment: a receipt of its quantity into its warehouse's stock, confirmed. */
    private void replenish(int replenish) {
        Map<String, Object> row = r("product.replenish", replenish);
        Integer warehouse = toInt(row.get("warehouse_id"));
        Integer type = m2o("stock.warehouse", warehouse, "in_type_id");
        int picking = s.create("stock.picking", row("picking_type_id", type, "location_dest_id", m2o("stock.warehouse", warehouse, "lot_stock_id"),
                "origin", "Replenishment", "scheduled_date", row.get("date_planned"), "company_id", 1, "move_type", "direct"), null);
        s.create("stock.move", row("picking_id", picking, "product_id", row.get("product_id"), "product_uom_qty", num(row.get("quantity")),
                "product_uom", row.get("product_uom_id")), null);
        confirm(picking);
    }

    /** Moves a scrap's quantity out of its location into the scrap location and closes it. */
    private void scrap(int scrap) {
        Map<String, Object> row = r("stock.scrap", scrap);
        Integer product = toInt(row.get("product_id")), location = toInt(row.get("location_id"));
        double qty = num(row.get("scrap_qty"));
        int move = s.create("stock.move", row("product_id", product, "product_uom_qty", qty, "location_id", location,
                "location_dest_id", row.get("scrap_location_id"), "name", str("stock.scrap", scrap, "name"), "state", "done",
                "date", now(), "company_id", 1), null);
        s.create("stock.move.line", row("move_id", move, "qty_done", qty, "lot_id", row.get("lot_id"), "package_id", row.get("package_id")), null);
        // The quant is reduced whether or not enough is available, so it can go negative; Odoo's
        // scrap validation instead opens a warning wizard about insufficient quantity for a
        // storable product that lacks stock at that location.
        if (storable(product)) addQuant(product, location, toInt(row.get("lot_id")), toInt(row.get("package_id")), -qty);
        set("stock.scrap", scrap, "state", "done", "move_id", move, "date_done", now());
    }

    // ----------------------------------------------------------------------------- inventory

    /** The quantity on hand when a quant's count starts, kept on its row to find counts that went out of date. */
    private static final String COUNTED_FROM = "counted_from_quantity";

    private void counting(int quant) {
        Map<String, Object> row = r("stock.quant", quant);
        if (!truth(row.get("inventory_quantity_set"))) row.put(COUNTED_FROM, num(row.get("quantity")));
    }

    /** Applies counted quantities (stock.quant in inventory mode) as inventory moves; counts made
     * before the quantity on hand changed are first put to the user (the conflict wizard). */
    private Object applyInventory(List<Integer> quants, Map<String, Object> context) {
        List<Integer> outdated = new ArrayList<>();
        for (Integer q : quants) {
            Object from = r("stock.quant", q).get(COUNTED_FROM);
            if (truth(s.get("stock.quant", q, "inventory_quantity_set")) && from != null && num(from) != d("stock.quant", q, "quantity")) outdated.add(q);
        }
        if (!outdated.isEmpty() && !truth(map(context).get("skip_conflict"))) {
            return wizardAction("stock.inventory.conflict", s.create("stock.inventory.conflict",
                    row("quant_ids", Collections.singletonList(Arrays.asList(6, 0, outdated))), null), "Conflict in Inventory",
                    row("default_quant_ids", outdated));
        }
        List<Integer> untracked = new ArrayList<>();
        for (Integer q : quants) {
            Integer product = m2o("stock.quant", q, "product_id");
            if (!"none".equals(str("product.product", product, "tracking")) && m2o("stock.quant", q, "lot_id") == null
                    && d("stock.quant", q, "inventory_diff_quantity") != 0) untracked.add(q);
        }
        if (!untracked.isEmpty() && !truth(map(context).get("skip_tracking"))) {
            return wizardAction("stock.track.confirmation", s.create("stock.track.confirmation",
                    row("quant_ids", Collections.singletonList(Arrays.asList(6, 0, quants))), null), "Tracked Products in Inventory Adjustment",
                    row("default_quant_ids", quants));
        }
        // The first location with usage inventory serves every product here, whereas Odoo uses the
        // product's inventory-loss location for the quant's company.
        Integer adjustment = find("stock.location", "usage", "=", "inventory").get(0);
        for (Integer q : quants) {
            if (!truth(s.get("stock.quant", q, "inventory_quantity_set"))) continue;
            double diff = d("stock.quant", q, "inventory_diff_quantity");
            Integer location = m2o("stock.quant", q, "location_id");
            Integer product = m2o("stock.quant", q, "product_id");
            int move = s.create("stock.move", row("product_id", product, "product_uom_qty", Math.abs(diff), "is_inventory", true,
                    "location_id", diff > 0 ? adjustment : location, "location_dest_id", diff > 0 ? location : adjustment,
                    "name", "Product Quantity Updated", "state", "done", "date", now(), "company_id", 1), null);
            s.create("stock.move.line", row("move_id", move, "qty_done", Math.abs(diff), "lot_id", m2o("stock.quant", q, "lot_id"),
                    "package_id", diff > 0 ? null : m2o("stock.quant", q, "package_id"),
                    "result_package_id", diff > 0 ? m2o("stock.quant", q, "package_id") : null), null);
            set("stock.quant", q, "quantity", d("stock.quant", q, "inventory_quantity"), "inventory_quantity", 0.0,
                    "inventory_quantity_set", false, "inventory_date", now());
            r("stock.quant", q).remove(COUNTED_FROM);
        }
        return false;
    }

    private void startInventory(int inventory) {
        if (!"draft".equals(s.get("stock.inventory", inventory, "state"))) return;
        List<Integer> locations = ids(s.get("stock.inventory", inventory, "location_ids"));
        List<Integer> products = ids(s.get("stock.inventory", inventory, "product_ids"));
        List<Object> domain = new ArrayList<>();
        domain.add(Arrays.asList("location_id.usage", "in", Arrays.asList("internal", "transit")));
        if (!locations.isEmpty()) domain.add(Arrays.asList("location_id", "child_of", locations));
        if (!products.isEmpty()) domain.add(Arrays.asList("product_id", "in", products));
        // before 13: one location and one product, and a partial inventory starts with no lines
        Integer location = m2o("stock.inventory", inventory, "location_id");
        if (location != null) domain.add(Arrays.asList("location_id", "child_of", location));
        Integer product = m2o("stock.inventory", inventory, "product_id");
        if (product != null) domain.add(Arrays.asList("product_id", "=", product));
        if ("partial".equals(s.get("stock.inventory", inventory, "filter"))) domain.add(Arrays.asList("id", "=", 0));
        boolean prefill = "counted".equals(s.get("stock.inventory", inventory, "prefill_counted_quantity"));
        for (Integer q : s.search(s.model("stock.quant"), domain, 0, 0, null)) {
            s.create("stock.inventory.line", row("inventory_id", inventory, "product_id", m2o("stock.quant", q, "product_id"),
                    "location_id", m2o("stock.quant", q, "location_id"), "prod_lot_id", m2o("stock.quant", q, "lot_id"),
                    "package_id", m2o("stock.quant", q, "package_id"), "theoretical_qty", d("stock.quant", q, "quantity"),
                    "product_qty", prefill ? d("stock.quant", q, "quantity") : 0.0,
                    "product_uom_id", s.get("product.product", m2o("stock.quant", q, "product_id"), "uom_id")), null);
        }
        set("stock.inventory", inventory, "state", "confirm");
    }

    private void validateInventory(int inventory) {
        for (Integer l : find("stock.inventory.line", "inventory_id", "=", inventory)) {
            double diff = d("stock.inventory.line", l, "product_qty") - d("stock.inventory.line", l, "theoretical_qty");
            if (diff != 0) {
                addQuant(m2o("stock.inventory.line", l, "product_id"), m2o("stock.inventory.line", l, "location_id"),
                        m2o("stock.inventory.line", l, "prod_lot_id"), m2o("stock.inventory.line", l, "package_id"), diff);
            }
        }
        set("stock.inventory", inventory, "state", "done", "date", now());
    }
}
