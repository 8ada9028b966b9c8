/*
 * Drives a checking screen where the user chooses a stock picking, loads its move lines with a
 * done quantity, and reconciles them against scanned products, lots and packagings before sending
 * a report. The constructor starts an asynchronous load of picking types, and those types later
 * feed the filter domains used to search pickings. Choosing a picking with applyPicking stores it
 * and chains three server loads: the lines, the products they reference, then the picking's stock
 * moves. Lines with the same product, lot, owner and package are merged into one before the view
 * gets the list. Scan results are routed by request code to handlers that either match existing
 * lines or add a new line with a scanned quantity of one.
 */
package com.bririzo.merp.ui.warehouse.presenters;

import android.text.Html;

import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.warehouse.CheckingModeView;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.util.ListType;
import com.bririzo.merp.ui.warehouse.util.StockPickingDomain;
import com.bririzo.merp.ui.warehouse.util.StockPickingState;
import com.bririzo.merp.ui.warehouse.views.StockPickingFilter;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class CheckingModePresenter {
    /**
     * Filled by loadPickingTypes; until that response arrives it is empty, so any filter domain
     * built earlier gets an empty type list.
     */
    private List<StockPickingType> pickingTypes = new ArrayList<>();
    /**
     * Pickings gathered across pages; loadPickings replaces the list on refresh and appends to it
     * otherwise.
     */
    private List<StockPicking> stockPickings = new ArrayList<>();
    /**
     * May be null when the constructor receives none; in that case loadPickingTypes creates a
     * default filter once the types arrive.
     */
    private StockPickingFilter mFilter;
    /**
     * Lines that scan handlers search; replaced by loadPackOperations and by
     * updatePackOperationList when the view pushes back its edited list.
     */
    private List<PackOperation> mPackOperations = new ArrayList<>();
    private CheckingModeView mView;
    private final ErpDataService mService = ErpService.getInstance().getDataService();

    /**
     * Set by applyPicking and cleared by resetPicking; null means no picking is chosen.
     * showSendReportDialog and loadPackOperations read its id, so a picking must be applied before
     * either runs.
     */
    private StockPicking stockPicking;

    /**
     * Loading of picking types starts here, so the view must already be able to show a loading
     * state when the presenter is built.
     */
    public CheckingModePresenter(CheckingModeView view, StockPickingFilter filter) {

        mView = view;
        this.mFilter = filter;
        loadPickingTypes();
    }

    /**
     * A null record shows a toast naming the raw barcode text and stops. Otherwise the record is
     * wrapped in the model type for its scan code; a code outside the four cases is ignored.
     */
    public void processScanResult(String result, int type, ErpRecord found) {
        if (found == null) {
            mView.showWrongToast(mView.getFormatString(
                    R.string.toast_format_no_items_found_for_barcode, result));
            return;
        }

        // Scan type codes: 18 packaging, 10 product, 19 lot/serial, 20 picking
        switch (type) {
            case BaseScannerFragment.REQUEST_CODE_SCAN_PACKAGING_TYPE:
                applyPackaging(new ProductPackaging(found));
                break;
            case BaseScannerFragment.REQUEST_CODE_SCAN_PRODUCT:
                applyProduct(new ProductVariant(found));
                break;
            case BaseScannerFragment.REQUEST_CODE_SCAN_LOT:
                applyLotSerial(new StockProductionLot(found));
                break;
            case BaseScannerFragment.REQUEST_CODE_SCAN_STOCK_PICKING:
                applyPicking(new StockPicking(found));
                break;
        }
    }

    public void onItemClick(PackOperation item) {
        mView.showSetQtyDialog(item);
    }

    /**
     * Only forwards to the view; mPackOperations changes only if the view later calls
     * updatePackOperationList.
     */
    public void updateQty(PackOperation item, float qty) {
        mView.updateItemQty(item, qty);
    }


    public void onClickTransferBtn() {
        mView.callManualPickingSearch();
    }

    /**
     * The list passed in becomes the report body; an empty list produces the positive-case
     * message.
     */
    public void onClickValidateBtn(List<PackOperation> list) {
        showSendReportDialog(getMessageBody(list));
    }

    private void showSendReportDialog(String messageBody) {
        mView.showReportDialog(stockPicking.getId(), messageBody);
    }

    /**
     * The title resource holds HTML, so Html.fromHtml(...).toString() reduces it to plain text
     * before the body is concatenated. For each line, the lot, source package, owner and location
     * are appended only when non-null, each on a new line as "label : value", followed by the
     * difference and a blank line.
     */
    private String getMessageBody(List<PackOperation> list) {
        String message;
        if (list.isEmpty()) {
            message = Html.fromHtml(mView.getString(R.string.checking_mode_result_chatter_title_positive_case))
                    .toString().concat(mView.getString(R.string.no_items_left_odoo_version));
        } else {
            StringBuilder messageBuilder = new StringBuilder();
            for (PackOperation operation : list) {
                String lot = operation.getLot() != null
                        ? "\n" + mView.getString(R.string.label_lot_sn) + " : " + operation.getLot().getValue() : "";
                String sourcePackage = operation.getSourcePackage() != null
                        ? "\n" + mView.getString(R.string.source_package) + " : " +
                        operation.getSourcePackage().getValue() : "";
                String owner = operation.getOwner() != null
                        ? "\n" + mView.getString(R.string.label_owner) + " : " + operation.getOwner().getValue() : "";
                String location = operation.getLocation() != null
                        ? "\n" + mView.getString(R.string.source_location) + " : " +
                        operation.getLocation().getValue() :  "";
                // The difference is scanned minus done, so a line scanned 3 times against a done
                // quantity of 5 reports -2.
                String difference = "\n" + mView.getString(R.string.difference) + " : " +
                        ValueHelper.floatToString(operation.getQtyScanned() - operation.getDoneQTY())
                        + "\n\n";

                messageBuilder.append(operation.getProduct().getValue())
                        .append(lot)
                        .append(sourcePackage)
                        .append(owner)
                        .append(location)
                        .append(difference);
            }
            message = Html.fromHtml(mView.getString(R.string.checking_mode_result_chatter_title_negative_case))
                    .toString().concat(messageBuilder.toString());
        }

        return message;
    }

    /**
     * The picking is stored before loadPackOperations runs, because that method builds its domain
     * from stockPicking's id.
     */
    public void applyPicking(StockPicking record) {
        mView.hideFilterLayout();
        mView.updateToolbarSubtitle(record.getName());
        stockPicking = record;
        loadPackOperations();
    }

    public void updatePackOperationList(List<PackOperation> list) {
        mPackOperations = list;
    }

    /**
     * Loads pages of 20 pickings starting at offset. With refresh false, 20 already held and
     * offset 20, the list grows to 40; with refresh true, the held pickings are dropped first.
     * setLoading(true) is called only when the page returned records, and loading is hidden in
     * onFinish.
     */
    public void loadPickings(int offset, final boolean refresh) {
        mView.showLoading();
        ErpPageController pageController = new ErpPageController(offset, 20, "");
        ErpService.getInstance().getDataService().loadData("stock.picking", StockPicking.fields(StockPicking.getFields()), null, getDomainForPickings(), pageController, new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse response) {

                if (response.getResult().getRecords().size() > 0) {
                    mView.setLoading(true);
                }

                if (refresh) {
                    stockPickings = new ArrayList<>();
                }

                // A new list is built from the held pickings plus the new page and then handed to
                // the adapter, instead of adding to the list the adapter already holds.
                List<StockPicking> loadedRecords = new ArrayList<>(stockPickings);
                loadedRecords.addAll(ValueHelper.convertRecords(response.getResult().getRecords(), StockPicking.converter()));
                stockPickings = loadedRecords;
                mView.setPickingAdapter(ListType.CHECKING_MODE, stockPickings);
                mView.setListVisibility(true, true);

            }

            @Override
            public void onFinish() {
                mView.hideLoading();
            }
        });
    }

    public StockPicking getStockPicking() {
        return stockPicking;
    }

    public void processGS1ScanResult(String barcodeResult, BaseScannerFragment.GS1BarcodeWrapper gs1Result) {
    }

    /**
     * Without a filter, the domain is empty.
     */
    private Object[] getDomainForPickings() {
        List<Object> domain = new ArrayList<>();
        if (mFilter != null) {
            domain.addAll(mFilter.getDomain(pickingTypes));
        }
        return domain.toArray();
    }

    /**
     * On V13 sessions with allowed company ids, picking types are limited to those companies. The
     * single term is wrapped in a list inside a list before it is sent. All matching types are
     * fetched in one unlimited, unsorted request.
     */
    private void loadPickingTypes() {
        List<Object> domain = Collections.emptyList();
        List<ErpId> ids = ErpService.getInstance().getSession().getAllowedCompaniesIds();
        if(ErpService.getInstance().isV13() && !ValueHelper.isEmpty(ids)){
            domain = Collections.singletonList(Arrays.asList(OEDomain.in("company_id", ids)));
        }
        mView.showLoading();
        ErpService.getInstance()
                .getDataService()
                .loadData("stock.picking.type",
                        StockPickingType.fields(StockPickingType.getFields()),
                        null, domain,
                        ErpPageController.unlimitedUnsorted(), new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        pickingTypes = ValueHelper.convertRecords(response.getResult().getRecords(), StockPickingType.converter());

                        // A filter passed to the constructor keeps its own settings; only a
                        // missing filter gets the default ASSIGNED and DONE states.
                        if (mFilter == null) {
                            mFilter = new StockPickingFilter(pickingTypes);
                            mFilter.setDefaultState(new ArrayList<>(Arrays.asList(StockPickingState.ASSIGNED, StockPickingState.DONE)));
                        }
                    }

                    @Override
                    public void onFinish() {
                        mView.hideLoading();
                    }
                });
    }

    /**
     * Fetches the picking's lines with qty_done above 0, sorted by result_package_id descending.
     * On success it chains the product load and then the move load, and loading is hidden by
     * loadStockMove's onFinish. When no lines are found, a toast is shown, the list is hidden and
     * loading ends here.
     */
    private void loadPackOperations() {
        mView.showLoading();

        Object[] domain = new Object[]{
                OEDomain.eq("picking_id", stockPicking.getId()),
                OEDomain.gt("qty_done", 0)
        };

        ErpPageController pageController = ErpPageController.unlimitedUnsorted();
        pageController.setSort("result_package_id DESC");
        mService.loadData(PackOperation.getModel(),
                PackOperation.fields(PackOperation.getFields()),
                null, domain,
                pageController,
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        if (!ValueHelper.isEmpty(response.getResult().getRecords())) {
                            List<PackOperation> operations = ValueHelper.convertRecords(
                                    response.getResult().getRecords(), PackOperation.converter()
                            );

                            // Product ids are made distinct so that each product is requested once
                            // even when several lines share it.
                            List<ErpId> productsIds = operations.stream().map(PackOperation::getProduct)
                                    .map(ErpIdPair::getKey).distinct().collect(Collectors.toList());

                            loadProductsById(productsIds, products -> {
                                // Lines are merged before products are matched, so each surviving
                                // line receives its variant.
                                List<PackOperation> mergedOperations = mergeEqualsLines(operations);
                                matchPackOperationsWithProducts(mergedOperations, products);
                                // Moves are requested by the picking's move line ids; the list
                                // reaches the view only after the moves arrive.
                                loadStockMove(stockPicking.getMoveLinesIds(), moves -> {
                                    matchOperationsWithMoves(mergedOperations, moves);
                                    mPackOperations = mergedOperations;
                                    mView.setAdapter(mPackOperations);
                                    mView.setListVisibility(true);
                                });
                            });
                        } else {
                            mView.showToast(mView.getString(R.string.toast_no_operations_found));
                            mView.setListVisibility(false);
                            mView.hideLoading();
                        }
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        mView.hideLoading();
                    }
                });
    }

    /**
     * The consumer runs only on success. On failure loading is hidden and the consumer is never
     * called, so a caller's chain stops there.
     */
    private void loadProductsById(List<ErpId> ids, Consumer<List<ProductVariant>> consumer) {
        Object[] domain = new Object[]{
                OEDomain.in("id", ids)
        };
        ErpPageController pageController = ErpPageController.unlimitedUnsorted();

        mService.loadData("product.product",
                ProductVariant.fields(ProductVariant.getFields()),
                null, domain, pageController,
                new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse response) {

                List<ProductVariant> products = ValueHelper.convertRecords(
                        response.getResult().getRecords(), ProductVariant::new
                );

                consumer.accept(products);
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                mView.hideLoading();
            }
        });
    }

    /**
     * An empty result returns without calling the consumer, so nothing downstream runs; onFinish
     * hides loading whether the request succeeds or fails.
     */
    private void loadStockMove(List<ErpId> ids, Consumer<List<StockMove>> stockMoveConsumer) {
        mService.loadModelData("stock.move", ids, StockMove.fields(StockMove.getFields()), new JsonResponseHandler<FormDataResponse>() {
            @Override
            public void onSuccess(FormDataResponse response) {
                if (ValueHelper.isEmpty(response.getResult())) {
                    return;
                }
                List<StockMove> moves = ValueHelper.convertRecords(
                        response.getResult(), StockMove.converter()
                );
                stockMoveConsumer.accept(moves);
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                mView.showToast(mView.getString(R.string.toast_error));
            }

            @Override
            public void onFinish() {
                mView.hideLoading();
            }
        });
    }

    /**
     * Each operation takes the packaging of the first move whose id equals its move id. Operations
     * without a matching move keep their packaging.
     */
    private void matchOperationsWithMoves(List<PackOperation> packOperations, List<StockMove> moves) {
        if (packOperations == null || moves == null) {
            return;
        }

        for (PackOperation operation : packOperations) {
            ErpIdPair moveId = operation.getMoveId();
            for (StockMove move : moves) {
                if (ValueHelper.eq(move, moveId)) {
                    operation.setProductPackaging(move.getProductPackagingId());
                    break;
                }
            }
        }
    }

    /**
     * Groups lines by getClassID. The first line for each key is kept, and the qty_done of later
     * lines is added to it in place; for example, two lines for the same product and lot with done
     * 2 and 3 become one line with 5. The result comes from the HashMap's values, so the server's
     * sort order is not preserved.
     */
    private List<PackOperation> mergeEqualsLines(List<PackOperation> operations) {
        Map<String, PackOperation> resultMap = new HashMap<>();
        for (PackOperation operation : operations) {
            String classID = getClassID(operation);
            PackOperation binding = resultMap.get(classID);
            if (binding == null) {
                resultMap.put(classID, operation);
                continue;
            }

            binding.put("qty_done", binding.getDoneQTY() + operation.getDoneQTY());
        }

        return new ArrayList<>(resultMap.values());
    }

    /**
     * Builds a grouping key from the product's display value, plus "_" with the lot key, owner and
     * source package when each is non-empty. Lines that differ in any of these parts stay
     * separate.
     */
    private String getClassID(PackOperation operation) {
        return operation.getProduct().getValue() +
                (!ValueHelper.isEmpty(operation.getLot()) ? "_" + operation.getLot().getKey() : "") +
                (!ValueHelper.isEmpty(operation.getOwner()) ? "_" + operation.getOwner() : "") +
                (!ValueHelper.isEmpty(operation.getSourcePackage()) ?  "_" + operation.getSourcePackage() : "");
    }

    /**
     * Each operation takes the first variant equal to its product. Operations without a match keep
     * whatever variant they already had.
     */
    private void matchPackOperationsWithProducts(List<PackOperation> operations, List<ProductVariant> productVariants) {
        for (PackOperation operation : operations) {
            for (ProductVariant productVariant : productVariants) {
                if (ValueHelper.eq(operation.getProduct(), productVariant)) {
                    operation.setProductVariant(productVariant);
                    break;
                }
            }
        }
    }

    /**
     * The outcome depends on how many lines carry the scanned product. With none, a new line is
     * added with a scanned quantity of 1. With one, the view applies the product itself. With
     * several, the user chooses a line from a dialog.
     */
    private void applyProduct(ProductVariant productVariant) {

        List<PackOperation> list = mPackOperations.stream().filter(packOperation -> ValueHelper.eq(productVariant, packOperation.getProduct())).collect(Collectors.toList());

        if (list.size() == 0) {
            ErpRecord erpRecord = new ErpRecord();
            erpRecord.put("product_id", new ErpIdPair(productVariant));
            PackOperation newLine = new PackOperation(erpRecord);
            newLine.setProductVariant(productVariant);
            newLine.setQtyScanned(1);
            mView.addNewLine(newLine);

        } else if (list.size() == 1) {
            mView.applyProduct(productVariant);

        } else {

            List<PackOperation> listWithId = mPackOperations.stream().filter(packOperation -> ValueHelper.eq(packOperation.getProduct().getKey(), productVariant.getId())).collect(Collectors.toList());
            // The index returned by the dialog is used on listWithId, which is filtered with the
            // same test as getLinesNames, so the names shown and the lines match by position.
            buildChooseLineDialog(productVariant, integer -> mView.applyLine(listWithId.get(integer)));
        }
    }

    private void buildChooseLineDialog(ProductVariant productVariant, Consumer<Integer> callback) {
        mView.buildChooseLineDialog(productVariant.getName(), getLinesNames(productVariant), callback);
    }

    /**
     * Each entry is the product name, followed by the lot, owner and source package on separate
     * lines when each is present.
     */
    private List<String> getLinesNames(ProductVariant productVariant) {
        List<String> result = new ArrayList<>();

        List<PackOperation> predicate = mPackOperations.stream().filter(
                packOperation -> ValueHelper.eq(packOperation.getProduct().getKey(), productVariant.getId())
        ).collect(Collectors.toList());

        for (PackOperation operation : predicate) {
            String name = operation.getProduct().getValue();

            if (operation.getLot() != null) {
                name = name.concat("\n" + operation.getLot().getValue());
            }

            if (operation.getOwner() != null) {
                name = name.concat("\n" + operation.getOwner().getValue());
            }

            if (operation.getSourcePackage() != null) {
                name = name.concat("\n" + operation.getSourcePackage().getValue());
            }

            result.add(name);
        }

        return result;
    }

    /**
     * A lot that some line already carries is passed to the view. Otherwise the lot's product is
     * fetched, and a new line with that product, the lot and a scanned quantity of 1 is added; the
     * first returned product is used.
     */
    private void applyLotSerial(StockProductionLot stockProductionLot) {
        Predicate<PackOperation> filter = packOperation -> {
            if(!ValueHelper.isEmpty(packOperation.getLot())) {
                return ValueHelper.eq(stockProductionLot.getId(), packOperation.getLot().getKey());
            } else return false;
        };
        if (mPackOperations.stream().anyMatch(filter)) {
            mView.applyLotSerial(stockProductionLot);

        } else {
            mView.showLoading();
            loadProductsById(Collections.singletonList(stockProductionLot.getProduct().getKey()), products -> {
                mView.hideLoading();
                ErpRecord newRecord = new ErpRecord();
                ProductVariant product = products.get(0);
                newRecord.put("product_id", new ErpIdPair(product));
                newRecord.put("lot_id", new ErpIdPair(stockProductionLot));
                PackOperation newLine = new PackOperation(newRecord);
                newLine.setProductVariant(product);
                newLine.setQtyScanned(1);
                mView.addNewLine(newLine);
            });
        }
    }

    private void applyPackaging(ProductPackaging productPackaging) {
        mView.applyPackaging(productPackaging);
    }

    /**
     * Reads mFilter directly, so a filter must exist, either passed to the constructor or created
     * after the picking types load. The "|" prefix joins only the two following terms, so a
     * picking matches when its origin or its name contains the text ignoring case. That condition
     * is combined with the ready-and-done domain and the filter terms.
     */
    public Object[] getDomainForSearchPicking(String searchText) {
        List<Object> domain = new ArrayList<>(Arrays.asList(StockPickingDomain.READY_AND_DONE.getDomain()));

        domain.addAll(mFilter.getDomain(pickingTypes));

        domain.add("|");
        domain.add(OEDomain.iLike("origin", searchText));
        domain.add(OEDomain.iLike("name", searchText));
        return domain.toArray();
    }

    /**
     * With a filter, only the filter's domain is used; without one, the domain falls back to
     * ready-and-done pickings.
     */
    public Object[] getDomainForSearchPicking(){
        if(mFilter!=null){
            return mFilter.getDomain(pickingTypes).toArray();
        } else {
            return new ArrayList<>(Arrays.asList(StockPickingDomain.READY_AND_DONE.getDomain())).toArray();
        }
    }

    public void onClickFilter() {
        mView.openFilter(pickingTypes, mFilter, true);
    }

    /**
     * Always returns true, so the back press is consumed here. While a picking is chosen, leaving
     * needs confirmation, and declining does nothing.
     */
    public boolean onBackPressed() {
        if (stockPicking != null) {

            mView.showWarningDialog(mView.getString(R.string.title_checking_mode_exit),
                    mView.getString(R.string.message_checking_mode_exit),
                    mView::onBack,
                    () -> {
                    });

        } else {
            mView.onBack();
        }
        return true;
    }

    public void resetPicking() {
        stockPicking = null;
    }
}
