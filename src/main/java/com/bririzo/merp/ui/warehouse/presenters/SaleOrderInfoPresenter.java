/*
 * Edits one sale order shown on a form: it keeps a single SaleOrder map, changes it in response to
 * the view's pickers and dialogs, and redraws through updateScreen, which ends in view.fillFields.
 * Choices that affect other fields (partner, quotation template, pricelist) are sent to the
 * server's onchange call through ErpV8DataService. The returned values are merged into the order
 * after processOrderLines replaces pair values inside the order lines. Lookup lists are loaded
 * with company-scoped search domains before a choice dialog opens. Each public action that goes to
 * the server shows loading first and hides it again on both success and failure. A new order gets
 * its starting values from loadDefaultOrderData, which takes one of two request paths depending on
 * the server version.
 */
package com.bririzo.merp.ui.warehouse.presenters;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyLinkOperation;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpOnChangeResult;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.dto.response.model.User;
import com.bririzo.merp.remote.v8.ErpV8DataService;
import com.bririzo.merp.ui.warehouse.model.Order;
import com.bririzo.merp.ui.warehouse.model.PaymentTerm;
import com.bririzo.merp.ui.warehouse.model.Pricelist;
import com.bririzo.merp.ui.warehouse.model.SaleOrder;
import com.bririzo.merp.ui.warehouse.model.SaleOrderTemplate;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.util.ValueHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Changes the SaleOrder it was given in place rather than copying it, so the caller's object and
 * getSaleOrder see every change.
 */
public class SaleOrderInfoPresenter implements SaleOrderInfoContract.Presenter {

    /**
     * Receives every redraw, loading indicator and dialog request, including those made from
     * server callbacks after a request returns.
     */
    private final SaleOrderInfoContract.View view;
    /**
     * Each selection and onchange merge writes into this map, and onChangeOrder, onchangePricelist
     * and onchangeQuotationTemplate read its current values to build their requests.
     */
    private final SaleOrder saleOrder;

    public SaleOrderInfoPresenter(SaleOrderInfoContract.View view, SaleOrder saleOrder) {
        this.view = view;
        // A null argument is replaced with an empty order, so this field is never null and later
        // getters and put calls need no null checks.
        this.saleOrder = saleOrder == null ? new SaleOrder() : saleOrder;
    }

    /**
     * Makes sure the displayed tag pairs match tag_ids before calling fillFields. With no tag ids,
     * the old pairs are cleared. Otherwise the names are reloaded when the pairs are empty, their
     * count differs, or any pair's key is missing from the ids; for example, ids [3, 5] with pairs
     * [(3, A)] differ in size and trigger loadTags. If the tag load fails, only the loading
     * indicator is hidden and the fields are not filled.
     */
    @Override
    public void updateScreen() {
        if(ValueHelper.isEmpty(saleOrder.getTagIds())) {
            saleOrder.setTags(null);
            view.fillFields(saleOrder);
        } else {
            List<ErpId> tagIds = saleOrder.getTagIds();
            List<ErpIdPair> tags = saleOrder.getTags();
            if(ValueHelper.isEmpty(tags) || tags.size() != tagIds.size() || !Stream.of(tags).allMatch(tag -> tagIds.contains(tag.getKey()))) {
                view.showLoading();
                loadTags(tagIds, responseData -> {
                    view.hideLoading();
                    saleOrder.setTags(responseData);
                    view.fillFields(saleOrder);
                }, view::hideLoading);
            } else {
                view.fillFields(saleOrder);
            }
        }
    }

    /**
     * Builds starting values for the given partner and merges them into the held order with
     * putAll, so keys missing from the result keep their current values. On v14 and higher, an
     * empty-record onchange runs first and the partner onchange follows it. On older servers, only
     * user_id is taken from the default values before the partner onchange. In both paths
     * partner_id is put before the onchange data, so a partner_id returned by the server wins.
     */
    @Override
    public void loadDefaultOrderData(ErpIdPair partner) {

        view.showLoading();
        SaleOrder order = new SaleOrder();
        // Odoo 14 and higher: call the onchange function manually
        if(ErpService.getInstance().isV14AndHigher()) {
            callOnchangeSaleOrder(partner, data -> {
                view.hideLoading();
                order.put("partner_id", partner.toArray());
                order.putAll(data);

                saleOrder.putAll(order);
                updateScreen();
            }, view::hideLoading);
        } else {
            // older versions: get default data from server
            ErpService.getInstance().getDataService().getDefaultValues("sale.order",
                    Order.fields(Order.FIELDS), new HashMap<>(), null, new JsonResponseHandler<ErpGenericResponse<HashMap<String, Object>>>() {
                        @Override
                        public void onSuccess(ErpGenericResponse<HashMap<String, Object>> response) {
                            if(response.result.containsKey("user_id")) {
                                // The default user_id is stored as the value returned by
                                // ValueHelper.dataToLong, not as a pair, and the partner onchange
                                // data merged below can replace it.
                                order.put("user_id", ValueHelper.dataToLong(response.result.get("user_id")));
                            }

                            // onChangeOrder builds its request from the held saleOrder, not from
                            // this local order, so the user_id set above is not part of that
                            // request.
                            onChangeOrder(partner, data -> {
                                view.hideLoading();
                                order.put("partner_id", partner.toArray());
                                order.putAll(data);

                                saleOrder.putAll(order);
                                updateScreen();
                            }, view::hideLoading);
                        }

                        @Override
                        public void onFailure(Throwable t, String msg) {
                            view.hideLoading();
                        }

                        @Override
                        public void onFail(ErpBaseResponse response) {
                            view.hideLoading();
                        }
                    });
        }
    }

    /**
     * The picked record is stored as a two-element [id, name] array. No onchange runs, so no other
     * field is recomputed from the new address.
     */
    @Override
    public void selectInvoiceAddress() {
        view.showModelPickerDialog("res.partner", record -> {
            saleOrder.put("partner_invoice_id", arrayFromPair(record.getId(), record.getName()));
            updateScreen();
        });
    }

    /**
     * Works like selectInvoiceAddress but writes partner_shipping_id.
     */
    @Override
    public void selectDeliveryAddress() {
        view.showModelPickerDialog("res.partner", record -> {
            saleOrder.put("partner_shipping_id", arrayFromPair(record.getId(), record.getName()));
            updateScreen();
        });
    }

    /**
     * Warehouses are fetched again each time the chooser opens. The chosen pair is stored in its
     * array form and the form is redrawn.
     */
    @Override
    public void selectWarehouse() {
        view.showLoading();
        loadWarehouses(responseData -> {
            view.hideLoading();
            view.showChooseRecordDialog(R.string.title_warehouses, responseData, pair -> {
                saleOrder.put("warehouse_id", pair.toArray());
                updateScreen();
            });
        }, view::hideLoading);
    }

    /**
     * The dialog returns an index, which is mapped back through ShippingPolicy.values(). The
     * labels are built in that same order, so the index points at the right policy. The stored
     * value is the policy's getValue(), not its label.
     */
    @Override
    public void selectShippingPolicy() {
        List<String> policies = new ArrayList<>();
        for (Order.ShippingPolicy policy : Order.ShippingPolicy.values()) {
            policies.add(view.getString(policy.getName()));
        }

        view.showChooseOneDialog(R.string.shipping_policy, policies, policyIndex -> {
            Order.ShippingPolicy policy = Order.ShippingPolicy.values()[policyIndex];
            saleOrder.put("picking_policy", policy.getValue());
            updateScreen();
        });
    }

    @Override
    public void selectDeliveryDate() {
        view.showSetDateDialog(date -> {
            // A null date leaves the order unchanged and skips the redraw.
            if(date != null) {
                // commitment_date is stored as the string form of the ValueHelper request
                // conversion. validity_date below is formatted as a plain day instead.
                saleOrder.put("commitment_date", ValueHelper.convertDateTimeToOdooRequest(date).toString());
                updateScreen();
            }
        });
    }

    /**
     * Runs in two stages, each with its own loading indicator. First the templates are loaded;
     * after a choice, the template onchange runs and its values, which can include order lines,
     * are merged in.
     */
    @Override
    public void selectQuotationTemplate() {
        view.showLoading();
        loadQuotationTemplates(responseData -> {
            view.hideLoading();
            view.showChooseRecordDialog(R.string.quotation_template, responseData, pair -> {

                view.showLoading();
                onchangeQuotationTemplate(pair, data -> {
                    view.hideLoading();
                    saleOrder.putAll(data);
                    updateScreen();
                }, view::hideLoading);

            });
        }, view::hideLoading);
    }

    @Override
    public void selectExpirationDate() {
        view.showSetDateDialog(date -> {
            if(date != null) {
                // validity_date is a date: the picked day in the user's zone, not the UTC day
                SimpleDateFormat day = (SimpleDateFormat) ValueHelper.ERP_SHORT_DATE_FORMAT.clone();
                day.setTimeZone(ErpService.getInstance().getSession().getTimeZone());
                saleOrder.put("validity_date", day.format(date));
                updateScreen();
            }
        });
    }

    /**
     * Uses the same two-stage flow as the quotation template: list the pricelists, then send the
     * choice through onchangePricelist so the server can return updated order_line values.
     */
    @Override
    public void selectPricelist() {
        view.showLoading();
        loadPricelists(responseData -> {
            view.hideLoading();
            view.showChooseRecordDialog(R.string.pricelist, responseData, pair -> {
                view.showLoading();
                onchangePricelist(pair, data -> {
                    view.hideLoading();
                    saleOrder.putAll(data);
                    updateScreen();
                }, view::hideLoading);
            });
        }, view::hideLoading);
    }

    /**
     * Stores the CharSequence as given and does not call updateScreen, so the view is not refilled
     * on each edit.
     */
    @Override
    public void updateCustomerReference(CharSequence text) {
        saleOrder.put("client_order_ref", text);
    }

    /**
     * Works like selectWarehouse, but offers terms that belong to the session company or have no
     * company.
     */
    @Override
    public void selectPaymentTerms() {
        view.showLoading();
        loadPaymentTerms(responseData -> {
            view.hideLoading();
            view.showChooseRecordDialog(R.string.payment_terms, responseData, pair -> {
                saleOrder.put("payment_term_id", pair.toArray());
                updateScreen();
            });
        }, view::hideLoading);
    }

    /**
     * Unlike the other choosers, the user is stored through arrayFromPair, built from the pair's
     * key and value.
     */
    @Override
    public void selectSalesperson() {
        view.showLoading();
        loadSalespersons(responseData -> {
            view.hideLoading();
            view.showChooseRecordDialog(R.string.salesperson, responseData, pair -> {
                saleOrder.put("user_id", arrayFromPair(pair.getKey(), pair.getValue()));
                updateScreen();
            });
        }, view::hideLoading);
    }

    /**
     * Both tag_ids and the tag pairs are set from the same selection. The check in updateScreen
     * therefore finds them consistent, and no reload follows.
     */
    @Override
    public void selectTags() {
        view.showMultiSelectDialog("crm.tag", R.string.tags, saleOrder.getTags(), new_tags -> {
            saleOrder.put("tag_ids", Stream.of(new_tags).map(ErpIdPair::getKey).toList());
            saleOrder.setTags(new_tags);
            updateScreen();
        });
    }

    /**
     * Returns the live order object, not a copy.
     */
    @Override
    public SaleOrder getSaleOrder() {
        return saleOrder;
    }

    /**
     * Sends the template id, plus the pricelist id when one is set, to the server onchange with
     * sale_order_template_id as the triggering field. The marker map lists field names and
     * order_line subfield names, each flagged "1" or empty, and is passed unchanged to
     * callOnChangeFunction. The data service must be an ErpV8DataService, or the cast throws
     * ClassCastException.
     */
    private void onchangeQuotationTemplate(ErpIdPair quotationTemplate, Consumer<SaleOrder> onSuccess, Runnable onFailure) {
        // build special marker map for response
        ErpRecord data = new ErpRecord();
        data.put("sale_order_template_id", quotationTemplate.getKey());
        if(!ValueHelper.isEmpty(saleOrder.getPriceList())) {
            data.put("pricelist_id", saleOrder.getPriceList().getKey());
        }

        HashMap<String, String> specialMarker = new HashMap<>();
        specialMarker.put("sale_order_template_id", "1");
        specialMarker.put("validity_date", "");
        specialMarker.put("order_line", "1");
        specialMarker.put("order_line" + ".name", "");
        specialMarker.put("order_line" + ".product_id", "1");
        specialMarker.put("order_line" + ".product_uom", "1");
        specialMarker.put("order_line" + ".price_subtotal", "");
        specialMarker.put("order_line" + ".price_unit", "1");
        specialMarker.put("order_line" + ".price_total", "1");
        specialMarker.put("order_line" + ".product_uom_qty", "1");
        specialMarker.put("order_line" + ".tax_id", "1");


        ((ErpV8DataService)ErpService.getInstance().getDataService()).callOnChangeFunction(
                "sale.order", data, "sale_order_template_id", specialMarker,
                ErpService.getInstance().getSession().getUserContext(),
                new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<ErpOnChangeResult> response) {

                        // The server values are merged after the template pair, so a
                        // sale_order_template_id returned by the server replaces the one put
                        // first.
                        SaleOrder order = new SaleOrder(new ErpRecord(response.result.getValue()));
                        SaleOrder result = new SaleOrder();
                        result.put("sale_order_template_id", quotationTemplate.toArray());
                        result.putAll(order);

                        // order_line is rewritten only when it is a List; any other value passes
                        // through unchanged.
                        if (result.get("order_line") != null &&
                                (result.get("order_line") instanceof List)) {
                            List<?> con_list = (List<?>) result.get("order_line");

                            result.put("order_line", processOrderLines(con_list));
                        }
                        onSuccess.accept(result);
                    }

                    @Override
                    public void onFailure(Throwable t, String msg) {
                        onFailure.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFailure.run();
                    }
                });
    }

    /**
     * Sends the chosen pricelist, the current currency if one is set, and any existing order lines
     * to the onchange with pricelist_id as the triggering field. It uses the same marker layout
     * and cast precondition as onchangeQuotationTemplate, with currency_id added.
     */
    private void onchangePricelist(ErpIdPair pricelist, Consumer<SaleOrder> onSuccess, Runnable onFailure) {
        // build special marker map for response
        ErpRecord data = new ErpRecord();
        data.put("pricelist_id", pricelist.getKey());
        if(!ValueHelper.isEmpty(saleOrder.getCurrency())) {
            data.put("currency_id", saleOrder.getCurrency().getKey());
        }
        if(!ValueHelper.isEmpty(saleOrder.getToManyData("order_line"))) {
            // send existing lines as link operations
            data.put("order_line", Stream.of(saleOrder.getToManyData("order_line"))
                    .map(OE2ManyLinkOperation::new).toList());
        }

        HashMap<String, String> specialMarker = new HashMap<>();
        specialMarker.put("pricelist_id", "1");
        specialMarker.put("currency_id", "1");
        specialMarker.put("order_line", "1");
        specialMarker.put("order_line" + ".name", "");
        specialMarker.put("order_line" + ".product_id", "1");
        specialMarker.put("order_line" + ".product_uom", "1");
        specialMarker.put("order_line" + ".price_subtotal", "");
        specialMarker.put("order_line" + ".price_unit", "1");
        specialMarker.put("order_line" + ".price_total", "1");
        specialMarker.put("order_line" + ".product_uom_qty", "1");
        specialMarker.put("order_line" + ".tax_id", "1");


        ((ErpV8DataService)ErpService.getInstance().getDataService()).callOnChangeFunction(
                "sale.order", data, "pricelist_id", specialMarker,
                ErpService.getInstance().getSession().getUserContext(),
                new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<ErpOnChangeResult> response) {

                        // Result handling matches onchangeQuotationTemplate: the pricelist pair
                        // goes in first, the server values are merged over it, then order_line is
                        // rewritten.
                        SaleOrder order = new SaleOrder(new ErpRecord(response.result.getValue()));
                        SaleOrder result = new SaleOrder();
                        result.put("pricelist_id", pricelist.toArray());
                        result.putAll(order);

                        if (result.get("order_line") != null &&
                                (result.get("order_line") instanceof List)) {
                            List<?> con_list = (List<?>) result.get("order_line");

                            result.put("order_line", processOrderLines(con_list));
                        }
                        onSuccess.accept(result);
                    }

                    @Override
                    public void onFailure(Throwable t, String msg) {
                        onFailure.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFailure.run();
                    }
                });
    }

    /**
     * Chains two onchange calls. The first runs on an empty record with no triggering field and
     * asks only about company_id and warehouse_id; the second is onChangeOrder for the partner.
     * The partner result is merged over the first result, so keys present in both take the partner
     * values. A failure in either call runs onFailure once, and onSuccess is not called.
     */
    private void callOnchangeSaleOrder(ErpIdPair partner, Consumer<SaleOrder> onSuccess, Runnable onFailure) {

        ErpV8DataService dataService = (ErpV8DataService)ErpService.getInstance().getDataService();
        ErpRecord record_data = new ErpRecord();

        HashMap<String, String> specialMarker = new HashMap<>();
        specialMarker.put("company_id", "1");
        specialMarker.put("warehouse_id", "1");

        dataService.callOnChangeFunction("sale.order", record_data, null, specialMarker,
                ErpService.getInstance().getSession().getUserContext(),
                new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<ErpOnChangeResult> response) {

                        // set results after initial onchange call
                        SaleOrder today = new SaleOrder(new ErpRecord(response.result.getValue()));
                        // def starts empty and takes only the keys the server returned before the
                        // partner data is merged in.
                        SaleOrder def = new SaleOrder(new ErpRecord());
                        def.putAll(today);

                        // then run the partner onchange and merge its result into def
                        onChangeOrder(partner, partnerData -> {
                            def.putAll(partnerData);
                            onSuccess.accept(def);
                        }, onFailure);
                    }

                    @Override
                    public void onFailure(Throwable t, String msg) {
                        onFailure.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFailure.run();
                    }
                });

    }

    /**
     * Sends the partner id, and for payment term, pricelist, invoice and shipping address,
     * currency and quotation template, the key held on saleOrder when it is non-empty. The server
     * therefore evaluates the partner change against the order as it stands. Empty values are left
     * out of the request rather than sent as empty keys. As in the other onchange helpers, the
     * data service must be an ErpV8DataService.
     */
    private void onChangeOrder(ErpIdPair partner, Consumer<SaleOrder> onSuccess, Runnable onFailure) {
        // build special marker map for response
        ErpRecord data = new ErpRecord();
        data.put("partner_id", partner.getKey());
        if(!ValueHelper.isEmpty(saleOrder.getPaymentTerm())) {
            data.put("payment_term_id", saleOrder.getPaymentTerm().getKey());
        }
        if(!ValueHelper.isEmpty(saleOrder.getPriceList())) {
            data.put("pricelist_id", saleOrder.getPriceList().getKey());
        }
        if(!ValueHelper.isEmpty(saleOrder.getPartnerInvoiceId())) {
            data.put("partner_invoice_id", saleOrder.getPartnerInvoiceId().getKey());
        }
        if(!ValueHelper.isEmpty(saleOrder.getPartnerShippingId())) {
            data.put("partner_shipping_id", saleOrder.getPartnerShippingId().getKey());
        }
        if(!ValueHelper.isEmpty(saleOrder.getCurrency())) {
            data.put("currency_id", saleOrder.getCurrency().getKey());
        }
        if(!ValueHelper.isEmpty(saleOrder.getQuotationTemplate())) {
            data.put("sale_order_template_id", saleOrder.getQuotationTemplate().getKey());
        }
        if(!ValueHelper.isEmpty(saleOrder.getToManyData("order_line"))) {
            // send existing lines as link operations
            data.put("order_line", Stream.of(saleOrder.getToManyData("order_line"))
                    .map(OE2ManyLinkOperation::new).toList());
        }

        // This marker set is wider than the pricelist and template ones: it adds the addresses,
        // payment term, currency, template and validity_date.
        HashMap<String, String> specialMarker = new HashMap<>();
        specialMarker.put("partner_id", "1");
        specialMarker.put("payment_term_id", "");
        specialMarker.put("pricelist_id", "");
        specialMarker.put("partner_invoice_id", "");
        specialMarker.put("partner_shipping_id", "1");
        specialMarker.put("currency_id", "1");
        specialMarker.put("sale_order_template_id", "1");
        specialMarker.put("validity_date", "");
        specialMarker.put("order_line", "1");
        specialMarker.put("order_line" + ".name", "");
        specialMarker.put("order_line" + ".product_id", "1");
        specialMarker.put("order_line" + ".product_uom", "1");
        specialMarker.put("order_line" + ".price_subtotal", "");
        specialMarker.put("order_line" + ".price_unit", "1");
        specialMarker.put("order_line" + ".price_total", "1");
        specialMarker.put("order_line" + ".product_uom_qty", "1");
        specialMarker.put("order_line" + ".tax_id", "1");


        ((ErpV8DataService)ErpService.getInstance().getDataService()).callOnChangeFunction(
                "sale.order", data, "partner_id", specialMarker,
                ErpService.getInstance().getSession().getUserContext(),
                new JsonResponseHandler<ErpGenericResponse<ErpOnChangeResult>>() {
                    @Override
                    public void onSuccess(ErpGenericResponse<ErpOnChangeResult> response) {

                        // Unlike the pricelist and template handlers, no chosen pair is put in
                        // first; loadDefaultOrderData adds partner_id itself.
                        SaleOrder today = new SaleOrder(new ErpRecord(response.result.getValue()));
                        SaleOrder order = new SaleOrder(new ErpRecord());
                        order.putAll(today);

                        // Order lines are rewritten before delivery so callers receive keys in
                        // place of pair values.
                        if (order.get("order_line") != null &&
                                (order.get("order_line") instanceof List)) {
                            List<?> con_list = (List<?>) order.get("order_line");

                            order.put("order_line", processOrderLines(con_list));
                        }

                        onSuccess.accept(order);
                    }

                    @Override
                    public void onFailure(Throwable t, String msg) {
                        onFailure.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFailure.run();
                    }
                });
    }

    /**
     * Reads only the id and name of the given crm.tag records and turns each returned record into
     * an ErpIdPair, in the order the response lists them.
     */
    private void loadTags(List<ErpId> tagIds, Consumer<List<ErpIdPair>> onSuccess, Runnable onFailure) {
        ErpService.getInstance().getDataService().loadModelData("crm.tag", tagIds,
                ErpRecord.fields(new String[]{"id", "name"}),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        onSuccess.accept(Stream.of(response.getResult())
                                .map(record -> new ErpIdPair(record.getId(), record.getName())).toList());
                    }

                    @Override
                    public void onFailure(Throwable t, String msg) {
                        onFailure.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFailure.run();
                    }
                });
    }

    /**
     * Lists the stock.warehouse records whose company_id equals the session company, converted
     * through Warehouse.converter().
     */
    private void loadWarehouses(Consumer<List<Warehouse>> onSuccess, Runnable onFailure) {
        Object[] domain = {OEDomain.eq("company_id", ErpService.getInstance().getSession().getCompanyId())};
        ErpService.getInstance().getDataService().loadSearchData("stock.warehouse",
                Warehouse.fields(Warehouse.getFields()), null, domain, new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        onSuccess.accept(ValueHelper.convertRecords(response.getResult().getRecords(), Warehouse.converter()));
                    }

                    @Override
                    public void onFailure(Throwable t, String msg) {
                        onFailure.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFailure.run();
                    }
                    },
                true);
    }

    /**
     * Users are filtered on company_ids against the session company and built with the User
     * constructor that takes a record.
     */
    private void loadSalespersons(Consumer<List<User>> onSuccess, Runnable onFailure) {
        Object[] domain = {OEDomain.eq("company_ids", ErpService.getInstance().getSession().getCompanyId())};
        ErpService.getInstance().getDataService().loadSearchData("res.users", User.fields(User.getFields()),
                null, domain, new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        onSuccess.accept(ValueHelper.convertRecords(response.getResult().getRecords(), User::new));
                    }

                    @Override
                    public void onFailure(Throwable t, String msg) {
                        onFailure.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFailure.run();
                    }
                },
                true);
    }

    /**
     * The domain accepts company_id equal to the session company or false, so payment terms with
     * no company are offered too.
     */
    private void loadPaymentTerms(Consumer<List<PaymentTerm>> onSuccess, Runnable onFailure) {
        Object[] domain = { OEDomain.in("company_id", Arrays.asList(ErpService.getInstance().getSession().getCompanyId(), false))};
        ErpService.getInstance().getDataService().loadSearchData("account.payment.term",
                PaymentTerm.fields(PaymentTerm.FIELDS), null, domain, new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        onSuccess.accept(ValueHelper.convertRecords(response.getResult().getRecords(), PaymentTerm.converter()));
                    }

                    @Override
                    public void onFailure(Throwable t, String msg) {
                        onFailure.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFailure.run();
                    }
                },
                true);
    }

    /**
     * Uses the same company-or-false domain as the payment terms, applied to sale.order.template.
     */
    private void loadQuotationTemplates(Consumer<List<SaleOrderTemplate>> onSuccess, Runnable onFailure) {
        Object[] domain = { OEDomain.in("company_id", Arrays.asList(ErpService.getInstance().getSession().getCompanyId(), false))};
        ErpService.getInstance().getDataService().loadSearchData("sale.order.template",
                SaleOrderTemplate.fields(SaleOrderTemplate.FIELDS), null, domain, new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        onSuccess.accept(ValueHelper.convertRecords(response.getResult().getRecords(), SaleOrderTemplate.converter()));
                    }

                    @Override
                    public void onFailure(Throwable t, String msg) {
                        onFailure.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFailure.run();
                    }
                },
                true);
    }

    /**
     * Uses the same company-or-false domain, applied to product.pricelist.
     */
    private void loadPricelists(Consumer<List<Pricelist>> onSuccess, Runnable onFailure) {
        Object[] domain = { OEDomain.in("company_id", Arrays.asList(ErpService.getInstance().getSession().getCompanyId(), false))};
        ErpService.getInstance().getDataService().loadSearchData("product.pricelist",
                Pricelist.fields(Pricelist.FIELDS), null, domain, new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        onSuccess.accept(ValueHelper.convertRecords(response.getResult().getRecords(), Pricelist.converter()));
                    }

                    @Override
                    public void onFailure(Throwable t, String msg) {
                        onFailure.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        onFailure.run();
                    }
                },
                true);
    }

    // replaces [id, name] pair values in order line dictionaries with plain ids
    @SuppressWarnings("unchecked")
    private List<?> processOrderLines(List<?> con_list) {

        // The list is changed in place and the same instance is returned. Each element that is
        // itself a list is scanned for Map members; other elements and members are skipped.
        for (Object i: con_list) {
            if (i instanceof List) {
                List<?> line = (List<?>) i;

                for (Object j: line) {
                    if (j instanceof Map) {
                        Map<Object, Object> row = (Map<Object, Object>) j;

                        // A map with any key that is not a String is left untouched.
                        boolean allStringKeys = Stream.of(row.keySet()).allMatch(k -> k instanceof String);

                        if (allStringKeys) {
                            Stream.of(row).forEach(item -> {
                                // When ValueHelper converts a value to a non-empty pair, the entry
                                // gets the pair's key instead; for example, a value read as the
                                // pair (7, name) becomes 7.
                                ErpIdPair pair = ValueHelper.dataToErpIdPair(item.getValue());

                                if (!ValueHelper.isEmpty(pair)) {
                                    // setValue is called on the map's own entries, which is how
                                    // the row is rewritten without building a new map.
                                    item.setValue(pair.getKey());
                                }
                            });
                        }
                    }
                }
            }
        }


        return con_list;
    }

    /**
     * Builds the two-element [id, name] form stored for partner_invoice_id, partner_shipping_id
     * and user_id.
     */
    private Object[] arrayFromPair(ErpId key, String value) {
        return new Object[]{key, value};
    }
}
