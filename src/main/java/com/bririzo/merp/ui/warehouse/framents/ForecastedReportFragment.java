/*
 * Shows the stock reserved for one product as a swipe-to-refresh list, loading it along one of two
 * paths chosen by server version. On v16 and higher a single remote call returns the report
 * values, which ForecastedInfo turns into ForecastedItem entries. On older servers the HTML
 * replenishment report is fetched and its "Reserved from stock" rows are parsed into model, id and
 * quantity. Sale-order lines and stock moves are then loaded to turn those rows into items. Each
 * list row can unreserve a picking, after which the report reloads. Product id and variant come
 * from the arguments set by newInstance, and the id is handed back to the parent fragment manager
 * when the view is destroyed.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.annimon.stream.IntPair;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.loopj.android.http.TextHttpResponseHandler;
import com.bririzo.merp.R;
import com.bririzo.merp.databinding.FragmentForecastedReportBinding;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.ResponseHandlerDecorator;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.ErpRecordResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.NewBaseFragment;
import com.bririzo.merp.ui.warehouse.adapters.ForecastedInfoAdapter;
import com.bririzo.merp.ui.warehouse.model.ForecastedInfo;
import com.bririzo.merp.ui.warehouse.model.ForecastedItem;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.SaleOrderLine;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.util.GsonHelper;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class ForecastedReportFragment extends NewBaseFragment {
    public static final String ARG_PRODUCT_ID = "arg_product_id";
    public static final String ARG_PRODUCT = "arg_product";
    /**
     * Result key under which onDestroyView sends the product id to the parent fragment manager.
     */
    public static final String KEY_REQUEST_UPDATE_PRODUCT = "key_request_update_product";

    private FragmentForecastedReportBinding binding;
    /**
     * Read from the arguments in onViewCreated and reused by swipe refresh and by the reload after
     * unreserving.
     */
    private ErpId productId;
    /**
     * Supplies the action bar subtitle and the unit of measure for rows that have no source model.
     */
    private ProductVariant productVariant;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentForecastedReportBinding.inflate(inflater, container,false);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.swipeContainer.setColorSchemeColors(getResources().getColor(R.color.action_bar), Color.WHITE);
        // The lambda reads the productId field when the refresh fires, not when it is registered,
        // so it sees the value set in onViewCreated.
        binding.swipeContainer.setOnRefreshListener(() -> loadForecastedReport(productId));
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        productId = (ErpId) requireArguments().getSerializable(ARG_PRODUCT_ID);
        productVariant = (ProductVariant) requireArguments().getSerializable(ARG_PRODUCT);
        loadForecastedReport(productId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted to the view so the action bar update runs after onResume has returned; the
        // subtitle is skipped when no variant was passed.
        requireView().post(() -> {
            ErpBaseUserActivity activity = (ErpBaseUserActivity) requireActivity();
            activity.setActionBarTitle(R.string.quants_reservation_title);
            if (productVariant != null) {
                activity.setActionBarSubTitle(productVariant.getDisplayName());
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Runs on every view destruction, including back navigation, so the parent always learns
        // which product was shown.
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_PRODUCT_ID, productId);
        getParentFragmentManager().setFragmentResult(KEY_REQUEST_UPDATE_PRODUCT, bundle);
        super.onDestroyView();
    }

    private void loadForecastedReport(ErpId erpId) {
        binding.swipeContainer.setRefreshing(Boolean.TRUE);
        // The v16 path returns early; the HTML parsing path below runs only for older servers.
        if (ErpService.getInstance().isV16AndHigher()) {
            loadReport16(erpId,
                    forecastedInfo -> {
                        List<ForecastedItem> forecastedItems = forecastedInfo.getForecastedItems();
                        binding.swipeContainer.setRefreshing(Boolean.FALSE);
                        // When ValueHelper reports the items empty, an empty list is submitted
                        // instead.
                        updateScreenData(ValueHelper.isEmpty(forecastedItems) ? Collections.emptyList() : forecastedItems);
                    }
                    , () -> binding.swipeContainer.setRefreshing(Boolean.FALSE));
            return;
        }

        loadHtmlReport(erpId, forecastedReportItems -> {
            // Splits the parsed rows by source model into sale orders, transfers and rows with no
            // model; a row with any other model is dropped.
            List<ForecastedReportItem> saleOrderForecastedProducts = Stream.of(forecastedReportItems).filter(i -> "sale.order".equals(i.getModel())).toList();
            List<ForecastedReportItem> transferForecastedProducts = Stream.of(forecastedReportItems).filter(i -> "stock.picking".equals(i.getModel())).toList();
            List<ForecastedReportItem> otherForecastedProducts = Stream.of(forecastedReportItems).filter(i -> ValueHelper.isEmpty(i.getModel())).toList();

            List<ErpId> saleOrderIds = Stream.of(saleOrderForecastedProducts).map(ForecastedReportItem::getResId).toList();
            // Chained loads run in order: sale-order lines, then stock moves, then the merge. A
            // failure at any step only stops the spinner and leaves the list unchanged.
            loadSaleOrderLines(erpId, saleOrderIds, saleOrderLines -> loadStockMoves(erpId, stockMoves -> {
                        List<ForecastedItem> forecastedItems = new ArrayList<>();
                        // A row with no model yields an item that has only the quantity and the
                        // product's unit of measure.
                        forecastedItems.addAll(Stream.of(otherForecastedProducts)
                                .map(i -> new ForecastedItem(null, i.getQty(), null, productVariant.getUnitOfMeasure().getValue(), null))
                                .toList());

                        // For each sale-order row, each line of that order that has moves yields
                        // the first stock move linked to the line whose reserved quantity exactly
                        // equals the row quantity. Lines without such a move are dropped. For
                        // example, a row for order 7 with qty 5 matches a move of an order-7 line
                        // reserving 5.0.
                        List<ForecastedItem> saleOrderProducts = Stream.of(saleOrderForecastedProducts)
                                .flatMap(i -> Stream.of(saleOrderLines)
                                        .filter(l -> ValueHelper.eq(l.getOrder().getKey(), i.getResId()) && !ValueHelper.isEmpty(l.getMoveIds()) && !ValueHelper.isEmpty(l.getOrder()))
                                        .map(l -> Stream.of(stockMoves)
                                                .findIndexed((index, s) -> Stream.of(l.getMoveIds()).anyMatch(m -> ValueHelper.eq(s.getId(), m)) && s.getReservedAvailability() == i.getQty())
                                                .map(IntPair::getSecond)
                                                .map(s -> new ForecastedItem(l.getOrder(), i.getQty(), !ValueHelper.isEmpty(s.getPartner()) ? s.getPartner().getValue() : null, s.getProductUom().getValue(), s.getTransferRef()))
                                                .orElse(null))
                                        .withoutNulls())
                                .toList();
                        forecastedItems.addAll(saleOrderProducts);

                        // For each transfer row, takes the first move of that picking that has
                        // show_reserved_availability set and a reserved quantity equal to the row
                        // quantity. Each row yields at most one item, and rows with no match are
                        // dropped.
                        List<ForecastedItem> transferProducts = Stream.of(transferForecastedProducts)
                                .map(i -> Stream.of(stockMoves)
                                        .filter(s -> !ValueHelper.isEmpty(s.getTransferRef()) && ValueHelper.eq(s.getTransferRef().getKey(), i.getResId()) && s.getShowReservedAvailability())
                                        .findIndexed((index, s) -> s.getReservedAvailability() == i.getQty())
                                        .map(IntPair::getSecond)
                                        .map(s -> new ForecastedItem(null, s.getReservedAvailability(), !ValueHelper.isEmpty(s.getPartner()) ? s.getPartner().getValue() : null, s.getProductUom().getValue(), s.getTransferRef()))
                                        .orElse(null))
                                .withoutNulls()
                                .toList();
                        forecastedItems.addAll(transferProducts);

                        binding.swipeContainer.setRefreshing(Boolean.FALSE);
                        // Final order is no-model rows, then sale-order items, then transfer
                        // items.
                        updateScreenData(forecastedItems);
                    }, () -> binding.swipeContainer.setRefreshing(Boolean.FALSE)),
                    () -> binding.swipeContainer.setRefreshing(Boolean.FALSE));
        }, () -> binding.swipeContainer.setRefreshing(Boolean.FALSE));
    }

    private void updateScreenData(List<ForecastedItem> items) {
        // A new adapter is built on each update. Its callback unreserves the tapped picking and,
        // on success, clears the list and reloads.
        ForecastedInfoAdapter adapter = new ForecastedInfoAdapter(pickingId ->
            unreservePicking(pickingId, () -> {
                if (productId != null) {
                    // Clearing the adapter first removes stale rows while the reload runs.
                    binding.recyclerView.setAdapter(null);
                    loadForecastedReport(productId);
                }
            }));
        adapter.submitList(items);
        binding.recyclerView.setAdapter(adapter);
    }

    private void loadSaleOrderLines(ErpId productId, List<ErpId> orderIds, Consumer<List<SaleOrderLine>> onSuccess, Runnable onError) {
        // Restricts lines to this product and to the order ids parsed from the report; only
        // move_ids and order_id are requested.
        List<Object> domain = Arrays.asList(
                OEDomain.eq("product_id", productId),
                OEDomain.in("order_id", orderIds));

        ErpService.getInstance().getDataService().loadData("sale.order.line",
                SaleOrderLine.fields("move_ids", "order_id"), null, domain,
                ErpPageController.unlimitedUnsorted(), new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse result) {
                        onSuccess.accept(ValueHelper.convertRecords(result.getResult().getRecords(), SaleOrderLine::new));
                    }

                    @Override
                    public void onFailure(Throwable error, String errorMessage) {
                        onError.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse responseBase) {
                        onError.run();
                    }
                });
    }

    private void loadStockMoves(ErpId productId, Consumer<List<StockMove>> onSuccess, Runnable onError) {
        // The partner field name depends on the server version: partner_id on v15 and higher,
        // picking_partner_id below.
        ErpService.getInstance().getDataService().loadData("stock.move",
                StockMove.fields("reserved_availability", ErpService.getInstance().isV15AndHigher() ? "partner_id" : "picking_partner_id",
                        "forecast_availability", "product_uom", "picking_id", "show_reserved_availability"),
                null, new Object[]{OEDomain.eq("product_id", productId)},
                ErpPageController.unlimitedUnsorted(), new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse result) {
                        onSuccess.accept(ValueHelper.convertRecords(result.getResult().getRecords(), StockMove.converter()));
                    }

                    @Override
                    public void onFailure(Throwable error, String errorMessage) {
                        onError.run();
                    }

                    @Override
                    public void onFail(ErpBaseResponse responseBase) {
                        onError.run();
                    }
                });
    }

    private void unreservePicking(ErpId pickingId, Runnable onSuccess) {
        // The progress dialog is hidden in all three callbacks; only success triggers the reload.
        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading);
        JsonResponseHandler handler = new JsonResponseHandler<ErpBaseResponse>() {
            @Override
            public void onSuccess(ErpBaseResponse result) {
                DialogUtil.hideDialog(dialog);
                onSuccess.run();
            }

            @Override
            public void onFailure(Throwable error, String errorMessage) {
                DialogUtil.hideDialog(dialog);
            }

            @Override
            public void onFail(ErpBaseResponse responseBase) {
                DialogUtil.hideDialog(dialog);
            }
        };
        // Calls do_unreserve on stock.picking with one positional argument, an array holding the
        // picking id.
        ErpService.getInstance().getDataService().callKW("stock.picking", "do_unreserve",
                Collections.singletonList(new Object[]{pickingId}),
                new HashMap<>(), new ResponseHandlerDecorator<ErpBaseResponse>(handler) {
                    @Override
                    public ErpBaseResponse parseResponse(JsonReader reader) {
                        // Parsed as a plain ErpBaseResponse because only success or failure is
                        // used.
                        return GsonHelper.getGson().fromJson(reader, ErpBaseResponse.class);
                    }
                }, true);
    }

    private void loadReport16(ErpId productId, Consumer<ForecastedInfo> onSuccess, Runnable onError) {
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> context = new HashMap<>();
        // The product id is passed three times in the context and again as the single docid.
        context.put("default_product_id", productId.intValue());
        context.put("active_model", "product.product");
        context.put("active_id", productId.intValue());
        params.put("context", context);
        params.put("docids", Collections.singletonList(productId.intValue()));
        params.put("serialize", true);

        JsonResponseHandler handler = new JsonResponseHandler<ErpRecordResponse>() {
            @Override
            public void onSuccess(ErpRecordResponse result) {
                onSuccess.accept(new ForecastedInfo(result.getResult()));
            }

            @Override
            public void onFailure(Throwable error, String errorMessage) {
                onError.run();
            }

            @Override
            public void onFail(ErpBaseResponse responseBase) {
                onError.run();
            }
        };
        // Positional arguments are null, so all input goes through the keyword params built above.
        ErpService.getInstance().getDataService().callKW("report.stock.report_product_product_replenishment", "get_report_values",
                null, params, new ResponseHandlerDecorator<ErpRecordResponse>(handler) {
                    @Override
                    public ErpRecordResponse parseResponse(JsonReader reader) throws JsonIOException, JsonSyntaxException {
                        return GsonHelper.getGson().fromJson(reader, ErpRecordResponse.class);
                    }
                }, true);
    }

    private void loadHtmlReport(ErpId productId, Consumer<List<ForecastedReportItem>> onSuccess, Runnable onError) {
        Map<String, String> params = new HashMap<>();
        // The same product id is sent as query parameters and as the last path segment.
        params.put("default_product_id", productId.stringValue());
        params.put("active_model", "product.product");
        params.put("active_id", productId.stringValue());
        ErpService.getInstance().getDataService().getRequest("/report/html/stock.report_product_product_replenishment" + "/" + productId.stringValue(),
                params, new TextHttpResponseHandler("UTF-8") {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        Document doc = Jsoup.parse(responseString);

                        // Each table row whose text contains "Reserved from stock" becomes one
                        // item; other rows are ignored.
                        Elements elements = doc.select("tr");
                        List<ForecastedReportItem> forecastedItems = Stream.of(elements)
                                .filter(e -> e.text().contains("Reserved from stock"))
                                .map(e -> {
                                    // Model and record id come from the first res-model="..." and
                                    // res-id="..." attributes in the row's HTML, and are null when
                                    // those attributes are absent.
                                    String model = e.html().contains("res-model=") ? ValueHelper.substringBetween(e.html(), "res-model=\"", "\"") : null;
                                    ErpId resId = e.html().contains("res-id") ? ErpId.erpIdWithData(ValueHelper.substringBetween(e.html(), "res-id=\"", "\"")) : null;
                                    // The quantity is the first right-aligned cell whose text is
                                    // numeric, parsed as float, e.g. cells "" and "3.00" give 3.0;
                                    // it is 0 when no cell is numeric.
                                    float qty = Stream.of(e.select("td.text-right"))
                                            .findIndexed((index, element) -> ValueHelper.isNumeric(element.text()))
                                            .map(i -> Float.parseFloat(i.getSecond().text()))
                                            .orElse(0f);
                                    return new ForecastedReportItem(model, resId, qty);
                                }).toList();
                        onSuccess.accept(forecastedItems);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                        // Both failure overloads, byte and string bodies, only run onError.
                        onError.run();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable error) {
                        onError.run();
                    }
                });
    }

    /**
     * The arguments set here are required: onViewCreated reads them with requireArguments.
     */
    public static ForecastedReportFragment newInstance(ErpId productId, ProductVariant productVariant) {
        ForecastedReportFragment fragment = new ForecastedReportFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_PRODUCT_ID, productId);
        bundle.putSerializable(ARG_PRODUCT, productVariant);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * One parsed HTML report row holding its source model, record id and reserved quantity; all
     * fields are final.
     */
    private static class ForecastedReportItem {
        private final String model;
        private final ErpId resId;
        private final float qty;

        public ForecastedReportItem(String model, ErpId resId, float qty) {
            this.model = model;
            this.resId = resId;
            this.qty = qty;
        }

        public String getModel() {
            return model;
        }

        public ErpId getResId() {
            return resId;
        }

        public float getQty() {
            return qty;
        }
    }
}
