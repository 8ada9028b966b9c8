/*
 * Drives a screen for incoming or outgoing stock transfers. The user picks a warehouse and a
 * transfer type, then scans products, lots, packagings or GS1 codes; each scan either adds to a
 * draft line or creates one. Draft lines are kept in stockMovesToTransfer, each with a matching
 * PackOperation in packOperationsToTransfer. For outgoing transfers the presenter first loads
 * stock quants to choose a source location, owner, package and lot. The lines are then sent as one
 * new picking, which is reloaded and pushed through confirm, recompute, update and validate steps
 * chosen by its state, the direction and the server branch. All work runs through asynchronous
 * repository callbacks, so fields such as mProductData, mLot and GS1Qty carry state from one
 * callback to the next, and applyWarehouse and applyType must run before scans are accepted.
 */
package com.bririzo.merp.ui.warehouse.presenters;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyCreateOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.dto.response.model.User;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.warehouse.ExternalTransferView;
import com.bririzo.merp.ui.warehouse.adapters.ExternalLineRecyclerAdapter;
import com.bririzo.merp.ui.warehouse.config.DefaultWarehouseConfig;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.model.TransferDetailsSolnet;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepository;
import com.bririzo.merp.ui.warehouse.util.StockPickingState;
import com.bririzo.merp.util.ValueHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExternalTransferPresenter {
    /**
     * Codes passed to gs1EventHandler to say which asynchronous step finished: 1 after the
     * product's unit of measure was processed, 2 after a lot was applied or its expiration date
     * was loaded.
     */
    private static final int GS1_FINISH_HANDLE_PRODUCT = 1;
    private static final int GS1_FINISH_HANDLE_LOT = 2;
    /**
     * Values of typeOfTransfer; -1 means no type chosen yet, which is the start value and the
     * value onCancel restores.
     */
    public static final int INCOMING = 0;
    public static final int OUTGOING = 1;
    /**
     * Copied from the picking type's existing-lot setting in loadStockPickingType; together with
     * creatingLots it decides, through enableSetting, whether lots are asked for at all.
     */
    private boolean useExistingLots;

    private boolean creatingLots;
    /**
     * Compared against INCOMING and OUTGOING throughout; any value other than 0 behaves as
     * outgoing in most branches, because they only test for INCOMING.
     */
    private int typeOfTransfer = -1;

    //--- Data
    private ExternalTransferView mView;
    private InternalTransferRepository mRepository;
    /**
     * Picking type of the chosen warehouse for the chosen direction; stays null until applyType
     * finds one, and scans, menus and confirmMove all check it first.
     */
    private ErpIdPair mTypeId;
    /**
     * Default source and destination of the new picking, filled from the server onchange in
     * getLocation; new lines and the final picking both use them.
     */
    private ErpIdPair srcPickingLocation, dstPickingLocation;
    /**
     * Location of the quant the user chose for the line being built; it takes precedence over
     * srcPickingLocation for that one line and is cleared again in addProductToMove.
     */
    private ErpIdPair currentSourceLocation;
    private StockProductionLot mLot;
    private List<StockProductionLot> mSNsList = new ArrayList<>();
    private TransferDetailsSolnet transferDetails;
    private User mOwner;
    private StockQuantPackage mPack;
    /**
     * Distinct quants offered in the location dialog; the index the dialog returns is used
     * directly into this list, so it must stay in step with the dialog texts.
     */
    private List<StockQuantity> resultQuant = new ArrayList<>();
    /**
     * Draft lines shown on screen, newest first; each line's StockMove holds the PackOperation
     * that is also stored in packOperationsToTransfer, and deleteLine removes both together.
     */
    private List<ExternalLineRecyclerAdapter.DraftMoveLine> stockMovesToTransfer = new ArrayList<>();
    private List<PackOperation> packOperationsToTransfer = new ArrayList<>();
    /**
     * isScannedCode lets a repeat scan of a tracked product add one unit to its line; isGS1Code
     * stays true while a GS1 scan waits for its asynchronous product or lot step to finish.
     */
    boolean isGS1Code, isScannedCode;
    /**
     * Determines whether counter of scanned quantities must be increased by float value
     */
    boolean isDecimal = true;
    /**
     * Quantity or weight read from the last GS1 code, waiting to be applied to a line; it is set
     * to null once used so that a later plain scan adds only one unit.
     */
    private Float GS1Qty;
    /**
     * Does nothing by default; processGS1BarcodeResult installs a handler that applies GS1Qty when
     * the product or lot step finishes, and the handler resets itself after one run.
     */
    private Consumer<Integer> gs1EventHandler = (result) -> { };
    /**
     * Units per packaging taken from the scanned packaging's qty field; applyProduct resets it to
     * 0 whenever a product starts a new line.
     */
    private float packagingCount;
    private Warehouse warehouse;
    private ProductVariant mProductData;
    /**
     * Last line created by addProductToMove; the GS1 handler writes the scanned quantity into this
     * line, so one must exist before the handler runs.
     */
    private ExternalLineRecyclerAdapter.DraftMoveLine currentStockMove;
    /**
     * Partner sent as partner_id of the created picking; onCancel leaves it in place for the next
     * transfer.
     */
    private ErpRecord mPartner;
    private PackOperation currentPackOperation;

    public ExternalTransferPresenter(ExternalTransferView view, InternalTransferRepository repo) {
        mView = view;
        mRepository = repo;
    }

    /**
     * Either adds to an existing line for the product or makes it the current product and starts
     * loading its unit of measure, after which quants are searched and a new line is built. Lines
     * are merged only when lot settings are off or the product is not serial tracked, so each
     * serial unit keeps a line of its own.
     */
    public void applyProduct(ProductVariant product) {
        // Check for existing product
        if (!enableSetting() || !product.isSerialTracking()) {
            for (ExternalLineRecyclerAdapter.DraftMoveLine move : stockMovesToTransfer) {
                // Matches lines through ValueHelper.eq on the move's product_id; the first match
                // is updated and the method returns, so no unit lookup and no new line happen.
                if (ValueHelper.eq(move.getStockMove().getErpIdValue("product_id"), product)) {
                    // A pending GS1 quantity is added to the line, e.g. a line at 3 with GS1Qty 5
                    // becomes 8, and is cleared; without one a single unit is added.
                    if (GS1Qty != null) {
                        incrementStockMove(move.getStockMove(), GS1Qty);
                        GS1Qty = null;
                    } else {
                        incrementStockMove(move.getStockMove());
                    }
                    return;
                }
            }
        }

        // Reached only when no line was merged; from here the flow is asynchronous and continues
        // in processUnitOfMeasure.
        mProductData = product;
        if (packagingCount != 0) {
            packagingCount = 0;
        }
        verifyDecimal();
    }

    /**
     * Both increment overloads read the line's quantity as a double, add to it and hand the float
     * result to updateQty.
     */
    private void incrementStockMove(StockMove moveTransfer) {
        // One unit is added to the line as is, e.g. 2.5 + 1 gives 3.5.
        updateQty(moveTransfer, (float) (moveTransfer.getProductQTYDouble() + 1));
    }

    private void incrementStockMove(StockMove moveTransfer, float qty) {
        // The scanned quantity is added as is: 2 + 0.6 gives 2.6.
        updateQty(moveTransfer, (float) (moveTransfer.getProductQTYDouble() + qty));
    }

    private void setGS1Qty(StockMove moveTransfer, float qty) {
        // Replaces the current quantity instead of adding to it: a GS1 weight of 1.75 stays 1.75.
        updateQty(moveTransfer, qty);
    }

    /**
     * Writes the same value to product_uom_qty and quantity_done so the planned and done amounts
     * stay equal, copies it to the pack operation's qty_done and redraws the list.
     */
    public void updateQty(StockMove moveTransfer, float qty) {
        moveTransfer.put("product_uom_qty", qty);
        moveTransfer.put("quantity_done", qty);

        // confirmMove sends this pack operation for incoming lines, so it must carry the same
        // quantity as the move.
        if (moveTransfer.getPackOperation() != null) {
            moveTransfer.getPackOperation().put("qty_done", qty);
        }
        mView.updateList();
    }

    /**
     * Removes the line and its pack operation from both lists and clears the current product and
     * lot, so the next scan starts with no leftover choice.
     */
    public void deleteLine(ExternalLineRecyclerAdapter.DraftMoveLine move) {
        stockMovesToTransfer.remove(move);
        packOperationsToTransfer.remove(move.getStockMove().getPackOperation());

        mProductData = null;
        mLot  = null;
        mView.updateList();
        updateScreenData();
        mView.invalidateOptionsMenu();
    }

    /**
     * Scanning a packaging of the product that is already current does nothing; otherwise the
     * packaging's qty is stored and its product is loaded and passed on to applyProduct.
     */
    public void applyProductPackage(ProductPackaging packaging) {
        ErpIdPair product = packaging.getProduct();
        // Both values must be present for the comparison; if either is missing the packaging is
        // treated as new and its product is loaded again.
        if (ValueHelper.notNull(mProductData, product) && ValueHelper.eq(product, mProductData)) {
            return;
        }

        packagingCount = packaging.getFloatValue("qty");
        if (product != null) {
            mView.showLoading();
            mRepository.loadProduct(product.getKey(), this::applyProduct, mView::hideLoading);
        } else {
            // A packaging record without a product cannot produce a line, so only a toast is
            // shown.
            mView.showWrongToast(R.string.cant_find_product);
        }
    }

    public void setTransferDetails(TransferDetailsSolnet transferDetails) {
        this.transferDetails = transferDetails;
    }

    /**
     * First tries to give the lot to an open tracked line that still has none (checkSetLotSerial);
     * if no line takes it, the lot's product becomes current, loaded from the server when it
     * differs from the current one, and applyLot continues.
     */
    private void handleLot(StockProductionLot lot) {
        if (checkSetLotSerial(lot)) {
            return;
        }

        if (mProductData != null && ValueHelper.equals(lot.getProduct(), mProductData)) {
            applyLot(lot);
        } else {
            mView.showLoading();
            // The lambda parameter has the same name as the field, so the field is assigned
            // through this before applyLot compares the lot's product against it.
            mRepository.loadProduct(lot.getProduct().getKey(), mProductData -> {
                    this.mProductData = mProductData;
                    applyLot(lot);
                    mView.hideLoading();
            }, mView::hideLoading);
        }
    }

    /**
     * Loads only when no product is current, so a request made while another product is being
     * handled is ignored.
     */
    public void loadProduct(ErpId productId) {
        if (mProductData == null) {
            mView.showLoading();
            mRepository.loadProduct(productId, this::applyProduct, mView::hideLoading);
        }
    }

    /**
     * Only a lot whose product matches the current product is kept and starts the quant search.
     * For incoming transfers that search builds the line at once, so the GS1 handler can set the
     * quantity right after.
     */
    public void applyLot(StockProductionLot o) {
        if (ValueHelper.equals(o.getProduct(), mProductData)) {
            mLot = o;
            searchAvailableFromQuants();
        }
        updateScreenData();

        if (getTypeOfTransfer() == INCOMING) {
            gs1EventHandler.accept(GS1_FINISH_HANDLE_LOT);
        }
    }

    /**
     * Fetches the product's unit of measure; processUnitOfMeasure continues the flow when it
     * arrives.
     */
    private void verifyDecimal() {
        mView.showLoading();
        mRepository.loadUnitOfMeasure(mProductData.getUnitOfMeasure().getKey(), this::processUnitOfMeasure, mView::hideLoading);
    }

    private void processUnitOfMeasure(UnitOfMeasure unitOfMeasure) {
        // A rounding below 1, such as 0.01, means the unit allows fractions and the line counter
        // steps by float values; a rounding of 1 or more gives whole units only.
        isDecimal = unitOfMeasure.getRounding() < 1;
        searchAvailableFromQuants();

        // Incoming GS1 scans get their quantity here, because for that direction
        // searchAvailableFromQuants has already added the line synchronously.
        if (getTypeOfTransfer() == INCOMING && isGS1Code) {
            gs1EventHandler.accept(GS1_FINISH_HANDLE_PRODUCT);
        }
    }

    /**
     * Incoming lines skip the quant search and are built at once from the picking's default
     * locations; other directions look up where the product is stored.
     */
    private void searchAvailableFromQuants() {
        if (mTypeId != null && typeOfTransfer == INCOMING) {
            addProductToMove();
            return;
        }

        mView.showLoading();
        // Quants are sorted by location
        ErpPageController pageController = new ErpPageController(0, 0, "location_id ASC");
        // getDomain limits the search to the current product, the chosen lot if any, the
        // configured location type and the warehouse's locations.
        mRepository.loadQuants2(getDomain(), pageController, this::processQuantsForLocation, mView::hideLoading);
    }

    /**
     * Groups the quants into distinct choices by location, owner, package and lot, asks the user
     * when more than one remains, then fills currentSourceLocation, mOwner, mPack and mLot from
     * the chosen quant before building the line.
     */
    private void processQuantsForLocation(List<StockQuantity> quants) {
        if (quants.size() == 0) {
            mView.showToast(mView.getFormatString(R.string.no_quants_product, mProductData.getName()));
            updateScreenData();
            return;
        }


        Optional<StockQuantity> first = Stream.of(quants).findFirst();
        if (!first.isPresent()) {
            mView.showToast(mView.getFormatString(R.string.no_quants_product, mProductData.getName()));
            updateScreenData();
            return;
        }
        // resultQuant is rebuilt on every search, and the first quant is always added, so the list
        // holds at least one choice below.
        resultQuant = new ArrayList<>();
        List<String> stringList = new ArrayList<>();
        collectQuant(quants, resultQuant, stringList, first.get());

        // A quant is added only when no kept quant shares its location, owner, package and lot.
        // The first quant matches itself and is skipped; two quants on one shelf with lots A and B
        // give two choices, two with the same lot give one.
        for (StockQuantity stockQuant : quants) {
            boolean add = false;
            for (StockQuantity r : resultQuant) {
                if (ValueHelper.eq(r.getLocation(), stockQuant.getLocation()) &&
                        ValueHelper.eq(stockQuant.getOwner(), r.getOwner()) &&
                        ValueHelper.eq(stockQuant.getPackage(), r.getPackage()) &&
                        ValueHelper.eq(stockQuant.getLot(), r.getLot())) {
                    add = true;
                    break;
                }
            }
            if (!add) {
                collectQuant(quants, resultQuant, stringList, stockQuant);
            }
        }

        // Applies the chosen quant. With a lot, the lot's expiration date is loaded before the
        // line is added so the line carries it, and the GS1 lot step is signalled whether that
        // load succeeds or fails.
        Consumer<StockQuantity> consumer = stockquant -> {
            currentSourceLocation = stockquant.getLocation();

            if (stockquant.getOwner() != null) {
                mOwner = new User(stockquant.getOwner());
            }
            if (stockquant.getPackage() != null) {
                mPack = new StockQuantPackage(stockquant.getPackage());
            }

            if (stockquant.getLot() != null) {
                mLot = new StockProductionLot(stockquant.getLot());
                loadLotExpirationDate(mLot.getId(), lot -> {
                    mLot.put(StockProductionLot.getLifeExpirationDateField(), lot.getLifeDate());
                    addProductToMove();
                    gs1EventHandler.accept(GS1_FINISH_HANDLE_LOT);
                }, () -> {
                    gs1EventHandler.accept(GS1_FINISH_HANDLE_LOT);
                });
            } else {
                addProductToMove();
            }
        };

        // stringList and resultQuant are filled together in collectQuant, so the dialog's index
        // picks the matching quant; with a single choice the dialog is skipped, and cancelling it
        // only refreshes the screen.
        if (stringList.size() > 1) {
            mView.showChooseRecordDialog(stringList, R.string.many_places,
                    stockQuant -> consumer.accept(resultQuant.get(stockQuant)),
                    this::updateScreenData);
        } else {
            consumer.accept(resultQuant.get(0));
        }
    }

    /**
     * Asks the server for a lot with this name; the action runs only when none is found, an
     * existing name shows a toast instead, and a failed lookup does nothing.
     */
    public void onCheckNewLotName(String lotName, Runnable action) {
        mRepository.findLots(lotName, lot -> {
            if (lot != null) {
                mView.showToast(mView.getFormatString(R.string.serial_number_exist, lot.getName()));
            } else {
                action.run();
            }
        }, () -> {
        });
    }

    /**
     * Returns true when no draft line uses lotName yet and false when one does; the comparison is
     * exact, so names differing only in case count as different.
     */
    private boolean isExistLotInCurrentList(String lotName) {
        boolean isExistLotName = false;
        for (ExternalLineRecyclerAdapter.DraftMoveLine line : stockMovesToTransfer) {
            if (line.getLotName() != null && line.getLotName().equals(lotName)) {
                isExistLotName = true;
                break;
            }
        }

        return !isExistLotName;
    }

    /**
     * Checks a new lot name in two stages: first against the draft lines, then against the server,
     * either by a plain lot lookup or, on the isV14 branch, by running the pack operation onchange
     * for a one-unit line with that lot_name. A warning with both a title and a message reopens
     * the lot dialog for the line once the user confirms; otherwise doOnSuccess stores the name.
     */
    public void onChangeLotName(ExternalLineRecyclerAdapter.DraftMoveLine line, String lotName, Runnable doOnSuccess) {
        if (!isExistLotInCurrentList(lotName)) {
            mView.showToast(mView.getFormatString(R.string.serial_number_exist, lotName));
            return;
        }

        if (!ErpService.getInstance().isV14()) {
            onCheckNewLotName(lotName, doOnSuccess);
            return;
        }

        // The default values describe a one-unit pack operation of the line's product in the
        // warehouse's company, so warehouse must be set before this branch runs.
        ErpRecord defaultValues = new ErpRecord();
        defaultValues.put("product_id", line.getProductData().getId());
        defaultValues.put("company_id", warehouse.getCompanyId().getKey());
        defaultValues.put("move_id", false);
        defaultValues.put("lot_name", lotName);
        defaultValues.put("qty_done", 1);

        String fieldsToCheck[] = new String[]{"lot_name"};
        HashMap<String, String> onChangeSpec = new HashMap<>();
        onChangeSpec.put("picking_id", "1");
        onChangeSpec.put("product_id", "1");
        onChangeSpec.put("lot_id", "1");
        onChangeSpec.put("lot_name", "1");
        onChangeSpec.put("qty_done", "1");

        mRepository.onChange(PackOperation.getModel(), defaultValues, fieldsToCheck, onChangeSpec, result -> {
            if (result.getWarning() != null && !ValueHelper.isEmpty(result.getWarning().getMessage()) && !ValueHelper.isEmpty(result.getWarning().getTitle())) {
                mView.showConfirmDialog(R.string.warning, result.getWarning().getMessage(), () -> clickOnLine(line));
            } else {
                doOnSuccess.run();
            }
        }, () -> { });
    }

    /**
     * Shows loading and fetches the full lot record; the caller copies its life date into mLot.
     */
    private void loadLotExpirationDate(ErpId id, Consumer<StockProductionLot> consumer, Runnable onError) {
        mView.showLoading();
        mRepository.loadLot(id, consumer, onError, mView::hideLoading);
    }

    /**
     * Opens the dialog that fits the lot settings: for tracked products with lot settings on, a
     * new-name dialog when existing lots are not used, or an existing-lot dialog when they are;
     * every other line gets the quantity dialog.
     */
    public void clickOnLine(ExternalLineRecyclerAdapter.DraftMoveLine line) {
        if (line.getProductData().isProductTracking() && enableSetting()) {
            if (!isUseExistingLots()) {
                if (ErpService.getInstance().isV14()) {
                    // The isV14 dialog also returns an expiration date, which setLotForOperation
                    // stores on the line for confirmMove to send.
                    mView.createSerialDialogOdoo14AndHigher(line.getProductData(),
                            (lotName, expirationDate) -> onChangeLotName(line, lotName, () -> {
                                setLotForOperation(line, lotName, expirationDate);
                            }), "", this::updateScreenData);
                } else {
                    mView.createSerialDialog(line.getProductData().getDisplayName(), lotName -> {
                        onChangeLotName(line, lotName, () -> {
                            setLotForOperation(line, lotName, null);
                        });
                    }, "", this::updateScreenData);
                }
            } else {
                mView.showLotSerialDialog(line);
            }
        } else {
            mView.setProductQty(line);
        }
    }

    /**
     * Serial tracked products open the lot dialog in place of the quantity dialog; all other
     * products go straight to the quantity dialog.
     */
    public void changeQtyLine(ExternalLineRecyclerAdapter.DraftMoveLine line) {
        if (line.getProductData().isSerialTracking()) {
            clickOnLine(line);
        } else {
            mView.setProductQty(line);
        }
    }

    /**
     * A typed lot name replaces any chosen lot and owner on the line, and confirmMove later sends
     * it as lot_name with lot_id false; the expiration date is stored only when one is given.
     */
    public void setLotForOperation(ExternalLineRecyclerAdapter.DraftMoveLine line, String lotName, Object expirationDate) {
        line.setLot(null);
        line.setOwner(null);
        line.setLotName(lotName);
        if (expirationDate != null) {
            line.setDate(expirationDate);
        }
        updateScreenData();
    }

    /**
     * Picking an existing lot clears any typed name, so confirmMove sends lot_id for this line
     * instead of lot_name.
     */
    public void setExistLotForOperation(ExternalLineRecyclerAdapter.DraftMoveLine line, ErpRecord lot) {
        line.setLotName(null);
        line.setLot(new StockProductionLot(lot));
        updateScreenData();
    }

    /**
     * Filter for picking an existing lot: lots of the current product at currentSourceLocation.
     * Returns null without a current product; with one, currentSourceLocation must be set because
     * its key is read.
     */
    public Object[] getDomainForLot() {
        if (mProductData != null) {
            List<Object> domain = new ArrayList<Object>();
            domain.add(OEDomain.eq("product_id", mProductData.getId()));
            domain.add( OEDomain.eq("location_id", currentSourceLocation.getKey()));
            return domain.toArray();
        }

        return null;
    }

    /**
     * Filter on product only, with no location condition; returns null when no variant is given.
     */
    public Object[] getDomainInputForLot(ProductVariant variant) {
        if (variant != null) {
            List<Object> domain = new ArrayList<Object>();
            domain.add(OEDomain.eq("product_id", variant.getId()));

            return domain.toArray();
        }

        return null;
    }

    /**
     * Sums free quantity over quants matching location, owner and package. On the isV11AndHigher
     * branch reserved quantity is subtracted, e.g. 10 on hand with 3 reserved gives 7; otherwise a
     * quant counts in full only when it has no reservation id.
     */
    private  float calculateAvailableQty(List<StockQuantity> quants, ErpIdPair location, Customer owner, ErpIdPair pack) {
        // count with owner, packs, location
        float qty = 0;
        for (StockQuantity q : quants) {
            if (ValueHelper.eq(location, q.getLocation()) &&
                    ValueHelper.eq(q.getOwner(), owner) &&
                    ValueHelper.eq(q.getPackage(), pack)) {
                if (isV11andHigher()) {
                    qty += q.getQuantity() - q.getReservedQuantity();
                } else {
                    if (q.getReservationId() == null) {
                        qty += q.getQuantity();
                    }
                }
            }
        }

        return qty;
    }

    /**
     * Free quantity of one quant by the same rule: quantity minus reserved quantity, or the full
     * quantity only when no reservation id is set, else 0.
     */
    private float calculateAvailableQty(StockQuantity stockquant) {
        return (isV11andHigher() ? stockquant.getQuantity() - stockquant.getReservedQuantity()
                                 : stockquant.getReservationId() == null ? stockquant.getQuantity() : 0);
    }

    /**
     * Builds the dialog text for one quant: location with free and total quantity, then owner,
     * package and lot on their own lines when present. Text and quant are appended at the same
     * position, e.g. 12 on hand with 2 reserved reads 10.0 free of 12.0.
     */
    private void collectQuant(List<StockQuantity> quants, List<StockQuantity> resultQuant, List<String> stringList, StockQuantity stockquant) {
        float quantForPlace = calculateAvailableQty(stockquant);

        float countForLocation = stockquant.getQuantity();
        stockquant.setAllQuantForLocation(countForLocation);
        String string = mView.getFormatString(R.string.qty_all_in_location, stockquant.getLocation().getValue(),
                String.valueOf(quantForPlace), String.valueOf(countForLocation));
        if (stockquant.getOwner() != null && stockquant.getOwner().getValue() != null) {
            string = string + "\n" + mView.getFormatString(R.string.owner_format, stockquant.getOwner().getValue());
        }
        if (stockquant.getPackage() != null) {
            string = string + "\n" + mView.getFormatString(R.string.package_format, stockquant.getPackage().getValue());
        }
        if (stockquant.getLot() != null) {
            string = string + "\n" + mView.getFormatString(R.string.lot_format, stockquant.getLot().getValue());
        }
        stringList.add(string);
        resultQuant.add(stockquant);
    }

    /**
     * Total on-hand quantity, reservations ignored, over quants matching location, owner and
     * package; summed as a double and cast to float.
     */
    private float calculateAllQty(List<StockQuantity> quants, ErpIdPair location, ErpIdPair owner, ErpIdPair pack) {
        return (float) Stream.of(quants).filter(q -> ValueHelper.eq(location, q.getLocation()) &&
                    ValueHelper.eq(q.getOwner(), owner) &&
                    ValueHelper.eq(q.getPackage(), pack))
            .mapToDouble(StockQuantity::getQuantity)
            .sum();
    }

    /**
     * Before a type is chosen every menu item is consumed by returning true. The details screen
     * gets a flag that is true for incoming transfers, and choosing a partner opens its dialog but
     * still returns false.
     */
    public boolean onOptionsItemSelected(int menuId) {
        if (mTypeId == null) {
            return true;
        } else if (menuId == R.id.warehouse_settings_menu) {
            mView.event("setting");
            mView.transferToSettingsScreen();
            return true;
        } else if (menuId == R.id.id_add_info) {
            if (typeOfTransfer == INCOMING) {
                mView.transferToTransferDetailsScreen(mTypeId, transferDetails, true);
            } else {
                mView.transferToTransferDetailsScreen(mTypeId, transferDetails, false);
            }
            return true;
        } else if (menuId == R.id.id_add_partner) {
            showChoosePartnerDialog();
        }

        return false;
    }

    public boolean isWarehouseSelected() {
        return mTypeId != null;
    }

    /**
     * With a type chosen and lines present, back asks before the lines are dropped; returning true
     * keeps the screen open until the user agrees.
     */
    public boolean onBackPressed() {
        if (mTypeId != null && !ValueHelper.isEmpty(stockMovesToTransfer)) {
            askSaveTransfer();
            return true;
        }

        return false;
    }

    /**
     * Stores the partner for the picking and shows the role it plays: sender for incoming
     * transfers, delivery address for outgoing ones.
     */
    public void setPartner(ErpRecord partner) {
        mPartner = partner;
        mView.showSnackBar(mView.getFormatString(R.string.add_partner_string_format,
                        (typeOfTransfer == INCOMING ? mView.getString(R.string.receipt_from)
                                      : mView.getString(R.string.delivery_address)) + " [" + partner.getName() + "] "),
                -1);
    }

    private void showChoosePartnerDialog() {
        mView.showChoosePartnerDialog();
    }

    /**
     * Confirming clears every scanned line through onCancel and then leaves the screen; no picking
     * is sent on this path.
     */
    private void askSaveTransfer() {
        mView.showConfirmDialog(R.string.delete_of_all_scanned_items, mView.getFormatString(R.string.going_to_exit_transfer), () -> {
            onCancel();
            mView.onBack();
        });
    }

    /**
     * Quant filter built from what is known: the product, the lot when one is chosen, a location
     * type condition from DefaultWarehouseConfig, and locations under the warehouse's view
     * location. Product and lot are optional, so without them the filter is wider.
     */
    private List<Object[]> getDomain() {
        List<Object[]> domain = new ArrayList<>();
        if (mProductData != null) {
            domain.add(OEDomain.eq("product_id", mProductData.getId()));
        }
        if (mLot != null) {
            domain.add(OEDomain.eq("lot_id", mLot.getId()));
        }
        domain.add(DefaultWarehouseConfig.getLocationTypeForSearchQuants());
        if (warehouse != null) {
            domain.add(OEDomain.childOf("location_id", warehouse.getViewLocationId().getKey()));
        }

        return domain;
    }

    /**
     * Refreshes everything derived from presenter state: the prompt for the current direction, the
     * from/to text, the buttons, the list and whether the empty start screen shows; most callbacks
     * end by calling it.
     */
    public void updateScreenData() {
        if (mTypeId != null) {
            if (typeOfTransfer == INCOMING) {
                mView.setStartText(R.string.form_vendor);
            } else {
                mView.setStartText(R.string.to_customer);
            }
        } else {
            mView.setStartText(R.string.select_type_transfer);
        }
        // The from/to text needs both locations; until both are known it is blank.
        if (srcPickingLocation != null && dstPickingLocation != null) {
            String string = mView.getFormatString(R.string.format_from_to,
                    srcPickingLocation.getValue(), dstPickingLocation.getValue());
            mView.setDetailsText(string);
        } else {
            mView.setDetailsText("");
        }
        updateButtons();
        mView.updateList(stockMovesToTransfer);
        mView.setStartScreenVisibility(ValueHelper.isEmpty(stockMovesToTransfer));
    }

    /**
     * Validate shows only when lines exist; the type button shows until a type is chosen, after
     * which the add-product button replaces it.
     */
    private void updateButtons() {
        boolean isEmpty = ValueHelper.isEmpty(stockMovesToTransfer);
        isProductTracking();

        mView.setValidateVisibility(!isEmpty);
        mView.setTypeButtonVisibility(mTypeId == null);
        mView.setAddProductVisibility(mTypeId != null);
    }

    /**
     * True when the current product's tracking equals the given value, such as serial or lot;
     * false when no product is current or it has no tracking.
     */
    private boolean trackingBy(String lot) {
        return mProductData != null && mProductData.getTracking() != null && mProductData.getTracking().equals(lot);
    }

    /**
     * Lot handling applies only when a lot setting of the picking type is on and the current
     * product is tracked by serial or by lot.
     */
    public boolean isProductTracking() {
        return enableSetting() && (trackingBy("serial") || trackingBy("lot"));
    }

    public boolean enableSetting() {
        return isUseExistingLots() || isCreatingTracking();
    }

    public boolean isUseExistingLots() {
        return useExistingLots;
    }

    public boolean isCreatingTracking() {
        return creatingLots;
    }

    public int getTypeOfTransfer() {
        return typeOfTransfer;
    }

    /**
     * Sends all lines as one new picking. Incoming lines with a pack operation send that operation
     * with its lot name or lot id and expiration date; other lines send a StockMove built from the
     * draft move; lines with no positive quantity are skipped. After creation the picking is
     * reloaded to move through its states, and mode is passed along to the final step, where true
     * validates and false saves.
     */
    private void confirmMove(boolean mode) {
        if (mTypeId == null) {
            mView.showToast(R.string.select_type_transfer);
            return;
        }
        // Stops with a toast that names the first tracked product line having neither a typed lot
        // name nor a chosen lot.
        if (!isCorrectData()) {
            return;
        }

        List<List<Object>> moveLinesIds = new ArrayList<>();
        for (ExternalLineRecyclerAdapter.DraftMoveLine stockMoveTransfer : stockMovesToTransfer) {
            ErpRecord line;
            if (typeOfTransfer == ExternalTransferPresenter.INCOMING && stockMoveTransfer.getStockMove().getPackOperation() != null) {
                // A pack operation with a done quantity of 0 or less is left out of the picking.
                if (stockMoveTransfer.getStockMove().getPackOperation().getDoneQTY() <= 0) {
                    continue;
                }
                line = stockMoveTransfer.getStockMove().getPackOperation();

                // A typed lot name takes precedence over a chosen lot; lot_id is set to false so
                // the line carries only the name.
                if (!ValueHelper.isEmpty(stockMoveTransfer.getLotName())) {
                    line.put("lot_name", stockMoveTransfer.getLotName());
                    line.put("lot_id", false);
                } else if (stockMoveTransfer.getLot() != null) {
                    line.put("lot_id", stockMoveTransfer.getLot().getId());
                }

                // The stored date is parsed and formatted again before it is sent as
                // expiration_date.
                if (stockMoveTransfer.getDate() != null && !ValueHelper.isEmpty(stockMoveTransfer.getDate().toString())) {
                    Date date = ValueHelper.getConvertedDateTimeToDate(stockMoveTransfer.getDate().toString());
                    String stringComeDate = ValueHelper.getConvertedDateTimeToString(date);
                    line.put("expiration_date", stringComeDate);
                }
            } else {
                line = new StockMove(stockMoveTransfer.getStockMove());
                // A line is sent when either its planned or its done quantity is positive; the
                // warehouse company is added, and on the isV11 branch product_uom_id is copied
                // from product_uom.
                if (stockMoveTransfer.getStockMove().getProductUomQty() > 0 || stockMoveTransfer.getStockMove().getDoneQuantity() > 0 ) {
                    if (warehouse != null && warehouse.getCompanyId() != null) {
                        line.put("company_id", warehouse.getCompanyId().getKey().longValue());
                    }
                    if (ErpService.getInstance().isV11()) {
                        line.put("product_uom_id", line.getErpIdValue("product_uom").longValue());
                    }
                } else {
                    continue;
                }
            }

            // (0, false, values) is the create command of the server's one2many format, so the
            // picking and all its lines are created in one request.
            moveLinesIds.add(Arrays.asList(0, false, line));
        }

        if (moveLinesIds.size() > 0) {
            ErpRecord stockPickingLine = new ErpRecord();
            if (moveLinesIds.size() > 0) {
                // The field that carries the lines depends on the server branch and on the
                // direction: incoming pickings get move lines, outgoing pickings get moves.
                if (ErpService.getInstance().isV11()) {
                    if (typeOfTransfer == ExternalTransferPresenter.INCOMING) {
                        stockPickingLine.put("move_line_ids", moveLinesIds);
                    } else {
                        stockPickingLine.put(StockPicking.getMoveIdsField(), moveLinesIds);
                    }
                } else {
                    if (typeOfTransfer == ExternalTransferPresenter.INCOMING) {
                        stockPickingLine.put("move_line_ids_without_package", moveLinesIds);
                    } else {
                        stockPickingLine.put("move_ids_without_package", moveLinesIds);
                    }
                }
            }

            stockPickingLine.put("picking_type_id", mTypeId.getKey());
            if (srcPickingLocation != null) {
                stockPickingLine.put("location_id", srcPickingLocation.getKey());
            }
            if (dstPickingLocation != null) {
                stockPickingLine.put("location_dest_id", dstPickingLocation.getKey());
            }
            if (mPartner != null) {
                stockPickingLine.put("partner_id", mPartner.getId());
            }
            stockPickingLine.put("move_type", "direct");
            stockPickingLine.put("immediate_transfer", true);

            if (warehouse != null && warehouse.getCompanyId() != null) {
                stockPickingLine.put("company_id", warehouse.getCompanyId().getKey());
            }

            // Optional details from the transfer details screen are added only for the fields that
            // are set.
            if (this.transferDetails != null) {
                if (this.transferDetails.getEmployee() != null) {
                    stockPickingLine.put("employee", this.transferDetails.getEmployee().getId());
                }

                if (this.transferDetails.getJob() != null) {
                    stockPickingLine.put("job", this.transferDetails.getJob().getId());
                }

                if (this.transferDetails.getDepartment() != null) {
                    stockPickingLine.put("partner_id", this.transferDetails.getDepartment().getId());
                }

                if (this.transferDetails.getOwner() != null) {
                    stockPickingLine.put("owner_id", this.transferDetails.getOwner().getId());
                }

                if (this.transferDetails.getSupplier() != null) {
                    stockPickingLine.put("supplier", this.transferDetails.getSupplier().getId());
                }

                if (this.transferDetails.getSrcDoc() != null) {
                    stockPickingLine.put("origin", this.transferDetails.getSrcDoc());
                }
            }

            mView.showLoading();

            // On success the new id goes to loadStockPicking, which decides the next step from the
            // picking's state; on failure loading is hidden and an error toast shown.
            mRepository.createPicking(stockPickingLine,
                    id -> loadStockPicking(id, mode),
                    () -> {mView.showToast(R.string.msg_error); mView.hideLoading();});
        } else {
            mView.showToast(mView.getFormatString(R.string.please_input_qty));
        }
    }

    /**
     * Checks only when lot settings are on: every tracked product line needs a typed lot name or a
     * chosen lot, and the first line missing both stops the loop with its product name kept for
     * the toast.
     */
    private boolean isCorrectData() {
        String lotName= "";
        boolean isCorrectLot = true;
        for (ExternalLineRecyclerAdapter.DraftMoveLine line : stockMovesToTransfer) {
            if (line.getProductData().isProductTracking() && enableSetting()) {
                if (ValueHelper.isEmpty(line.getLotName()) && line.getLot() == null) {
                    isCorrectLot = false;
                    lotName = line.getProductData().getDisplayName();
                    break;
                } else {
                    isCorrectLot = true;
                }
            }
        }

        if (!isCorrectLot) {
            mView.showToast(mView.getFormatString(R.string.input_lot_serial_product, lotName));
            return false;
        }

        return true;
    }

    /**
     * Runs the server onchange for a new picking of this type to get its default source and
     * destination. When no source comes back, getDefaultStockPicking fills it later; an error
     * cancels the whole transfer. warehouse must already be set.
     */
    private void getLocation(ErpId id) {
        ErpRecord defaultValues = new ErpRecord();
        defaultValues.put("picking_type_id", id);
        defaultValues.put("company_id", warehouse.getCompanyId().getKey());
        defaultValues.put("picking_type_code", false);
        defaultValues.put("location_dest_id", false);
        defaultValues.put("location_id", false);

        String[] fieldsToCheck = {"picking_type_id", "picking_type_code", "picking_type_id"};

        HashMap<String, String> onChangeSpec = new HashMap<>();
        onChangeSpec.put("location_id", "");
        onChangeSpec.put("picking_type_id", "1");
        onChangeSpec.put("location_dest_id", "");
        onChangeSpec.put("picking_type_code", "");

        mRepository.getLocation("stock.picking", defaultValues, fieldsToCheck, onChangeSpec, result -> {
            // Apply values
            srcPickingLocation = result.getErpIdPair("location_id");
            dstPickingLocation = result.getErpIdPair("location_dest_id");

            // The fallback sets srcPickingLocation in its own callback, with an empty display
            // name.
            if (srcPickingLocation == null) {
                getDefaultStockPicking(mTypeId.getKey());
            }
            updateScreenData();
        }, () -> {
            mView.showToast(R.string.msg_error);
            onCancel();
        });
    }

    private boolean isV11andHigher() {
        return ErpService.getInstance().isV11AndHigher();
    }

    /**
     * Confirms a draft picking, then moves on: on the isV11AndHigher branch outgoing pickings have
     * their pack operations recomputed and incoming ones are reloaded; otherwise the picking is
     * validated directly.
     */
    private void confirmTransfer(ErpId id, boolean mode) {
        mRepository.confirmTransfer(id, () -> {
            if (isV11andHigher()) {
                if (typeOfTransfer == ExternalTransferPresenter.OUTGOING) {
                    checkAvailability(id, mode);
                } else {
                    loadStockPicking(id, mode);
                }
            } else {
                validateTransfer(id);
            }
        }, () -> {
            mView.showToast(R.string.transfer_confirmation_error);
            mView.hideLoading();
        });
    }

    /**
     * When set, the next assignPackOperations call also forces availability once and clears the
     * flag.
     */
    private boolean isForceAvailability;
    /**
     * On the isV11AndHigher branch the picking is validated at once; otherwise availability is
     * assigned, forced once when flagged, and the picking is reloaded so its new state chooses the
     * next step.
     */
    private void assignPackOperations(ErpId id, boolean mode) {
        if (isV11andHigher()) {
            validateTransfer(id);
            return;
        }
        // Assign available
        mRepository.assignPackOperation(id, () -> {
            if (isForceAvailability) {
                isForceAvailability = false;
                // Force availability, then reload the transfer
                forceAvailability(id, () -> {
                    loadStockPicking(id, mode);
                });
            } else {
                loadStockPicking(id, mode);
            }
        }, mView::hideLoading);
    }

    private void forceAvailability(ErpId id, Runnable next) {
        mRepository.forceAvailability(id, next, mView::hideLoading);
    }

    /**
     * Recomputes pack operations on the server, then reloads the picking so its new state decides
     * what follows.
     */
    private void checkAvailability(ErpId id, boolean mode) {
        mRepository.recomputePackOperations(id, () -> loadStockPicking(id, mode), mView::hideLoading);
    }

    /**
     * Loads the picking's pack operations and merges draft line details into them; a picking
     * without operations shows an error and cancels the transfer.
     */
    private void loadPackOperations(List<ErpId> packOperations, ErpId id, boolean mode) {
        mRepository.loadPackOperations(packOperations, pack -> {
            if (!ValueHelper.isEmpty(pack)) {
                updatepackOperation(pack, id, mode);
            } else {
                mView.showToast(R.string.no_operations_error_message);
                onCancel();
            }
        }, mView::hideLoading);
    }

    /**
     * Chooses the next step from the reloaded picking: a draft picking is validated when it is
     * incoming and shows validate, otherwise confirmed, which reloads it again. Any other state
     * goes to loadPackOperations while a type is chosen; the later branches run only when mTypeId
     * is null.
     */
    private void loadStockPicking(ErpId id, boolean mode) {
        mRepository.loadStockPicking(id, stockPicking -> {
            if (stockPicking.getState().equals(StockPickingState.DRAFT)) {
                if (typeOfTransfer == ExternalTransferPresenter.INCOMING && stockPicking.isShowValidate()) {
                    validateTransfer(id);
                } else {
                    confirmTransfer(id, mode);
                }
            } else if (mTypeId != null) {
                loadPackOperations(stockPicking.getPackOperations(), id, mode);
            } else if (isV11andHigher()) {
                loadStockMove(stockPicking, id, mode);
            } else if (ErpService.getInstance().isV8()) {
                transferPickingOdoo8(stockPicking);
            } else {
                loadPackOperations(stockPicking.getPackOperations(), id, mode);
            }
        }, mView::hideLoading);
    }

    /**
     * Validates the picking in one call on the isV8 branch and resets the screen either way; only
     * success shows the completion message.
     */
    private void transferPickingOdoo8(StockPicking stockPicking) {
        mView.event("confirm");
        mRepository.validateTransferOdoo8(stockPicking, () -> {
            showTransferCompleteMessage();
            onCancel();
        }, this::onCancel);
    }

    /**
     * Loads the picking's moves; an empty result stops the flow with an error toast.
     */
    private void loadStockMove(StockPicking stockPicking, ErpId id, boolean mode) {
        mRepository.loadStockMove(stockPicking.getMoveLinesIds(), records -> {
            if (!records.isEmpty()) {
                updateStockMoveLine(stockPicking, records, id, mode);
            } else {
                mView.hideLoading();
                mView.showToast(R.string.toast_error);
            }
        }, mView::hideLoading);
    }

    /**
     * For each server move, adds a create command for every pending pack operation of the same
     * product, with picking_id set, and marks every package level done, all in one update. E.g.
     * two pack operations of product P and one move of P give one move update holding two creates.
     */
    private void updateStockMoveLine(StockPicking stockPicking, List<StockMove> stockMoveList, ErpId id, boolean mode) {
        List<Object> commandList = new ArrayList<>();
        for (StockMove stockMove : stockMoveList) {
            List<Object> list = new ArrayList<>();
            for (PackOperation packOperation : packOperationsToTransfer) {
                ErpId productMoveId = stockMove.getProduct().getKey();
                if (productMoveId.equals(packOperation.get("product_id"))) {
                    packOperation.put("picking_id", id);
                    list.add(new OE2ManyCreateOperation(packOperation));
                }
            }

            commandList.add(new OE2ManyUpdateOperation(stockMove.getId(), new ErpRecord("move_line_ids", list)));
        }
        List<Object> packageLevelIdsCommandList = new ArrayList<>();
        if (!ValueHelper.isEmpty(stockPicking.getPackageLevelIds())) {
            for (ErpId packageId : stockPicking.getPackageLevelIds()) {
                packageLevelIdsCommandList.add(new OE2ManyUpdateOperation(packageId, new ErpRecord("is_done", Boolean.TRUE)));
            }
        }
        ErpRecord stockPickingValues = new ErpRecord();
        if (!commandList.isEmpty()) {
            stockPickingValues.put(StockPicking.getMoveIdsField(), commandList);
        }
        if (!packageLevelIdsCommandList.isEmpty()) {
            stockPickingValues.put(StockPicking.getFieldsPackageIds(), packageLevelIdsCommandList);
        }

        mRepository.updateStockPicking(stockPicking.getId(), stockPickingValues, () -> {
            // mode true goes on to assignment and validation; false reports the picking as saved,
            // clears the lines and leaves the screen.
            if (mode) {
                assignPackOperations(id, mode);
            } else {
                mView.hideLoading();
                mView.showToastPositive(R.string.transfer_saved);
                mProductData = null;
                stockMovesToTransfer.clear();
                mView.onBack();
            }
        }, mView::hideLoading);
    }

    /**
     * Resets the presenter to the state before a type was chosen while keeping the warehouse,
     * which must be set because its name becomes the subtitle. The partner and the lot settings
     * are kept; resultQuant is set to null and replaced by a new list on the next quant search.
     */
    public void onCancel() {
        stockMovesToTransfer.clear();
        mProductData = null;
        mLot = null;
        mOwner = null;
        mPack = null;
        resultQuant = null;
        mView.setSubTitle(warehouse.getName());

        packOperationsToTransfer.clear();
        mView.hideLoading();
        mTypeId = null;
        srcPickingLocation = null;
        dstPickingLocation = null;
        transferDetails = null;
        typeOfTransfer = -1;

        updateScreenData();
        mView.invalidateOptionsMenu();
    }

    /**
     * The move button always passes mode true, so the flow ends in validation.
     */
    public void onClickMoveButton() {
        confirmMove(true);
    }

    /**
     * Builds the pack operation for a new line: current product, one unit done, the chosen quant's
     * location or else the picking's default source, the picking's destination, and any chosen
     * lot, owner and package. dstPickingLocation and at least one source must be set.
     */
    private PackOperation getCurrentPackOperation() {
        PackOperation lineItem = new PackOperation(new ErpRecord());
        lineItem.put("product_id", mProductData.getId());

        ErpIdPair locationId = currentSourceLocation != null ? currentSourceLocation : srcPickingLocation;
        lineItem.put("location_id", locationId.getKey());
        lineItem.put("location_dest_id", dstPickingLocation.getKey());
        lineItem.put("qty_done", 1);

        lineItem.put("product_uom_id", ValueHelper.getToOneKey(mProductData.get("uom_id")));
        lineItem.setProductName(mProductData.getDisplayName());
        lineItem.setTracking(mProductData.getTracking());
        if (mLot != null) {
            lineItem.put("lot_id", mLot.getId());
        }
        if (mOwner != null) {
            lineItem.put("owner_id", mOwner.getId());
        }
        if (mPack != null) {
            lineItem.put("package_id", mPack.getId());
        }

        return lineItem;
    }

    /**
     * Either adds to a matching tracked line or puts a new line at the top, then clears the
     * per-line choices (source location, lot, owner, package) so they do not carry into the next
     * scan. mProductData stays set, which lets a following lot scan match it.
     */
    private void addProductToMove() {
        if (mProductData == null){
            return;
        }

        boolean isChanged = incrementIfTracking();

        if (!isChanged) {

            currentPackOperation = getCurrentPackOperation();

            // A pack operation with the same product and lot already in the list means no new line
            // is added.
            if (!isOperationInTheList(currentPackOperation)) {
                packOperationsToTransfer.add(currentPackOperation);

                currentStockMove = getCurrentStockMove(currentPackOperation);
                stockMovesToTransfer.add(0, currentStockMove);

                // For outgoing GS1 scans the read quantity replaces the new line's starting 1
                // here; incoming GS1 quantities are set later by the handler.
                if (isGS1Code && GS1Qty != null && typeOfTransfer == OUTGOING) {
                    updateQty(currentStockMove.getStockMove(), GS1Qty);
                    GS1Qty = null;
                }
            }
        }
        currentSourceLocation = null;
        mLot = null;
        mOwner = null;
        mPack = null;

        updateScreenData();
    }

    /**
     * True when a pack operation with the same product and lot already exists. A serial tracked
     * operation returns false at the first comparison, so each serial gets its own line; an empty
     * list also gives false.
     */
    private boolean isOperationInTheList(PackOperation packOperation) {
        for (PackOperation item : packOperationsToTransfer) {
            if (packOperation.isSerialTracking()) {
                return false;
            }
            if (ValueHelper.eq((ErpId) item.get("product_id"), (ErpId) packOperation.get("product_id")) &&
                    ValueHelper.eq((ErpId) item.get("lot_id"), (ErpId) packOperation.get("lot_id"))) {
                return true;
            }
        }

        return false;
    }

    /**
     * For tracked products only, looks for a line with the same product and lot, and for outgoing
     * transfers also the same source location. A GS1 quantity is added to it, a repeat scan adds
     * one unit, but a serial product returns false so a new line is made. Returns true when a line
     * matched, even if nothing was added to it.
     */
    private boolean incrementIfTracking() {
        if (isProductTracking()) {
            for (ExternalLineRecyclerAdapter.DraftMoveLine line : stockMovesToTransfer) {
                if (ValueHelper.eq(line.getProductData(), mProductData) &&
                        ValueHelper.eq(line.getLot(), mLot) &&
                        (getTypeOfTransfer() != OUTGOING ||
                                ValueHelper.eq(currentSourceLocation, line.getStockMove().getErpIdValue("location_id")))) {
                    if (isGS1Code && GS1Qty != null) {
                        incrementStockMove(line.getStockMove(), GS1Qty);
                        GS1Qty = null;
                    } else if (isScannedCode) {
                        // A rescan of a serial tracked product clears the scan flag and falls
                        // through to building a new line for the new unit.
                        if (trackingBy("serial")) {
                            isScannedCode = false;
                            return false;
                        }
                        incrementStockMove(line.getStockMove());
                        isScannedCode = false;
                    }
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Builds the draft stock move for a new line with 1 planned and 1 done, links it to the pack
     * operation, and wraps it with the current product, lot, owner, source, package and isDecimal
     * for the line's counter.
     */
    private ExternalLineRecyclerAdapter.DraftMoveLine getCurrentStockMove(PackOperation packOperation) {
        StockMove stockMove = new StockMove(new ErpRecord());
        stockMove.put("product_id", mProductData.getId());
        ErpIdPair sourceId = currentSourceLocation == null ? srcPickingLocation : currentSourceLocation;
        stockMove.put("location_id", sourceId.getKey());
        stockMove.put("location_dest_id", dstPickingLocation.getKey());
        stockMove.put("product_uom_qty", 1);
        stockMove.put("quantity_done", 1);
        stockMove.put("product_uom", mProductData.getUnitOfMeasure().getKey());
        stockMove.put("name", mProductData.getDisplayName());

        stockMove.setPackOperation(packOperation);

        return new ExternalLineRecyclerAdapter.DraftMoveLine(stockMove, mProductData, mLot, mOwner, sourceId, mPack, isDecimal);
    }

    /**
     * Matches each server pack operation to a draft line with the same product and an equal done
     * quantity, copies that line's locations, lot, owner and packages into an update, and removes
     * the line so it matches only once. E.g. lines of P with 2 and 3 done match operations of P
     * with 2 and 3; an operation with no match gets an empty update.
     */
    private void updatepackOperation(List<PackOperation> packOperationList, ErpId id, boolean mode) {
        List<Object> list = new ArrayList<>();
        for (PackOperation packOperation : packOperationList) {
            ErpRecord movePack = new ErpRecord();

            if (packOperationsToTransfer != null) {
                for (ExternalLineRecyclerAdapter.DraftMoveLine line : stockMovesToTransfer) {
                    StockMove tempRec =  line.getStockMove();
                    if (ValueHelper.eq(tempRec.getErpIdValue("product_id"), packOperation.getProduct().getKey()) &&
                            tempRec.getDoneQuantity() == packOperation.getDoneQTY()) {
                        if (ValueHelper.neq(tempRec.getErpIdValue("location_dest_id"),
                                packOperation.getLocation().getKey())) {
                            movePack.put("location_id", tempRec.get("location_id"));
                        }

                        if (ValueHelper.neq(tempRec.getErpIdValue("location_dest_id"),
                                packOperation.getDestination().getKey())) {
                            movePack.put("location_dest_id", tempRec.getErpIdValue("location_dest_id"));
                        }

                        // A chosen lot is sent as lot_id; a typed name is sent as lot_name only
                        // for outgoing transfers.
                        if (line.getLot() != null) {
                            movePack.put("lot_id", line.getLot().getId());
                        } else if (typeOfTransfer == OUTGOING && line.getLotName() != null) {
                            movePack.put("lot_name", line.getLotName());
                        }

                        if (line.getOwner() != null) {
                            movePack.put("owner_id", line.getOwner().getId());
                        }

                        if (line.getPack() != null) {
                            movePack.put("package_id", line.getPack().getId());
                        }

                        // Package ids stored on the move itself replace the line's package when
                        // present.
                        ErpId packageId = tempRec.getErpIdValue("package_id");
                        ErpId resultPackId = tempRec.getErpIdValue("result_package_id");
                        if (packageId != null) {
                            movePack.put("package_id", packageId);
                        }

                        if (resultPackId != null) {
                            movePack.put("result_package_id", resultPackId);
                        }

                        stockMovesToTransfer.remove(line);
                        break;
                    }
                }
            }

            list.add(new OE2ManyUpdateOperation(packOperation.getId(), movePack));
        }

        // mode true validates the picking; false reports it as saved, clears the lines and leaves
        // the screen.
        mRepository.updateStockPicking(id, new ErpRecord(StockPicking.getLinesIDField(), list), () -> {
            if (mode) {
                validateTransfer(id);
            } else {
                mView.showToastPositive(R.string.transfer_saved);
                mProductData = null;
                stockMovesToTransfer.clear();
                mView.onBack();
            }
        }, mView::hideLoading);
    }

    /**
     * Validates the picking under the current type, so mTypeId must still be set; both success and
     * failure end in onCancel, and only success shows the completion message.
     */
    private void validateTransfer(ErpId id) {
        mRepository.validateTransfer(id, mTypeId.getKey(), () -> {
            showTransferCompleteMessage();
            onCancel();
        }, this::onCancel);
    }

    /**
     * Names the destination when pack operations were sent and a destination is known; otherwise
     * the plain completion text is shown.
     */
    private void showTransferCompleteMessage() {
        String message = mView.getFormatString(R.string.transfer_complete);
        if (packOperationsToTransfer.size() > 0 && dstPickingLocation != null) {
            message = mView.getFormatString(R.string.extrenal_transfer_multi_complete, dstPickingLocation.getValue());
        }
        mView.showToastPositive(message);
    }

    /**
     * One warehouse is applied at once; several are offered in a list with those of the session
     * company first; none leaves the warehouse unset.
     */
    public void loadWarehouse() {
        mView.showLoading();
        mRepository.loadWarehouse(warehouses -> {
            if (warehouses.size() > 1) {
                ArrayList<Warehouse> sortedList = sortWarehouseByCompany(warehouses);

                List<String> collected = new ArrayList<>();
                for (Warehouse warehouseData : sortedList) {
                    collected.add(warehouseData.getName());
                }

                mView.showBottomSheetList(collected, integer -> {
                    applyWarehouse(sortedList.get(integer));
                });
            } else if (warehouses.size() == 1) {
                applyWarehouse(warehouses.get(0));
            }
        }, mView::hideLoading);
    }

    public void applyWarehouse(Warehouse warehouse) {
        this.warehouse = warehouse;
        mView.setSubTitle(warehouse.getName());
    }

    /**
     * Needs a warehouse. Takes its input or output picking type, then starts loading the type's
     * lot settings and the default locations. typeOfTransfer is set even when the type is missing,
     * and any other value leaves mTypeId as it was.
     */
    public void applyType(int type) {
        if (warehouse != null) {
            if (type == INCOMING) {
                mTypeId = this.warehouse.getInputType();
            } else if (type == OUTGOING) {
                mTypeId = this.warehouse.getOutputType();
            }
            typeOfTransfer = type;

            if (mTypeId != null) {
                loadStockPickingType(mTypeId.getKey());
                getLocation(mTypeId.getKey());
            } else {
                mView.showToast(R.string.internal_type_not_found);
            }
            mView.invalidateOptionsMenu();
        } else {
            mView.showToast(R.string.retry_unable_to_load_warehouse);
        }
    }

    /**
     * Moves the warehouses of the session company to the front in their original order and keeps
     * the rest after them in theirs; a company id of 0 or less keeps the list unchanged. E.g.
     * company 3 with A(1), B(3), C(3) gives B, C, A.
     */
    private ArrayList<Warehouse> sortWarehouseByCompany(List<Warehouse> warehouses) {
        long id = ErpService.getInstance().getSession().getCompanyId();

        ArrayList<Warehouse> sortedList = new ArrayList<>();
        int index = 0;
        for (Warehouse warehouse : warehouses) {
            if (id > 0 && warehouse.getCompanyId() != null && warehouse.getCompanyId().getKey().longValue() == id) {
                sortedList.add(index, warehouse);
                index++;
            } else {
                sortedList.add(warehouse);
            }
        }

        return sortedList;
    }

    /**
     * Only settings that come back non-null overwrite the flags, so a missing value keeps the
     * previous one.
     */
    private void loadStockPickingType(ErpId id) {
        mView.showLoading();

        mRepository.loadPickingType(id, stockPickingType -> {
           Boolean settingExistLot = stockPickingType.getExistLotSetting();
           Boolean settingCreateLot = stockPickingType.getCreateLotSetting();

           if (settingExistLot != null) {
               useExistingLots = settingExistLot;
           }
           if (settingCreateLot != null) {
               creatingLots = settingCreateLot;
           }

           mView.hideLoading();
        }, mView::hideLoading);
    }

    /**
     * The default source gets an empty display name, so the from/to text shows no name for it.
     */
    private void getDefaultStockPicking(ErpId id) {
        mView.invalidateOptionsMenu();

        ExternalTransferView transferView = mView;
        mRepository.getDefaultStockPicking(id, locationId -> {
            srcPickingLocation = new ErpIdPair(new ErpId(locationId), "");
        }, transferView::hideLoading);
    }

    /**
     * Offers a scanned code that matched no record as a new lot name for the first tracked line
     * still missing a lot, when lot creation is on. Returns true when a dialog was opened, so the
     * caller skips the not-found toast.
     */
    private boolean needLotSerial(String lotName) {
        for (ExternalLineRecyclerAdapter.DraftMoveLine line : stockMovesToTransfer) {
            if (isCreatingTracking()) {
                ProductVariant productData = line.getProductData();
                if (productData != null && productData.isProductTracking() && line.getLotName() == null &&
                        line.getLot() == null) {
                    if (ErpService.getInstance().isV14()) {
                        mView.createSerialDialogOdoo14AndHigher(line.getProductData(),
                                (lotSerialName, expirationDate) -> {
                                    onChangeLotName(line, lotSerialName, () -> {
                                        setLotForOperation(line, lotSerialName, expirationDate);
                                    });
                                },
                                lotName, this::updateScreenData);
                    } else {
                        mView.createSerialDialog(productData.getDisplayName(),
                                lotSerialName -> {
                                    onChangeLotName(line, lotSerialName, () -> {
                                        setLotForOperation(line, lotSerialName, null);
                                    });
                                },
                                lotName, this::updateScreenData);
                    }
                    return true;
                }
            }

        }

        return false;
    }

    /**
     * Same as the one-argument version but prefills the GS1 expiration date in the isV14 dialog;
     * it returns nothing, so its caller shows no not-found toast.
     */
    private void needLotSerial(String lotName, Date expirationDate) {
        for (ExternalLineRecyclerAdapter.DraftMoveLine line : stockMovesToTransfer) {
            if (isCreatingTracking()) {
                ProductVariant productData = line.getProductData();
                if (productData != null && productData.isProductTracking() && line.getLotName() == null &&
                        line.getLot() == null) {
                    if (ErpService.getInstance().isV14()) {
                        mView.createSerialDialogOdoo14AndHigher(line.getProductData(),
                                (lotSerialName, date) -> {
                                    onChangeLotName(line, lotSerialName, () -> {
                                        setLotForOperation(line, lotSerialName, date);
                                    });
                                },
                                lotName, expirationDate, this::updateScreenData);
                    } else {
                        mView.createSerialDialog(productData.getDisplayName(),
                                lotSerialName -> {
                                    onChangeLotName(line, lotSerialName, () -> {
                                        setLotForOperation(line, lotSerialName, null);
                                    });
                                },
                                lotName, this::updateScreenData);
                    }
                }
            }
        }
    }

    /**
     * When existing lots are used, gives a scanned lot to the first tracked line without a lot
     * whose product matches the lot's product; returns true when such a line was filled.
     */
    private boolean checkSetLotSerial(ErpRecord lot) {
        for (ExternalLineRecyclerAdapter.DraftMoveLine line : stockMovesToTransfer) {
            if (isUseExistingLots()) {
                ProductVariant productData = line.getProductData();
                if (productData != null && productData.isProductTracking() && line.getLotName() == null &&
                        line.getLot() == null) {
                    StockProductionLot stockProductionLot = new StockProductionLot(lot);
                    if (ValueHelper.eq(productData, stockProductionLot.getProduct())) {
                        setExistLotForOperation(line, lot);
                        return true;
                    }
                }
            }

        }

        return false;
    }

    /**
     * Handles the result of a barcode scan.
     * @param barcode The barcode scanned
     * @param type The type of record expected to be returned
     * @param record The result of the scan request. Null if not found.
     */
    public void processScanResult(String barcode, int type, ErpRecord record) {
        isScannedCode = true;
        // A GS1 count whose label led to no line is dropped, so a plain scan adds one.
        GS1Qty = null;
        // A code that found no record may still be typed in as a new lot name.
        if (record == null) {
            if (!needLotSerial(barcode)) {
                mView.showWrongToast(mView.getFormatString(R.string.toast_format_no_items_found_for_barcode, barcode));
            }
            return;
        } else if (mTypeId == null) {
            mView.showToast(R.string.select_type_transfer);
            return;
        }

        // Process different barcode types: 10 product, 19 lot, 18 packaging
        switch (type) {
            case BaseScannerFragment.REQUEST_CODE_SCAN_PRODUCT:
                applyProduct(new ProductVariant(record));
                mView.event("scan_product");
                break;
            case BaseScannerFragment.REQUEST_CODE_SCAN_LOT:
                handleLot(new StockProductionLot(record));
                mView.event("scan_lot");
                break;
            case BaseScannerFragment.REQUEST_CODE_SCAN_PACKAGING_TYPE:
                applyProductPackage(new ProductPackaging(record));
                mView.event("scan_packaging");
                break;
        }
    }

    /**
     * A GS1 code may carry a product, lot, serial, packaging, count, weight and expiration date.
     * The count, or failing that the weight, is stored in GS1Qty, e.g. count 6 with weight 2.4
     * stores 6. The first record found is then handled in the order lot, serial, product,
     * packaging; plain lot or serial text without a record is offered as a new lot name.
     */
    public void processGS1BarcodeResult(String barcode, BaseScannerFragment.GS1BarcodeWrapper result) {
        BaseScannerFragment.GS1BarcodeResult qty = result.getQty();
        BigDecimal weight = result.getWeight();
        String lotField = result.getLotField();
        String serialNumberField = result.getSerialNumberField();
        Date expirationDate = result.getExpirationDate();

        this.isGS1Code = true;
        isScannedCode = true;
        // The previous handler is dropped first so it cannot fire for this code; only the lot,
        // product and packaging paths install the new one.
        gs1EventHandler = (handleNum) -> {  };
        // Runs when the asynchronous product or lot step finishes and sets the quantity. Both use
        // currentStockMove, so a line must exist by then.
        Consumer<Integer> gs1EventHandler1 = (gs1EventHandleNumber) -> {
            if (gs1EventHandleNumber == GS1_FINISH_HANDLE_PRODUCT) {
                // The product step sets the line to the stored count, or to the weight when the
                // code had no count.
                if (qty != null && GS1Qty != null) {
                    setGS1Qty(currentStockMove.getStockMove(), GS1Qty);
                } else if (weight != null) {
                    setGS1Qty(currentStockMove.getStockMove(), weight.floatValue());
                }
            } else if (gs1EventHandleNumber == GS1_FINISH_HANDLE_LOT) {
                if (GS1Qty != null) {
                    setGS1Qty(currentStockMove.getStockMove(), GS1Qty);
                }
            }
            // Clearing GS1Qty and isGS1Code after one run keeps the value from being applied to a
            // later line.
            GS1Qty = null;
            isGS1Code = false;
        };

        if (qty != null) {
            GS1Qty = qty.qty;
        } else if (weight != null) {
            GS1Qty = weight.floatValue();
        } else {
            GS1Qty = null;
        }
        // A lot or serial found brings its product, so the code gives one line that carries it.
        if (result.getLot() != null) {
            gs1EventHandler = gs1EventHandler1;
            handleLot(new StockProductionLot(result.getLot().record));
        } else if (result.getSerialNumber() != null) {
            handleLot(new StockProductionLot(result.getSerialNumber().record));
        } else if (result.getProduct() != null) {
            gs1EventHandler = gs1EventHandler1;
            applyProduct(new ProductVariant(result.getProduct().record));
        } else if (result.getPackaging() != null) {
            gs1EventHandler = gs1EventHandler1;
            applyProductPackage(new ProductPackaging(result.getPackaging().record));
        } else if (lotField != null) {
            if (expirationDate != null) {
                needLotSerial(lotField, expirationDate);
            } else {
                needLotSerial(lotField);
            }
        } else if (serialNumberField != null) {
            needLotSerial(serialNumberField);
        } else if (result.gs1Results.isEmpty()) {
            mView.showWrongToast(mView.getFormatString(R.string.toast_format_no_items_found_for_barcode, barcode));
        }
    }
}
