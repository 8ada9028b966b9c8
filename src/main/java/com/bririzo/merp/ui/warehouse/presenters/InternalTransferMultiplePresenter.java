/*
 * Drives a screen that collects several products, each on its own card with a source location, lot
 * or serial, owner and package, and turns them into one internal stock picking on the server.
 * Scans and dialog choices enter through processScanResult, processGS1BarcodeResult and the apply
 * methods. These set the fields that describe the card being edited and ask the repository for
 * stock quants to show the available quantity. Those fields are shared state: getDomain builds the
 * quant queries from them, so each apply method stores its value before loading. On move or save,
 * confirmMove builds stock moves from all cards and creates the picking. A chain of repository
 * callbacks then confirms it, writes move lines from the collected pack operations, and validates
 * or only saves, with steps chosen by the version flags on ErpService.
 */
package com.bririzo.merp.ui.warehouse.presenters;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyCreateOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.warehouse.InternalTransferViewMultiple;
import com.bririzo.merp.ui.warehouse.config.DefaultWarehouseConfig;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepository;
import com.bririzo.merp.ui.warehouse.util.InternalTransferSettings;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the in-progress transfer in its own fields and reaches the screen only through
 * InternalTransferViewMultiple; server calls go through the repository, except the product lookup
 * in loadProductById.
 */
public class InternalTransferMultiplePresenter {

    private final InternalTransferViewMultiple mView;
    private final InternalTransferRepository repository;

    /**
     * Quants of the current product in the current source location, across all lots. It stays null
     * until loadQuantsForOneLocation returns, and only getDomainForLot reads it, to limit the lot
     * picker.
     */
    private ArrayList<StockQuantity> quantsForLocation;

    /**
     * Product of the card being edited. handleQtyChange, removeLastPressedQty, decimalPressedQty
     * and onHandleScannedCode do nothing while it is null, and getDomain filters quants by it.
     */
    private ProductVariant productData;

    /**
     * Source location, package, lot and owner of the card being edited. They feed getDomain, and
     * applyProduct clears package, owner and lot, and also the location unless
     * hold-source-location is set.
     */
    private StockLocation mSourceLocation;

    private StockLocation mDestinationLocation;

    private StockQuantPackage mSourcePackage;

    private StockProductionLot mLot;

    /**
     * Source location of the last card passed to addProductToMove; when isV11AndHigher is true it
     * is the move source if no default source id is set.
     */
    private ErpId mPickingSourceLocation;

    /**
     * Copied from mDestinationLocation in addProductToMove, and the last fallback for
     * location_dest_id when isV11AndHigher is true.
     */
    private ErpId mPickingDestinationLocation;

    private Customer mOwner;

    /**
     * Set by applyWarehouse; supplies the company for moves, for the picking and for the location
     * picker domain.
     */
    private Warehouse mWarehouse;

    /**
     * Quantity typed with digit keys, kept as text so several digits and a trailing dot can be
     * built up; reset to null whenever the current card changes.
     */
    private String currentQty;

    private InternalTransferSettings settings;
    /**
     * Internal picking type of the warehouse. confirmMove stops with a toast while it is null, and
     * getDefaultData and validateTransfer read its key.
     */
    private ErpIdPair intTypeId;
    /**
     * Default source and destination location ids set from outside; zero means unset and makes
     * confirmMove fall back to the other location sources.
     */
    private long defSrcLocation;
    private long defDestLocation;
    /**
     * Default destination of the picking type, filled by getDefaultData; one of the fallbacks for
     * location_dest_id in confirmMove and updateStockMoveLine.
     */
    private ErpIdPair destLocation;

    /**
     * Move and move-line values built from the cards by addProductToMove. The moves feed the
     * picking create call, and the pack operations become move lines in updateStockMoveLine. Both
     * lists persist across calls until onClear; after a plain save only the moves are cleared.
     */
    private final List<StockMove> stockMovesToTransfer = new ArrayList<>();
    private final List<PackOperation> packOperationsToTransfer = new ArrayList<>();

    /**
     * Whether the FAB menu is shown, so onClickFab can toggle it.
     */
    private boolean isFABOpen;

    public InternalTransferMultiplePresenter(InternalTransferViewMultiple mView, InternalTransferSettings settings, InternalTransferRepository repository) {
        this.mView = mView;
        this.settings = settings;
        this.repository = repository;
    }

    /**
     * Returns true only for the settings item. For the move item, the destination dialog opens
     * only when no card fails getIncorrectRecords; otherwise the failing cards are highlighted.
     * False is returned either way.
     */
    public boolean onOptionsItemSelected(int itemId) {
        if (itemId == R.id.settings) {
            mView.transferToSettingsScreen();
            return true;
        }
        if (itemId == R.id.action_move) {
            if (checkCorrectData())
                mView.openDestinationLocationDialog();
            else {
                mView.showSnackBar(mView.getString(R.string.not_enough_qty_of_products), R.string.ok, null, 5000);
                mView.highlightIncorrectCards(getIncorrectRecords());
            }
            return false;
        }
        return false;
    }

    public void setSettings(InternalTransferSettings settings) {
        this.settings = settings;
    }

    public InternalTransferSettings getSettings() {
        return settings;
    }

    public void onClickFab() {
        if (!isFABOpen) {
            isFABOpen = true;
            mView.showFABMenu();
        } else {
            isFABOpen = false;
            mView.closeFABMenu();
        }
    }

    /**
     * Each FAB action delegates to the view first and then calls onClickFab, so the menu is
     * toggled after every action.
     */
    public void onClickProductFab() {
        mView.onClickProductFab();
        onClickFab();
    }

    public void onClickOnAddNewLotSnFab() {
        mView.onClickAddNewLotSnFab();
        onClickFab();
    }

    public void onClickLocationFab() {
        mView.onClickLocationFab();
        onClickFab();
    }

    public void onClickLotSerialFab() {
        mView.onClickLotOrSerialFab();
        onClickFab();
    }

    public void onCLickSrcPackageFab() {
        mView.onClickSrcPackageFab();
        onClickFab();
    }

    public void onClickOwnerFab() {
        mView.onClickOwnerFab();
        onClickFab();
    }

    /**
     * Clears the current-card fields before the view removes the card. updateCurrentCardData then
     * refills them from whatever card is now first, so the fields no longer describe the removed
     * card.
     */
    public void deleteItem(int position) {
        productData = null;
        currentQty = null;
        mSourceLocation = null;
        mLot = null;
        mSourcePackage = null;
        mOwner = null;
        mView.deleteItem(position);
        updateCurrentCardData();
    }

    private void clearList() {
        mView.clearList();
    }

    public void onItemClick(ErpRecord item) {
        mView.onItemClick(item);
    }

    /**
     * With no entity resolved, the scanned text is offered to handleQtyChange as typed digits, and
     * the not-found toast appears only when that refuses it. With an entity, the request code
     * picks the apply method; codes without a case are ignored.
     */
    public void processScanResult(String result, int requestCode, ErpRecord entitySelected) {
        if (entitySelected == null) {
            if (!handleQtyChange(result)) {
                mView.showWrongToast(mView.getFormatString(R.string.toast_format_no_items_found_for_barcode, result));
            }
        } else {
            // request codes: 10 product, 11 source location, 12 destination location,
            // 14 owner, 15 source package, 19 lot/serial
            switch (requestCode) {
                case BaseScannerFragment.REQUEST_CODE_SCAN_SOURCE_LOCATION:
                    applySourceLocation(new StockLocation(entitySelected));
                    break;
                case BaseScannerFragment.REQUEST_CODE_SCAN_DEST_LOCATION:
                    applyDestinationLocation(new StockLocation(entitySelected));
                    break;
                case BaseScannerFragment.REQUEST_CODE_SCAN_PRODUCT:
                    applyProduct(new ProductVariant(entitySelected));
                    break;
                case BaseScannerFragment.REQUEST_CODE_SCAN_LOT:
                    applyLotOrSerial(new StockProductionLot(entitySelected));
                    break;
                case BaseScannerFragment.REQUEST_CODE_SCAN_PRODUCT_OWNER:
                    applyProductOwner(new Customer(entitySelected));
                    break;
                case BaseScannerFragment.REQUEST_CODE_SCAN_SOURCE_PACKAGE:
                    applySourcePackage(new StockQuantPackage(entitySelected));
                    break;
            }
        }
    }

    /**
     * Applies each part found in one GS1 barcode in turn. The product goes first so that the lot,
     * owner and quantity parts have a current product to attach to.
     */
    public void processGS1BarcodeResult(String result, BaseScannerFragment.GS1BarcodeWrapper parsedResult) {
        if (parsedResult.getProduct() != null) {
            applyProduct(new ProductVariant(parsedResult.getProduct().record));
            // A lot takes precedence over a serial number when both were parsed.
            if (parsedResult.getLot() != null) {
                applyLot(new StockProductionLot(parsedResult.getLot().record));
            } else if (parsedResult.getSerialNumber() != null) {
                applyLot(new StockProductionLot(parsedResult.getSerialNumber().record));
            }
        }
        // Owner and lot or serial share one if-chain, so when an owner is present the lot or
        // serial is not passed to applyLotOrSerial here. Without an owner, applyLotOrSerial can
        // load the lot's product when no product part was parsed.
        if (parsedResult.getOwner() != null) {
            applyProductOwner(new Customer(parsedResult.getOwner().record));
        } else if (parsedResult.getLot() != null) {
            applyLotOrSerial(new StockProductionLot(parsedResult.getLot().record));
        } else if (parsedResult.getSerialNumber() != null) {
            applyLotOrSerial(new StockProductionLot(parsedResult.getSerialNumber().record));
        }
        BaseScannerFragment.GS1BarcodeResult pkg = parsedResult.getPackage();
        // Only a package resolved for the source-package request code is applied.
        if (pkg != null && pkg.requestCode == BaseScannerFragment.REQUEST_CODE_SCAN_SOURCE_PACKAGE) {
            applySourcePackage(new StockQuantPackage(pkg.record));
        }
        // applyProduct already counted this scan, so the parsed amount replaces that unit: a new
        // card starts at 1, and a GS1 quantity of 5 gives 1 + 5 - 1 = 5. A weight is added the
        // same way.
        if (productData != null) {
            if (parsedResult.getQty() != null) {
                mView.setQuantity(productData.getId(), mView.getQuantity(productData.getId()) + parsedResult.getQty().qty - 1);
            } else if (parsedResult.getWeight() != null) {
                mView.setQuantity(productData.getId(), mView.getQuantity(productData.getId()) + parsedResult.getWeight().floatValue() - 1);
            }
        }
        // Screen data is refreshed only when at least one GS1 part was found.
        if (parsedResult.gs1Results.isEmpty()) {
            mView.showWrongToast(mView.getFormatString(R.string.toast_format_no_items_found_for_barcode, result));
        } else {
            updateScreenData();
        }
    }

    /**
     * Adds a card for a scanned product, or raises its count, and makes it the current card.
     */
    public void applyProduct(ProductVariant product) {
        // While the first card still has a field to confirm, only a repeat of the current product
        // is accepted; a different product is refused with a snackbar naming that field.
        if (isFirstCardNotConfirmed() && !ValueHelper.eq(this.productData, product)) {
            mView.showSnackBar(mView.getFormatString(R.string.please_confirm_string_format, mView.getFieldToBeConfirmed()), -1);
            return;
        }
        // A product with no card gets a new card at quantity 1. An existing non-serial product is
        // incremented, and a serial-tracked product already listed keeps its quantity.
        if (!mView.isTheSameProductInTheList(product)) {
            mView.updateProductList(product);
            mView.setQuantity(product.getId(), 1);
        } else if (!product.isSerialTracking()) {
            incrementQtyOfProduct(product.getId());
        }
        mView.highlightIncorrectCard(product);
        productData = product;
        currentQty = null;
        // Package, owner and lot belong to the previous product, so they are cleared before any
        // source location is reapplied.
        mSourcePackage = null;
        mOwner = null;
        mLot = null;
        // With hold-source-location on, the previous location is reapplied to the new product so
        // its location field and available quantity are refreshed.
        if (settings.isHoldSrcLocation()) {
            if(mSourceLocation != null)
                applySourceLocation(mSourceLocation);
        } else {
            mSourceLocation = null;
        }
        if (settings.isAutoFillSrcLocation()) {
            // Source locations are looked up for the product alone, because package, owner and lot
            // are cleared above.
            repository.loadQuants(getDomain(), this::processQuantsForProductInLocations, mView::hideLoading);
        }
        // Loads the product's unit of measure and stores it on productData under the
        // unit-of-measure model key; productData must be non-null here.
        verifyDecimal();
    }

    /**
     * Stores the location, then reloads the available quantity with the new filter. With
     * lot-for-location on and a tracked product, it also loads that location's quants so the lot
     * picker lists only lots present there.
     */
    public void applySourceLocation(StockLocation location) {
        mSourceLocation = location;
        repository.loadQuants(getDomain(), this::processQuants, mView::hideLoading);
        if (settings.isLotForLocation() && productData != null && productData.isProductTracking())
            loadQuantsForOneLocation();
        mView.updateProductList(location);
    }

    /**
     * Routes a scanned lot or serial. With no current product, the lot's product is loaded and
     * becomes a new card.
     */
    public void applyLotOrSerial(StockProductionLot lot) {
        if (productData == null) {
            loadProductById(lot);
        } else if (productData.isProductTracking() &&
                ValueHelper.eq(lot.getProduct().getKey(), productData.getId()) && mLot == null) {
            // A tracked current product that owns this lot and has no lot yet simply takes it.
            applyLot(lot);
        } else if (isLotOrSerialExist(lot)) {
            if (isFirstCardNotConfirmed()) {
                mView.showSnackBar(mView.getFormatString(R.string.please_confirm_string_format, mView.getFieldToBeConfirmed()), -1);
                return;
            }
            if (isProductTrackingByLot(lot)) {
                incrementQtyOfProductByLot(lot);
            } else {
                mView.showSnackBar(mView.getString(R.string.serial_exist), -1);
            }
        } else {
            if (isFirstCardNotConfirmed()) {
                mView.showSnackBar(mView.getFormatString(R.string.please_confirm_string_format, mView.getFieldToBeConfirmed()), -1);
                return;
            }
            // Reached when the current product differs from the lot's, is untracked or already has
            // a lot, and the lot is on no card; the lot's product is loaded as a new card once the
            // first card is confirmed.
            loadProductById(lot);
        }
    }

    /**
     * Owner and package are stored before the quant load because getDomain reads these fields to
     * filter by them.
     */
    public void applyProductOwner(Customer owner) {
        mOwner = owner;
        repository.loadQuants(getDomain(), this::processQuants, mView::hideLoading);
        mView.updateProductList(mOwner);
    }

    public void applySourcePackage(StockQuantPackage srcPackage) {
        mSourcePackage = srcPackage;
        repository.loadQuants(getDomain(), this::processQuants, mView::hideLoading);
        mView.updateProductList(mSourcePackage);
    }

    /**
     * The move confirmation is offered only when every card passes validation; its button runs
     * onClickMoveButton, which starts the full confirm-and-validate chain.
     */
    public void applyDestinationLocation(StockLocation destinationLocation) {
        mDestinationLocation = destinationLocation;
        if (checkCorrectData()) {
            mView.buildConfirmDialog(
                    mView.getFormatString(R.string.confirm_move_dialog_title, destinationLocation.getDisplayName()),
                    mView.getFormatString(R.string.confirm_move_dialog_summary, destinationLocation.getDisplayName()),
                    mView.getString(R.string.action_move),
                    this::onClickMoveButton);
        } else {
            mView.showSnackBar(mView.getString(R.string.not_enough_qty_of_products), R.string.ok, null, 5000);
            mView.highlightIncorrectCards(getIncorrectRecords());
        }
    }

    /**
     * Lists packages in the current source location; mSourceLocation must be set.
     */
    public Object[] getDomainForSourcePackage() {
        return OEDomain.create(OEDomain.eq("location_id", mSourceLocation.getId()));
    }

    /**
     * Lot picker domain: lots of the current product. With lot-for-location on and quants loaded,
     * it is further limited to lots that have quants in the source location. Quants without a lot
     * add nothing to the id list.
     */
    public Object[] getDomainForLot() {
        List<Object[]> domain = new ArrayList<>();
        domain.add(OEDomain.eq("product_id", productData.getId()));
        if (settings.isLotForLocation()) {
            if (!ValueHelper.isEmpty(quantsForLocation)) {
                List<ErpId> lotIds = new ArrayList<>();
                for (StockQuantity quant : quantsForLocation)
                    if (quant.getLot() != null)
                        lotIds.add(quant.getLot().getKey());
                domain.add(OEDomain.in("id", lotIds));
            }
        }
        return domain.toArray();
    }

    /**
     * Replaces all current-card fields at once and resets the typed quantity, so digit keys start
     * fresh on the restored card.
     */
    private void updateCurrentFields(ProductVariant productData, StockLocation mSourceLocation, StockQuantPackage mSourcePackage, Customer mOwner, StockProductionLot mLot) {
        this.productData = productData;
        this.currentQty = null;
        this.mSourceLocation = mSourceLocation;
        this.mSourcePackage = mSourcePackage;
        this.mOwner = mOwner;
        this.mLot = mLot;
    }

    public void updateScreenData() {
        mView.updateScreenData();
    }

    /**
     * True when no card fails getIncorrectRecords, so an empty card list passes.
     */
    private boolean checkCorrectData() {
        return getIncorrectRecords().size() == 0;
    }

    /**
     * Collects failing cards. Every card needs a source location, and tracked ones also need a
     * lot. The quantity must be covered by available stock unless allow-move-more is set. Example:
     * 3 requested against 2 available fails only while allow-move-more is off.
     */
    private ArrayList<ErpRecord> getIncorrectRecords() {
        ArrayList<ErpRecord> records = new ArrayList<>();
        for (ErpRecord record : mView.getRecords()) {
            if (new ProductVariant(record).isProductTracking()) {
                if (!(record.get("stock.location") != null && record.get(StockProductionLot.getModel()) != null) || !(isEnoughQuantity(record) || settings.isAllowMoveMore()))
                    records.add(record);
            } else {
                if (!(record.get("stock.location") != null) || !(isEnoughQuantity(record) || settings.isAllowMoveMore()))
                    records.add(record);
            }
        }
        return records;
    }

    /**
     * Enough only when both values exist, availability is positive and the requested amount does
     * not exceed it: 2 of 2 passes, 1 of 0 fails.
     */
    private boolean isEnoughQuantity(ErpRecord record) {
        return record.get("product_quantity") != null
                && record.get("available_quantity") != null
                && (float) record.get("available_quantity") > 0
                && (float) record.get("product_quantity") <= (float) record.get("available_quantity");
    }

    /**
     * Same checks as getIncorrectRecords for one card, but without the allow-move-more exception.
     */
    public boolean checkCard(ErpRecord record) {
        if (new ProductVariant(record).isProductTracking()) {
            return record.get("stock.location") != null && record.get(StockProductionLot.getModel()) != null && isEnoughQuantity(record);
        } else {
            return record.get("stock.location") != null && isEnoughQuantity(record);
        }
    }

    /**
     * The loading indicator shown here is hidden through the callback passed to loadUnitOfMeasure.
     */
    private void verifyDecimal() {
        mView.showLoading();
        repository.loadUnitOfMeasure(productData.getUnitOfMeasure().getKey(), this::processUnitOfMeasure, mView::hideLoading);
    }

    private void processUnitOfMeasure(UnitOfMeasure uom) {
        productData.put(UnitOfMeasure.getModel(), uom);
    }

    /**
     * Fetches the lot's product record and starts a card for it with the lot attached. The
     * response must hold at least one record, because the first one is read without a check.
     */
    private void loadProductById(StockProductionLot lot) {
        mView.showLoading();
        ErpService.getInstance().getDataService()
                .loadModelData("product.product", Collections.singleton(lot.getProduct().getKey()), ProductVariant.fields(ProductVariant.getFields()), new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse result) {
                        ProductVariant product = new ProductVariant(result.getResult().get(0));
                        product.put(StockProductionLot.getModel(), lot);
                        // applyProduct resets mLot, so the following applyLot stores the lot again
                        // and loads its availability; if applyProduct refuses the product, mLot
                        // keeps this lot.
                        mLot = lot;
                        applyProduct(product);
                        applyLot(lot);
                    }

                    @Override
                    public void onFail(ErpBaseResponse erpBaseResponse) {
                        mView.hideLoading();
                    }

                    @Override
                    public void onFinish() {
                        mView.hideLoading();
                    }
                });
    }

    /**
     * Sets the lot for the current card. Scanning the same lot again for the same product counts
     * one more unit when the product is lot-tracked, and otherwise only shows a toast. Either way
     * the lot is stored, availability reloads and the card shows the lot. productData must be
     * non-null.
     */
    private void applyLot(StockProductionLot lot) {
        if (ValueHelper.eq(lot.getProduct().getKey(), productData.getId()) && mLot != null && mLot.equals(lot)) {
            if (trackingBy("lot")) {
                incrementQtyOfProductByLot(lot);
            } else {
                mView.showToast(mView.getString(R.string.serial_exist));
            }
        }
        mLot = lot;
        getAvailableQty();
        mView.updateProductList(lot);
    }

    private boolean isSuchTrackingProductExists(StockProductionLot lot) {
        if (!(mView.getRecords().size() > 0)) {
            return false;
        }
        for (ErpRecord record : mView.getRecords()) {
            if (ValueHelper.eq(new ProductVariant(record).getId(), lot.getProduct().getKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks through tracked cards for one whose attached lot has the same id; untracked cards and
     * cards without a lot are skipped.
     */
    private boolean isLotOrSerialExist(StockProductionLot lotOrSerial) {
        if (mView.getRecords().size() > 0) {
            for (ErpRecord record : mView.getRecords()) {
                if (new ProductVariant(record).isProductTracking()) {
                    if (record.get(StockProductionLot.getModel()) != null) {
                        if (ValueHelper.eq(new StockProductionLot((ErpRecord) record.get(StockProductionLot.getModel())).getId(), lotOrSerial.getId()))
                            return true;
                    }
                }
            }
        }
        return false;
    }

    private void incrementQtyOfProduct(ErpId productId) {
        mView.incrementCount(productId);
    }

    private void incrementQtyOfProductByLot(StockProductionLot productionLot) {
        mView.incrementCountByLot(productionLot);
    }

    /**
     * Reloads the available quantity using the full current-card filter from getDomain.
     */
    private void getAvailableQty() {
        repository.loadQuants(getDomain(), this::processQuants, mView::hideLoading);
    }

    /**
     * Available quantity is the total on hand minus the total reserved over the returned quants.
     * Quants of 10 with 2 reserved and 5 with none give 13; an empty list gives 0.
     */
    private void processQuants(List<StockQuantity> quants) {
        float qty = 0;
        float reservedQty = 0;
        for (StockQuantity quant : quants) {
            qty += quant.getQuantity();
            reservedQty += quant.getReservedQuantity();
        }
        mView.setAvailableQuantity(qty - reservedQty);
    }

    /**
     * Autofill for a scanned product: groups its quants by location, owner and package, then lets
     * the user pick one group, or applies the group directly when there is only one.
     */
    private void processQuantsForProductInLocations(List<StockQuantity> quants) {
        // No quants at all means the product has no stock to draw from, so only a snackbar and a
        // refresh follow.
        if (!Stream.of(quants).findFirst().isPresent()) {
            //no quants for the product
            mView.showSnackBar(mView.getFormatString(R.string.no_quants_product, productData.getName()), 0);
            updateScreenData();
        } else {
            final List<String> places = new ArrayList<>();
            final List<StockQuantity> quantsForDialog = new ArrayList<>();
            // The first quant is always listed, even with zero or negative quantity. Later quants
            // are listed only when positive and their location, owner and package combination is
            // not listed yet.
            collectQuant(quants, quantsForDialog, places, quants.get(0));
            for (StockQuantity quant : quants) {
                boolean isReadyPlacesContainsQuant = false;
                for (StockQuantity q : quantsForDialog) {
                    isReadyPlacesContainsQuant = ValueHelper.eq(q.getLocation(), quant.getLocation())
                            && ValueHelper.eq(quant.getOwner(), q.getOwner())
                            && ValueHelper.eq(quant.getPackage(), q.getPackage());
                    if (isReadyPlacesContainsQuant)
                        break;
                }
                if (!isReadyPlacesContainsQuant && quant.getQuantity() > 0) {
                    collectQuant(quants, quantsForDialog, places, quant);
                }
            }

            // Applying a group sets location, owner and package from its quant and shows that
            // group's free quantity, so later quant queries use the same combination.
            Consumer<StockQuantity> task = quant -> {
                mSourceLocation = new StockLocation(quant.getLocation());
                float availableQty = calculateAvailableQty(quants, quant.getLocation(),
                        quant.getOwner() != null ? new Customer(quant.getOwner()) : null, quant.getPackage());
                mOwner = quant.getOwner() != null ? new Customer(quant.getOwner()) : null;
                mSourcePackage = quant.getPackage() != null ? new StockQuantPackage(quant.getPackage()) : null;

                mView.setAvailableQuantity(availableQty);
                mView.updateProductList(mSourceLocation);
                mView.updateProductList(mSourcePackage);
                mView.updateProductList(mOwner);
                updateScreenData();
            };
            //if more than one place exists in dialog
            if (places.size() > 1) {
                // collectQuant adds each dialog line at the same index as its quant, so the chosen
                // position maps straight back into quantsForDialog.
                mView.showChooseRecordDialog(places, R.string.many_places,
                        chosenPos -> task.accept(quantsForDialog.get(chosenPos)), this::updateScreenData);
            } else {
                task.accept(quantsForDialog.get(0));
            }
        }
    }

    /**
     * Builds one dialog line with the location, free and total quantity, plus owner and package
     * lines when present, and stores the total on the quant. Example with isV11AndHigher: 8 on
     * hand with 3 reserved shows 5 free and 8 in total.
     */
    private void collectQuant(List<StockQuantity> quants, List<StockQuantity> quantsForDialog, List<String> places, StockQuantity quant) {
        float availableQty = calculateAvailableQty(quants, quant.getLocation(), quant.getOwner() != null ? new Customer(quant.getOwner()) : null, quant.getPackage());
        float quantityAll = calculateAllQty(quants, quant.getLocation(), quant.getOwner(), quant.getPackage());
        quant.setAllQuantForLocation(quantityAll);

        String allQtyInLocation = mView.getFormatString(R.string.qty_all_in_location,
                quant.getLocation().getValue(),
                String.valueOf(availableQty),
                String.valueOf(quantityAll));

        if (quant.getOwner() != null && quant.getOwner().getValue() != null)
            allQtyInLocation += "\n" + mView.getFormatString(R.string.owner_format, quant.getOwner().getValue());

        if (quant.getPackage() != null) {
            allQtyInLocation += "\n" + mView.getFormatString(R.string.package_format, quant.getPackage().getValue());
        }

        places.add(allQtyInLocation);
        quantsForDialog.add(quant);
    }

    /**
     * Sums free stock for one location, owner and package. When isV11AndHigher is true, reserved
     * quantity is subtracted; otherwise only quants without a reservation id count, each in full.
     * Example on the first path: quants of 8 with 3 reserved and 4 with none give 9.
     */
    private float calculateAvailableQty(List<StockQuantity> quants, ErpIdPair location, Customer owner, ErpIdPair quantPackage) {
        float qty = 0;
        for (StockQuantity quant : quants) {
            boolean sameLoc = ValueHelper.eq(location, quant.getLocation());
            boolean sameOwner = ValueHelper.eq(quant.getOwner(), owner);
            boolean samePack = ValueHelper.eq(quant.getPackage(), quantPackage);
            if (sameLoc && sameOwner && samePack) {
                if (ErpService.getInstance().isV11AndHigher()) {
                    qty += (quant.getQuantity() - quant.getReservedQuantity());
                } else if (quant.getReservationId() == null) {
                    qty += quant.getQuantity();
                }
            }
        }
        return qty;
    }

    /**
     * Total on hand for the same combination, ignoring reservations; collectQuant stores this
     * figure on the quant.
     */
    private float calculateAllQty(List<StockQuantity> quants, ErpIdPair location, ErpIdPair owner, ErpIdPair quantPackage) {
        return (float) Stream.of(quants)
                .filter(quant -> {
                    boolean sameLoc = ValueHelper.eq(location, quant.getLocation());
                    boolean sameOwner = ValueHelper.eq(quant.getOwner(), owner);
                    boolean samePack = ValueHelper.eq(quant.getPackage(), quantPackage);
                    return sameLoc && sameOwner && samePack;
                })
                .mapToDouble(StockQuantity::getQuantity)
                .sum();
    }

    /**
     * Loads the product's quants in the source location without lot, owner or package filters and
     * keeps them for getDomainForLot.
     */
    private void loadQuantsForOneLocation() {
        repository.loadQuants(getDomainForOneLocation(), this::processQuantsForOneLocation, mView::hideLoading);
    }

    private void processQuantsForOneLocation(List<StockQuantity> quants) {
        quantsForLocation = new ArrayList<>();
        quantsForLocation.addAll(quants);
    }

    private List<Object[]> getDomainForOneLocation() {
        List<Object[]> domain = new ArrayList<>();
        if (productData != null)
            domain.add(OEDomain.eq("product_id", productData.getId()));
        if (mSourceLocation != null)
            domain.add(OEDomain.eq("location_id", mSourceLocation.getId()));
        domain.add(DefaultWarehouseConfig.getLocationTypeForSearchQuants());
        return domain;
    }

    /**
     * Quant filter for the current card. The lot clause is added only when a lot is set. An unset
     * owner or package is sent as equal to false instead of being left out. The location type
     * clause from DefaultWarehouseConfig is always appended.
     */
    private List<Object[]> getDomain() {
        List<Object[]> domain = new ArrayList<>();
        if (productData != null)
            domain.add(OEDomain.eq("product_id", productData.getId()));
        if (mSourceLocation != null)
            domain.add(OEDomain.eq("location_id", mSourceLocation.getId()));
        if (mLot != null) {
            domain.add(OEDomain.eq("lot_id", mLot.getId()));
        }
        if (mOwner != null) {
            domain.add(OEDomain.eq("owner_id", mOwner.getId()));
        } else {
            domain.add(OEDomain.eq("owner_id", false));
        }
        if (mSourcePackage != null) {
            domain.add(OEDomain.eq("package_id", mSourcePackage.getId()));
        } else {
            domain.add(OEDomain.eq("package_id", false));
        }
        domain.add(DefaultWarehouseConfig.getLocationTypeForSearchQuants());
        return domain;
    }

    /**
     * True only when productData exists and its tracking string equals the argument, so a null
     * product never matches.
     */
    private boolean trackingBy(String tracking) {
        return productData != null && productData.getTracking() != null && productData.getTracking().equals(tracking);
    }

    public boolean isProductTracking() {
        return productData.isProductTracking();
    }

    /**
     * Uses the tracking of the first card whose product owns the lot; false when no card has that
     * product.
     */
    private boolean isProductTrackingByLot(StockProductionLot productionLot) {
        for (ErpRecord record : mView.getRecords()) {
            ProductVariant product = new ProductVariant(record);
            if (ValueHelper.eq(productionLot.getProduct().getKey(), product.getId())) {
                String tracking = product.getTracking();
                return tracking.equals("lot");
            }
        }
        return false;
    }

    private boolean isFirstCardNotConfirmed() {
        return !mView.isPreviousCardConfirmed();
    }


    /**
     * Chooses what leaving does from the saved setting; any value other than the three handled
     * strings also falls into the asking dialog.
     */
    private void askToSaveTransfer() {
        switch (settings.askSaveInternalTransfer()) {
            case "ask me every time":
            default:
                mView.buildConfirmDialog(mView.getString(R.string.delete_of_all_scanned_items),
                        mView.getString(R.string.going_to_exit_transfer),
                        mView.getString(R.string.delete),
                        mView::onBackPress,
                        R.string.save_transfer,
                        this::onSaveTransfer);
                break;
            case "save transfer":
                onSaveTransfer();
                break;
            case "cancel transfer":
                mView.onBackPress();
                break;
        }
    }

    /**
     * Saves without validating. When no destination was scanned, the picking type's default
     * destination is fetched first and the save runs from that callback.
     */
    private void onSaveTransfer() {
        Runnable task = () -> {
            if (checkCorrectData())
                startToMove(false);
            else {
                mView.showSnackBar(mView.getString(R.string.not_enough_qty_of_products), R.string.ok, null, 5000);
                mView.highlightIncorrectCards(getIncorrectRecords());
            }
        };

        if (mDestinationLocation == null) {
            getDefaultData(task);
        } else task.run();

    }

    private void getDefaultData(Runnable task) {
        mView.showLoading();
        repository.getDefaultData(intTypeId.getKey(), type -> {
            // The save task runs only when the type reports a default destination;
            // mView::hideLoading is passed as the repository's last callback.
            if (type.getDefaultDestination() != null) {
                destLocation = type.getDefaultDestination();
                task.run();
            }
        }, mView::hideLoading);
    }

    /**
     * Move button path: show set to true makes the chain confirm the picking, fill its move lines
     * and validate it.
     */
    public void onClickMoveButton() {
        startToMove(true);
    }

    /**
     * Adds one card's pack operation and move, skipping any that is already listed by equals, and
     * records locations for the picking header. The card must carry product_quantity and a
     * stock.location, because both are read here without a check.
     */
    private void addProductToMove(ErpRecord product) {
        float quantity = (Float) product.get("product_quantity");

        if (!packOperationsToTransfer.contains(getCurrentPackOperation(product, quantity))) {
            packOperationsToTransfer.add(getCurrentPackOperation(product, quantity));
        }
        if (!stockMovesToTransfer.contains(getCurrentStockMove(product, quantity))) {
            stockMovesToTransfer.add(getCurrentStockMove(product, quantity));
        }
        // Overwritten for every card, so the picking source ends up as the last card's location.
        mPickingSourceLocation = new ErpRecord((ErpRecord) product.get("stock.location")).getId();
        if (mDestinationLocation != null) {
            mPickingDestinationLocation = mDestinationLocation.getId();
        }
    }

    /**
     * Move-line values for one card: product, location, quantity as qty_done and unit, with owner,
     * package and lot only when the card has them. A scanned destination is added here and is set
     * again in updateStockMoveLine.
     */
    private PackOperation getCurrentPackOperation(ErpRecord product, float quantity) {
        PackOperation packOperation = new PackOperation(new ErpRecord());
        packOperation.put("product_id", product.getId());
        if (product.get("stock.location") !=null) {
            packOperation.put("location_id", new StockLocation((ErpRecord) product.get("stock.location")).getId());
        }
        if (mDestinationLocation != null) {
            packOperation.put("location_dest_id", mDestinationLocation.getId());
        }
        packOperation.put("qty_done", quantity);
        packOperation.put("product_uom_id", ValueHelper.getToOneKey(product.get("uom_id")));
        packOperation.setProductName(product.getDisplayName());

        if (product.get("res.partner") != null) {
            packOperation.put("owner_id", new Customer((ErpRecord) product.get("res.partner")).getId());
        }
        if (product.get("stock.quant.package") != null) {
            packOperation.put("package_id", new StockQuantPackage((ErpRecord) product.get("stock.quant.package")).getId());
        }
        if (product.get(StockProductionLot.getModel()) != null) {
            packOperation.put("lot_id", new StockProductionLot((ErpRecord) product.get(StockProductionLot.getModel())).getId());
        }

        return packOperation;
    }

    /**
     * Move values for one card, with the quantity as product_uom_qty; confirmMove overrides its
     * locations.
     */
    private StockMove getCurrentStockMove(ErpRecord product, float quantity) {
        StockMove stockMove = new StockMove(new ErpRecord());
        stockMove.put("product_id", product.getId());
        stockMove.put("location_id", new StockLocation((ErpRecord) product.get("stock.location")).getId());
        stockMove.put("product_uom_qty", quantity);
        stockMove.put("product_uom", product.getErpIdPair("uom_id").getKey());
        stockMove.put("name", product.getDisplayName());
        return stockMove;

    }

    private void confirmMoveWithOrigin(boolean show, String origin) {
        confirmMove(show, origin);
    }

    public void startToMove(boolean show) {
        confirmMove(show);
    }

    private void confirmMove(boolean show) {
        confirmMove(show, null);
    }

    /**
     * Creates the picking from all cards. Each move is a copy of a collected move with locations
     * chosen by version. When isV11AndHigher is true, the source is the default source id or the
     * last card's location, and the destination is the default id, then the type default, then the
     * scanned one. Otherwise the scanned source and destination take precedence.
     */
    private void confirmMove(boolean show, String origin) {
        if (intTypeId == null) {
            mView.showToast(mView.getString(R.string.internal_type_not_found));
            return;
        }
        // All cards are collected before any move is built, so mPickingSourceLocation already
        // holds the last card's location.
        for (ErpRecord product : mView.getRecords()) {
            addProductToMove(product);
        }
        List<List<Object>> moveIds = new ArrayList<>();
        for (StockMove stockMove : stockMovesToTransfer) {
            StockMove updatedStockMove = new StockMove(stockMove);
            if (ErpService.getInstance().isV11AndHigher()) {
                updatedStockMove.put("location_id", defSrcLocation != 0 ? defSrcLocation : mPickingSourceLocation);
            } else {
                updatedStockMove.put("location_id", mSourceLocation != null ? mSourceLocation.getId() : defSrcLocation);
            }
            updatedStockMove.put("picking_type_id", intTypeId.getKey());
            if (ErpService.getInstance().isV11AndHigher()) {
                if (defDestLocation != 0) {
                    updatedStockMove.put("location_dest_id", defDestLocation);
                } else if (destLocation != null) {
                    updatedStockMove.put("location_dest_id", destLocation.getKey());
                } else {
                    updatedStockMove.put("location_dest_id", mPickingDestinationLocation);
                }
            } else {
                if (mDestinationLocation != null) {
                    updatedStockMove.put("location_dest_id", mDestinationLocation.getId());
                } else if (destLocation != null) {
                    updatedStockMove.put("location_dest_id", destLocation.getKey());
                }
                if (mSourceLocation != null) {
                    updatedStockMove.put("location_id", mSourceLocation.getId());
                }
            }
            if (mWarehouse != null && mWarehouse.getCompanyId() != null) {
                updatedStockMove.put("company_id", mWarehouse.getCompanyId().getKey());
            }
            // Each move is added as the list 0, false and the move values under the move ids
            // field.
            moveIds.add(Arrays.asList(0, false, updatedStockMove));
        }
        // With no collected moves nothing is sent and the loading indicator is not shown.
        if (moveIds.size() > 0) {
            ErpRecord operation = new ErpRecord();
            operation.put(StockPicking.getMoveIdsField(), moveIds);
            operation.put("picking_type_id", intTypeId.getKey());
            if (!ValueHelper.isEmpty(origin)) {
                operation.put("origin", origin);
            }
            // The picking header follows the same version split, except that with isV11AndHigher
            // the scanned source wins over the default source id here, unlike on the moves.
            if (ErpService.getInstance().isV11AndHigher()) {
                if (mSourceLocation != null) {
                    operation.put("location_id", mSourceLocation.getId());
                } else if (defSrcLocation != 0) {
                    operation.put("location_id", defSrcLocation);
                }
                if (defDestLocation != 0) {
                    operation.put("location_dest_id", defDestLocation);
                } else if (destLocation != null) {
                    operation.put("location_dest_id", destLocation.getKey());
                } else {
                    operation.put("location_dest_id", mPickingDestinationLocation);
                }
            } else {
                if (mDestinationLocation != null) {
                    operation.put("location_dest_id", mDestinationLocation.getId());
                } else if (destLocation != null) {
                    operation.put("location_dest_id", destLocation.getKey());
                }
                operation.put("location_id", mSourceLocation.getId());
            }
            if (mWarehouse != null && mWarehouse.getCompanyId() != null) {
                operation.put("company_id", mWarehouse.getCompanyId().getKey());
            }
            mView.showLoading();
            if (ErpService.getInstance().isV14AndHigher()) {
                operation.put("immediate_transfer", true);
            }

            // After creation, Move goes on to confirmTransfer; Save skips confirmation and loads
            // the picking straight away to attach move lines.
            repository.createPicking(operation, id -> {
                if (show) {
                    confirmTransfer(id, show);
                } else {
                    loadStockPicking(id, show);
                }
            }, () -> {
                mView.showWrongToast(mView.getString(R.string.msg_error));
                mView.hideLoading();
            });
        }
    }

    /**
     * Confirms the picking, then continues by version: when isV11AndHigher is true it loads the
     * picking to write move lines, otherwise it assigns pack operations.
     */
    private void confirmTransfer(ErpId pickingId, boolean show) {
        repository.confirmTransfer(pickingId, () -> {
            if (ErpService.getInstance().isV11AndHigher()) {
                loadStockPicking(pickingId, show);
            } else {
                assignPackOperations(pickingId, show);
            }
        }, () -> {
            mView.hideLoading();
            mView.showWrongToast(mView.getString(R.string.transfer_confirmation_error));
        });
    }

    /**
     * Reached from confirmTransfer when isV11AndHigher is false, to assign pack operations, and
     * from updateStockMoveLine after move lines are written, where isV11AndHigher sends it to
     * validation.
     */
    private void assignPackOperations(ErpId pickingId, boolean show) {
        if (ErpService.getInstance().isV11AndHigher()) {
            validateTransfer(pickingId);
        } else {
            repository.assignPackOperation(pickingId, () -> loadStockPicking(pickingId, show), mView::hideLoading);
        }
    }

    /**
     * On success the completion message is built before onClear, because it reads the pack
     * operations and locations that onClear erases. When isV14 is true, the last callback cancels
     * the created picking.
     */
    private void validateTransfer(ErpId pickingId) {
        repository.validateTransfer(pickingId, intTypeId.getKey(),
                () -> {
                    showTransferCompleteMessage();
                    mView.askForReviewGP();
                    onClear();
                }, this::onCancel, () -> {
                    if (ErpService.getInstance().isV14()) {
                        mView.showLoading();
                        repository.cancelPicking(pickingId, this::onCancel, this::onCancel);
                    }
                });
    }

    private void onCancel() {
        mView.hideLoading();
    }

    /**
     * Resets all transfer state and the card list after a validated transfer, so the next scan
     * starts a new transfer.
     */
    private void onClear() {
        packOperationsToTransfer.clear();
        stockMovesToTransfer.clear();
        mDestinationLocation = null;
        mPickingDestinationLocation = null;
        mPickingSourceLocation = null;
        productData = null;
        mSourceLocation = null;
        mSourcePackage = null;
        mOwner = null;
        mLot = null;
        mView.hideLoading();
        currentQty = null;
        clearList();
        updateScreenData();
    }

    private void showTransferCompleteMessage() {
        String msg = mView.getFormatString(R.string.transfer_complete);

		// The message depends on the pack operation count: several name only the destination,
		// exactly one names product, source and destination, and none keeps the generic text.
		if (packOperationsToTransfer.size() > 1) {

			msg = mView.getFormatString(R.string.internal_transfer_multi_complete,
										mDestinationLocation.getName());

		} else if (packOperationsToTransfer.size() == 1) {

			msg = mView.getFormatString(R.string.internal_transfer_complete,
										packOperationsToTransfer.get(0).getProductName(),
										mSourceLocation.getName(),
										mDestinationLocation.getName());
		}

		mView.showToastLong(msg);
	}

    /**
     * The chain continues to loadStockMove only when isV11AndHigher is true.
     */
    private void loadStockPicking(ErpId pickingId, boolean show) {
        repository.loadStockPicking(pickingId, stockPicking -> {
            if (ErpService.getInstance().isV11AndHigher()) {
                loadStockMove(stockPicking, pickingId, show);
            }
        }, mView::hideLoading);
    }

    /**
     * Reads the picking's move lines; an empty result ends the chain with an error toast.
     */
    private void loadStockMove(StockPicking picking, ErpId pickingId, boolean show) {
        repository.loadStockMove(picking.getMoveLinesIds(),
                stockMoves -> {
                    if (!stockMoves.isEmpty()) {
                        updateStockMoveLine(picking, stockMoves, pickingId, show);
                    } else {
                        mView.hideLoading();
                        mView.showWrongToast(mView.getString(R.string.toast_error));
                    }
                }, mView::hideLoading);
    }

    /**
     * Attaches a new move line to each move for every pack operation with the same product, giving
     * it the picking id and a destination (scanned, then type default, then default id). The pack
     * operations are changed in place.
     */
    private void updateStockMoveLine(StockPicking picking, List<StockMove> stockMoves, ErpId pickingId, boolean show) {
        List<OE2ManyUpdateOperation> updateOperations = new ArrayList<>();
        for (StockMove stockMove : stockMoves) {
            List<OE2ManyCreateOperation> createOperations = new ArrayList<>();
            for (PackOperation packOperation : packOperationsToTransfer) {
                if (stockMove.getProduct().getKey().equals(packOperation.get("product_id"))) {
                    // When saving and isV14AndHigher is false, qty_done is set to 0 on the line.
                    if (!(show || ErpService.getInstance().isV14AndHigher())) {
                        packOperation.put("qty_done", 0);
                    }
                    packOperation.put("location_dest_id",
                            mDestinationLocation != null ?
                                    mDestinationLocation.getId() : destLocation != null ?
                                    destLocation.getKey() : defDestLocation);
                    packOperation.put("picking_id", pickingId);
                    createOperations.add(new OE2ManyCreateOperation(packOperation));
                }
            }
            updateOperations.add(new OE2ManyUpdateOperation(
                    stockMove.getId(), new ErpRecord("move_line_ids", createOperations)));
        }
        ErpRecord pickingUpdateOperation = new ErpRecord();
        if (!updateOperations.isEmpty()) {
            pickingUpdateOperation.put(StockPicking.getMoveIdsField(), updateOperations);
        }
        // Move continues to assignment and validation; Save ends here by clearing the moves and
        // leaving the screen.
        repository.updateStockPicking(picking.getId(), pickingUpdateOperation, () -> {
            if (show) {
                assignPackOperations(pickingId, show);
            } else {
                mView.hideLoading();
                mView.showToast(mView.getString(R.string.transfer_saved));
                stockMovesToTransfer.clear();
                mView.onBackPress();
            }
        }, mView::hideLoading);
    }

    /**
     * Must run before a move or save: it supplies intTypeId, without which confirmMove only shows
     * a toast.
     */
    public void applyWarehouse(Warehouse warehouse) {
        mWarehouse = warehouse;
        intTypeId = warehouse.getInternalType();
    }

    public void setDefSrcLocation(long defSrcLocation) {
        this.defSrcLocation = defSrcLocation;
    }

    public void setDefDestLocation(long defDestLocation) {
        this.defDestLocation = defDestLocation;
    }

    /**
     * Asks about saving when the current card has both a product and a source location, or when
     * more than one card exists; a lone incomplete card exits directly. The press is always
     * reported as handled.
     */
    public boolean onBackPressed() {
        if (productData != null && mSourceLocation != null || mView.getRecords().size() > 1) {
            askToSaveTransfer();
        } else {
            mView.onBackPress();
        }
        return true;
    }

    /**
     * A repeat scan of the current non-serial product's barcode, internal code or name counts one
     * more unit on its card.
     */
    public boolean onHandleScannedCode(String code) {
        if (productData != null && !productData.isSerialTracking() &&
                (code.equals(productData.getStringValue("barcode")) ||
                        code.equals(productData.getStringValue("default_code")) ||
                        code.equals(productData.getStringValue("name")))) {
            incrementQtyOfProduct(productData.getId());
            return true;
        }
        return false;
    }

    /**
     * Digit keys build a number in currentQty: with 1 typed, pressing 2 gives 12. An empty value
     * or 0 is replaced, so 0 then 5 gives 5, not 05.
     */
    public boolean handleQtyChange(String result) {
        if (productData != null && ValueHelper.isNumeric(result)) {
            if (!ValueHelper.isEmpty(currentQty) && !currentQty.equals("0")) {
                currentQty += result;
            } else currentQty = result;
            mView.updateQuantity(productData.getId(), Float.parseFloat(currentQty), currentQty);
            return true;
        }
        return false;
    }

    /**
     * Backspace drops the last character: 12 becomes 1, and a single character becomes 0, which
     * the next digit then replaces.
     */
    public boolean removeLastPressedQty() {
        if (productData != null && !ValueHelper.isEmpty(currentQty)) {
            String qty;
            if (currentQty.length() == 1)
                qty = "0";
            else {
                qty = currentQty.substring(0, currentQty.length() - 1);
            }
            currentQty = qty;
            mView.updateQuantity(productData.getId(), Float.parseFloat(currentQty), currentQty);
            return true;
        }
        return false;
    }

    /**
     * Adds a decimal point only after at least one digit and only once: 3 becomes 3. and is parsed
     * as 3.0 until more digits follow.
     */
    public boolean decimalPressedQty() {
        if (productData != null && !ValueHelper.isEmpty(currentQty) && !currentQty.contains(".")) {
            currentQty += ".";
            mView.updateQuantity(productData.getId(), Float.parseFloat(currentQty), currentQty);
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the current-card fields from the first card in the list, or clears them when the
     * list is empty.
     */
    public void updateCurrentCardData() {
        ProductVariant product;
        StockLocation location;
        StockQuantPackage pack;
        Customer owner;
        StockProductionLot lot;

        if (mView.getRecords().size() > 0 && mView.getRecords().get(0) != null) {
            product = new ProductVariant(mView.getRecords().get(0));
            location = mView.getRecords().get(0).get("stock.location") != null ? new StockLocation((StockLocation) mView.getRecords().get(0).get("stock.location")) : null;
            lot = mView.getRecords().get(0).get(StockProductionLot.getModel()) != null ? new StockProductionLot((StockProductionLot) mView.getRecords().get(0).get(StockProductionLot.getModel())) : null;
            owner = mView.getRecords().get(0).get("res.partner") != null ? new Customer((Customer) mView.getRecords().get(0).get("res.partner")) : null;
            pack = mView.getRecords().get(0).get("stock.quant.package") != null ? new StockQuantPackage((StockQuantPackage) mView.getRecords().get(0).get("stock.quant.package")) : null;
        } else {
            product = null;
            location = null;
            lot = null;
            owner = null;
            pack = null;
        }
        // Lots for the location are reloaded only for a tracked product with lot-for-location on,
        // as applySourceLocation does.
        updateCurrentFields(product, location, pack, owner, lot);
        if (productData != null && productData.isProductTracking() && settings.isLotForLocation()) {
            loadQuantsForOneLocation();
        }
    }

    /**
     * Location picker domain: company_id in the warehouse's company or false; the domain is empty
     * when no warehouse company is known.
     */
    public Object[] getDomainForLocation() {
        List<Object[]> domain = new ArrayList<>();
        if (mWarehouse != null && mWarehouse.getCompanyId() != null) {
            domain.add(OEDomain.in("company_id", Arrays.asList(mWarehouse.getCompanyId().getKey(), false)));
        }
        return domain.toArray();
    }
}
