/*
 * Runs an internal stock transfer screen. Scanned or picked products, lots, serials, packages,
 * locations and owners are kept as presenter fields, and each change ends in updateScreenData,
 * which rebuilds button titles, enablement and the coloured available-quantity text from those
 * fields. Available quantity comes from quants loaded through the repository with a domain built
 * from the current product, source location, owner, package, lot and company. Servers at v11 and
 * above count quantity minus reserved, while older ones count only unreserved quants. Next item
 * appends a pack operation and a stock move, or a whole-package line, to pending lists; Move then
 * creates one picking from those lists and chains version-dependent confirm, line-update and
 * validation callbacks. A warehouse and its internal picking type must be applied first, and
 * onCancel resets everything except the locations the settings say to hold.
 */
package com.bririzo.merp.ui.warehouse.presenters;

import com.annimon.stream.DoubleStream;
import com.annimon.stream.IntPair;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.BiConsumer;
import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyCreateOperation;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpGenericResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.scan.ApplicationIdentifier;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.warehouse.InternalTransferView;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.config.DefaultWarehouseConfig;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockMove;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockPutawayRule;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepository;
import com.bririzo.merp.ui.warehouse.util.InternalTransferSettings;
import com.bririzo.merp.ui.warehouse.util.StockPickingState;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.bririzo.merp.util.ValueHelper.eq;
import static com.bririzo.merp.util.ValueHelper.floatToString;
import static com.bririzo.merp.util.ValueHelper.formatDate;
import static com.bririzo.merp.util.ValueHelper.isEmpty;
import static com.bririzo.merp.util.ValueHelper.substringAfterLast;
import static java.util.Arrays.asList;

public class InternalTransferPresenter {
    /**
     * Values compared with mSettings.askSaveInternalTransfer() in askSaveTransfer: SAVE saves
     * without asking, CANCEL discards without asking, and ASK or any other value shows the confirm
     * dialog.
     */
    public static final String ASK = "ask me every time";
    public static final String CANCEL = "cancel transfer";
    public static final String SAVE = "save transfer";

    private InternalTransferView mView;
    private InternalTransferSettings mSettings;
    /**
     * Lot chosen for a lot-tracked product. getDomain filters quants by it,
     * getCurrentPackOperation stores the on-screen count on it, and addLotSerial clears it after
     * placing it on the first matching pack operation.
     */
    private StockProductionLot mLot;
    private StockQuantPackage mDestPackage;
    private StockQuantPackage mSrcPackage;
    private ProductVariant mProductData;
    private StockLocation mSourceLocation;
    private StockLocation mDestinationLocation;
    /**
     * Serials scanned for the current product. For serial tracking the item count equals its size,
     * getDomainForLot excludes these names from the picker, and addProductToMove turns each into a
     * pack operation of quantity 1.
     */
    private List<StockProductionLot> mSNsList = new ArrayList<>();
    /**
     * Internal picking type chosen through applyWarehouse or setType. While null,
     * onOptionsItemSelected ignores menu items and confirmMove shows an error instead of creating
     * a picking.
     */
    private ErpIdPair intTypeId;
    private Customer mCustomer;
    /**
     * Raised when the user accepts moving more than is available; on servers before v11
     * assignPackOperations reads it once, resets it and forces availability on the new picking.
     */
    private boolean isForceAvailability;
    private Warehouse mWarehouse;
    /**
     * Work order or analytic account record; the latest applied one wins, and updateScreenData
     * only checks whether one is set to keep the cancel button enabled.
     */
    private ErpRecord mAdditionField;

    /**
     * Quants behind the latest availability lookup or location choice. Location dialogs index into
     * it, checkEmptyOwner scans it for owners at the source location, and onCancel sets it to
     * null.
     */
    private List<StockQuantity> resultQuant = new ArrayList<>();
    /**
     * Quants at the chosen source location, kept while no lot is set and the lot-per-location
     * setting is on, so getDomainForLot can limit lots to those present there.
     */
    private List<StockQuantity> quantsForOneLocation = new ArrayList<>();
    /**
     * Quants inside the scanned source package; getDomainForProduct limits the product picker to
     * their products, and onCancel empties the list.
     */
    private List<StockQuantity> quantsForPackage = new ArrayList<>();
    private InternalTransferRepository mRepository;
    /**
     * Default locations from getDefaultStockPicking, both set to the same value; 0 means none was
     * loaded, and confirmMove then falls back to scanned or picking-type locations.
     */
    private long defDestLocation;
    private long defSrcLocation;
    /**
     * Total quantity of the loaded quants, reserved stock included. setQTYData shows it as a
     * second figure after the available quantity whenever it is not 0.
     */
    private float allAvailableQuants = 0;
    /**
     * Note entered from the menu; addLogNote posts it on the picking after validation succeeds,
     * and onCancel clears it.
     */
    private String logNote;
    private boolean createLots;
    /**
     * Numpad visibility recorded when package-move mode hides the keyboard, so onCancel can open
     * it again and reset the flag.
     */
    private boolean keyboardWasHidden;

    /**
     * Source and destination of the last item added to the pending lists. On v11 and later
     * confirmMove uses them for moves and the picking header when no default location was loaded,
     * since next item may already have cleared the scanned ones.
     */
    private ErpId mPickingSourceLocation;
    private ErpId mPickingDestinationLocation;

    /**
     * Pending work for one picking: stock moves and pack operations per scanned product, and
     * whole-package lines. confirmMove sends them all at once, and onCancel clears them.
     */
    private List<StockMove> stockMovesToTransfer = new ArrayList<>();
    private List<OE2ManyCreateOperation> packagesToTransfer = new ArrayList<>();
    private List<PackOperation> packOperationsToTransfer = new ArrayList<>();

    /**
     * Quantity from a scanned packaging whose product is still loading. applyProduct uses it as
     * the starting or added count and sets it back to 0.
     */
    private float packagingCount;
    /**
     * Default destination of the picking type, loaded by getDefaultData when the user saves on
     * back without a destination; used wherever mDestinationLocation is null.
     */
    private ErpIdPair destLocation;
    /**
     * Taken from the picking type; with it off isProductTracking is false, so the move button does
     * not demand a lot or serial.
     */
    private boolean useExistingLots;

    /**
     * Which action askConfirmIncorrectCount resumes after the user accepts a quantity above the
     * available one.
     */
    private static final int PROCEED_ADD_PRODUCT = 1;
    private static final int PROCEED_MOVE = 2;

    /**
     * Keeps the view, settings and repository; the transfer state stays empty until a warehouse or
     * picking type is applied.
     */
    public InternalTransferPresenter(InternalTransferView view, InternalTransferSettings settings, InternalTransferRepository repo) {
        mView = view;
        mSettings = settings;
        mRepository = repo;
    }

    /**
     * Later decisions such as hold locations, auto-fill and move-more read the new settings, but
     * the screen is not refreshed here.
     */
    public void setSettings(InternalTransferSettings settings) {
        mSettings = settings;
    }

    /**
     * The same product scanned again adds to the count. A different product replaces the current
     * one, drops its lot and restarts at 1, or at a waiting packaging quantity.
     */
    public void applyProduct(final ProductVariant variant) {
        if (mProductData == null) {
            mProductData = variant;
            mView.setProductIcon(variant);
            // A packaging scanned first leaves its quantity in packagingCount, so a box of 12
            // starts the count at 12 instead of 1.
            if (packagingCount != 0) {
                mView.setItemsCount(packagingCount);
                packagingCount = 0;
            } else
                mView.setItemsCount(1);

            // verifyDecimal loads the unit of measure and then searches quants, so availability is
            // filled in later by a callback, after this first refresh.
            updateScreenData();
            verifyDecimal();

        } else if (eq(mProductData, variant)) {
            // Same product again: with a waiting packaging of 12 and a count of 5 the count
            // becomes 17; otherwise the view adds one.
            if (packagingCount != 0) {
                mView.setItemsCount(packagingCount + getQTY());
                packagingCount = 0;
            } else
                mView.incrementCount();

        } else {
            mProductData = variant;
            // The lot belonged to the previous product, so it is dropped before the new product is
            // shown and its quants searched.
            mLot = null;
            mView.setProductIcon(variant);
            mView.setItemsCount(packagingCount != 0 ? packagingCount : 1);
            packagingCount = 0;
            updateScreenData();
            verifyDecimal();
        }
    }

    public void applySourceLocation(StockLocation location) {
        mSourceLocation = location;
        mCustomer = null; // On changed source location customer should be reset.
        mView.setEnabledProductBtn(true);

        // Availability depends on the source location, so it is searched again only when a product
        // is already known; otherwise it waits for applyProduct.
        if (mProductData != null) {
            searchAvailableFromQuants(false);
        }
        updateScreenData();
    }

    /**
     * The destination only affects buttons and the move payload, so no quants are reloaded.
     */
    public void applyDestinationLocation(StockLocation location) {
        mDestinationLocation = location;
        updateScreenData();
    }

    public void applyProductPackage(ProductPackaging item) {
        ErpIdPair productId = item.getProduct();
        // Packaging for the product already shown adds its per-package quantity to the count, e.g.
        // a count of 3 plus a packaging of 6 gives 9.
        if (mProductData != null && productId != null && eq(productId, mProductData)) {

            mView.setItemsCount(getQTY() + item.getQuantityByPackage());
        } else {

            // Otherwise the packaging quantity waits in packagingCount while the product loads;
            // applyProduct then starts or extends the count with it.
            packagingCount = item.getFloatValue("qty");
            if (productId != null) {
                mView.showLoading();
                mRepository.loadProduct(productId.getKey(), this::applyProduct, mView::hideLoading);
            } else
                mView.showWrongToast(mView.getString(R.string.cant_find_product));
        }
    }

    /**
     * The owner is part of the quant domain and the location grouping, so availability is searched
     * again when a product is set.
     */
    public void applyCustomer(ErpRecord record) {
        mCustomer = new Customer(record);
        if (mProductData != null)
            searchAvailableFromQuants(false);
        updateScreenData();
    }

    /**
     * Work order and analytic account share mAdditionField; a record without a name is ignored and
     * leaves the previous one in place.
     */
    public void applyWorkOrder(ErpRecord record) {
        if (record != null && record.getName() != null) {
            mAdditionField = record;
            mView.setSubTitle(record.getName());
        }
    }

    /**
     * Unlike applyWorkOrder, refreshes the screen even when the record is ignored.
     */
    public void applyAnalyticAccount(ErpRecord record) {
        if (record != null && record.getName() != null) {
            mAdditionField = record;
            mView.setTitleAnalyticAccount(record.getName());
        }

        updateScreenData();
    }

    /**
     * A lot scanned before any product loads the lot's product first. The lot goes to mSNsList for
     * serial tracking and to mLot otherwise, and applyProduct keeps mLot because mProductData was
     * still null. With a product already set, applyLot ignores lots of another product.
     */
    private void handleLot(StockProductionLot lot) {
        if (mProductData == null) {
            mView.showLoading();
            mRepository.loadProduct(lot.getProduct().getKey(), variant -> {
                if ("serial".equals(variant.getTracking()))
                    mSNsList.add(lot);
                else
                    mLot = lot;
                applyProduct(variant);
            }, mView::hideLoading);
        } else
            applyLot(lot);
    }

    /**
     * Runs only when no product is set; otherwise nothing loads and afterLoadProduct never runs.
     * On success the product gets a count incremented by one, an optional lot from lotId, and then
     * the callback. Unlike applyProduct, it loads neither the unit of measure nor quants.
     */
    public void loadProduct(ErpId id, ErpIdPair lotId, Runnable afterLoadProduct){
        if (this.mProductData == null) {
            this.mView.showLoading();
            mRepository.loadProduct(id, mProductData -> {
                this.mProductData = mProductData;
                this.mView.setProductIcon(mProductData);
                this.mView.incrementCount();

                if(lotId != null) this.mLot = new StockProductionLot(lotId);
                afterLoadProduct.run();
            }, this.mView::hideLoading);
        }
    }

    /**
     * Lots for another product are ignored, but the screen is still refreshed.
     */
    public void applyLot(StockProductionLot lot) {
        ErpIdPair product = lot.getProduct();
        if (ValueHelper.equals(product, mProductData)) {
            // Lot tracking replaces the lot and reloads availability, because getDomain now
            // filters quants by it.
            if (trackingBy("lot")) {
                mLot = lot;
                getAvailableQty();
            } else {
                // Any other tracking is treated as serials: each must be new, and the count
                // becomes the number of serials, e.g. a third distinct serial sets the count to 3.
                if (!mSNsList.contains(lot)) {
                    mSNsList.add(lot);
                    mView.setItemsCount(mSNsList.size());
                } else {
                    mView.showToast(R.string.serial_exist);
                }
            }
        }
        updateScreenData();
    }

    /**
     * Creates a lot on the server, loads it back and recomputes availability. The quant domain has
     * no lot filter, so available is the location total minus what lots already hold.
     */
    private void createLot(String name, Date useDate, Date expDate) {
        mView.showLoading();

        WarehouseService.shared().createNewLot(name, mProductData.getId(), useDate, expDate, new JsonResponseHandler<ErpNewRecordResponse>() {
            @Override
            public void onSuccess(ErpNewRecordResponse response) {
                if (!ValueHelper.isEmpty(response.getResult())) {
                    // The new lot becomes mLot for lot tracking and is added to the serials
                    // otherwise.
                    mRepository.loadLot(response.getResult(), lot -> {
                        if (trackingBy("lot")) {
                            mLot = lot;
                        } else
                            mSNsList.add(lot);


                        mRepository.loadQuants(getDomainForNewLot(), list -> {
                            mView.hideLoading();
                            DoubleStream allAvailableLotsQuants;

                            // Lot-held quantity: on v11 and later each quant adds its quantity if
                            // it has a lot and its reserved quantity if not. Earlier versions add
                            // the whole quantity of quants of other lots or with a reservation.
                            // Example on v11: quants of 10 without lot (2 reserved) and 4 with a
                            // lot give 6 held, a total of 14 and 8 available.
                            if (isV11andHigher()) {
                                allAvailableLotsQuants = Stream.of(list).mapToDouble(q -> !ValueHelper.isEmpty(q.getLot()) ? q.getQuantity() : q.getReservedQuantity());
                            } else {
                                allAvailableLotsQuants = Stream.of(list)
                                        .filter(item -> !ValueHelper.eq(item.getLot(), lot.getId()) && (!ValueHelper.isEmpty(item.getReservationId()) || !ValueHelper.isEmpty(item.getLot())))
                                        .mapToDouble(StockQuantity::getQuantity);
                            }
                            allAvailableQuants = calculateAllQtyForLocation(list);
                            if (mProductData != null) {
                                mProductData.setAvailableQty(allAvailableQuants - (float) allAvailableLotsQuants.sum());

                            }
                            setQTYData();
                            updateScreenData();
                        }, () -> mView.hideLoading());

                    }, () -> {
                    }, () -> mView.hideLoading());
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                mView.hideLoading();
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                mView.hideLoading();
            }
        });
    }

    /**
     * An empty name asks the repository for a default package name and creates the package with
     * that name.
     */
    public void createPackageWithName(String packageName) {
        if (isEmpty(packageName)) {
            mView.showLoading();
            mRepository.getDefaultPackageName(this::createPackage, mView::hideLoading);
        } else
            createPackage(packageName);
    }

    /**
     * On success the new package becomes the destination package; the loading indicator is hidden
     * in onFinish.
     */
    private void createPackage(final String packageName) {
        mView.showLoading();
        WarehouseService.shared().createPackage(packageName, new JsonResponseHandler<ErpNewRecordResponse>() {
            @Override
            public void onSuccess(ErpNewRecordResponse response) {
                applyDestinationPackage(new ErpRecord(new ErpIdPair(response.getResult(), packageName)));
            }

            @Override
            public void onFinish() {
                mView.hideLoading();
            }
        });
    }

    public void applyManualLot(String name, Date useDate, Date expDate) {
        //if Lot name was not entered automatically set default data
        if (isEmpty(name)) {
            mView.showLoading();
            mRepository.getDefaultLotName(name1 -> createLot(name1, useDate, expDate), () -> mView.hideLoading());
        } else
            createLot(name, useDate, expDate);
    }

    /**
     * Needs mProductData; loads its unit of measure, which sets the numpad mode and then starts
     * the quant search.
     */
    private void verifyDecimal() {

        mView.showLoading();
        mRepository.loadUnitOfMeasure(mProductData.getUnitOfMeasure().getKey(), this::processUnitOfMeasure, mView::hideLoading);
    }

    private void processUnitOfMeasure(UnitOfMeasure uom) {
        // Rounding below 1 allows fractions: 0.01 enables the decimal numpad, while 1 keeps whole
        // units and makes getQTY treat counts under 1 as 0.
        mView.setDecimalNumPadEnabled(uom.getRounding() < 1);

        searchAvailableFromQuants(false);
    }

    /**
     * Works in two modes. Normally it loads availability for the current selection, or, with
     * auto-fill, offers the locations holding the product. With isPutaway true it lists locations
     * where the product already sits, so one can be chosen as the destination.
     */
    private void searchAvailableFromQuants(boolean isPutaway) {
        if (mProductData == null) {
            mView.showSnackbar(R.string.putaway_scan_product_first);
            return;
        }

        // Without auto-fill and outside putaway, only the numbers for the present selection are
        // reloaded and no location is chosen.
        if (!mSettings.isAutoFillSrcLocation() && !isPutaway) {
            getAvailableQty();
            return;
        } else
            if (isPutaway && (mSourceLocation == null)) {
                mView.showSnackbar(R.string.toast_transfer_no_source);
                return;
            }

        // Putaway domain: product, company and location type but no location, so every location
        // holding the product is returned.
        List<Object[]> domain = asList(
                OEDomain.eq("product_id", mProductData.getId()),
                OEDomain.eq("company_id", mWarehouse.getCompanyId().getKey()),
                DefaultWarehouseConfig.getLocationTypeForSearchQuants()
        );

        mView.showLoading();
        // On v13, putaway also loads lots and putaway rules to label and order the choices. The
        // other modes use processQuantsForLocation, and the non-putaway query is built by
        // getDomain from the current selection.
        if (isPutaway && ErpService.getInstance().isV13())
            loadQuantsPutaway(domain, this::processQuantsPutaway, mView::hideLoading);
        else if (isPutaway)
            mRepository.loadQuants(domain, quants -> processQuantsForLocation(quants, true), mView::hideLoading);
        else
            mRepository.loadQuants(getDomain(), quants -> processQuantsForLocation(quants, false), mView::hideLoading);
    }

    /**
     * Chains three loads: quants, then the distinct lots on them, whose expiration dates are
     * copied onto their quants, then putaway rules for the product and company. success receives
     * quants and rules only after all three; any failure calls fail.
     */
    private void loadQuantsPutaway(List<Object[]> domain, BiConsumer<List<StockQuantity>, List<StockPutawayRule>> success, Runnable fail) {
        mRepository.loadQuants(domain, quants -> {
                    List<ErpId> lotIds = Stream.of(quants).map(StockQuantity::getLot).withoutNulls().map(ErpIdPair::getKey).distinct().toList();
                    mRepository.loadLots(lotIds, lots -> {
                                Stream.of(lots).forEach(lot -> Stream.of(quants).filter(quant -> eq(quant.getLot(), lot)).forEach(quant -> quant.setExpirationDate(lot.getDateValue(StockProductionLot.getLifeExpirationDateField()))));

                                List<Object[]> domainSL = asList(
                                        OEDomain.eq("product_id", mProductData.getId()),
                                        OEDomain.eq("company_id", mWarehouse.getCompanyId().getKey())
                                );

                                mRepository.loadPutawayRules(domainSL, rules -> {
                                    success.accept(quants, rules);
                                }, fail);
                            },
                            fail);
                },
                fail);
    }

    /**
     * With a source already set outside putaway, the quants belong to that location and are summed
     * directly. Otherwise they are grouped into one choice per location, owner and package, and
     * the choice sets either the source or, in putaway, the destination.
     */
    private void processQuantsForLocation(List<StockQuantity> quants, boolean isPutaway) {

        // No quants: availability becomes 0 and the owner is cleared, so a stale owner does not
        // filter the next search.
        if (quants.size() == 0) {
            mView.showToast(mView.getFormatString(R.string.no_quants_product, mProductData.getName()));
            mProductData.setAvailableQty(0);
            mCustomer = null;
            updateScreenData();
        } else {
            if (mSourceLocation != null && !isPutaway) {
                processsedQuantsForOneLocation(quants);
                return;
            }

            Optional<StockQuantity> optionalQuant = Stream.of(quants).findFirst();

            if (!optionalQuant.isPresent()) {
                mView.showToast(mView.getFormatString(R.string.no_quants_product, mProductData.getName()));
                updateScreenData();
                return;
            }
            // The first quant always opens a group. collectQuant adds a label and the quant at
            // matching indexes, which the dialog callback relies on.
            resultQuant = new ArrayList<>();
            List<String> namesForLocation = new ArrayList<>();
            collectQuant(quants, resultQuant, namesForLocation, optionalQuant.get());

            // A quant is added only if no collected one shares its location, owner and package.
            // Example: two quants at A without owner and one at B give two choices.
            for (StockQuantity myQ : quants) {
                boolean canIAddIt = false;
                for (StockQuantity q : resultQuant) {
                    if (eq(q.getLocation(), myQ.getLocation())
                            && eq(myQ.getOwner(), q.getOwner())
                            && eq(myQ.getPackage(), q.getPackage())) {
                        canIAddIt = true;
                        break;
                    }
                }
                if (!canIAddIt) collectQuant(quants, resultQuant, namesForLocation, myQ);
            }

            Consumer<StockQuantity> callback = stockQuantity -> {
                if (isPutaway) {
                    mDestinationLocation = new StockLocation(stockQuantity.getLocation());

                    if (!isEmpty(stockQuantity.getPackage())) {
                        mDestPackage = new StockQuantPackage(stockQuantity.getPackage());
                    } else {
                        mDestPackage = null;
                    }
                } else {
                    mSourceLocation = new StockLocation(stockQuantity.getLocation());
                    // Available for the chosen group counts only quants with the same location,
                    // owner and package. allAvailableQuants takes the group total that
                    // collectQuant stored on the quant.
                    float availableQty = calculateAvailableQty(quants, stockQuantity.getLocation(), new Customer(stockQuantity.getOwner()), stockQuantity.getPackage());
                    allAvailableQuants = stockQuantity.getAllQuantForLocation();

                    // With lot-per-location on and no lot yet, the lot picker is limited to the
                    // lots at the chosen location.
                    if (mSettings.isLotForLocation() && mLot == null)
                        quantsForOneLocation = Stream.of(quants).filter(q -> eq(q.getLocation(), stockQuantity.getLocation())).toList();

                    mCustomer = stockQuantity.getOwner() != null ? new Customer(stockQuantity.getOwner()) : null;
                    mSrcPackage = stockQuantity.getPackage() != null ? new StockQuantPackage(stockQuantity.getPackage()) : null;
                    mView.setEnabledSrcLocationBtn(true);
                    mProductData.setAvailableQty(availableQty);
                    mView.setEnabledDestLocationBtn(true);
                    // Reloads quants for the new source, owner and package into resultQuant
                    // without recomputing the available figure set above.
                    updateQtyAvailableQty();
                }
                updateScreenData();
            };

            // A single location outside putaway is applied without asking; putaway always shows
            // the list so the destination is an explicit choice.
            if (namesForLocation.size() <= 1 && !isPutaway) {
                callback.accept(resultQuant.get(0));
            } else {

                mView.showChooseRecordDialog(namesForLocation, R.string.many_places, integer -> callback.accept(resultQuant.get(integer)), this::updateScreenData);
            }
        }
    }

    /**
     * Handles quants already filtered to one source location. It takes the owner when all quants
     * share it, warns once on any negative quant, and sets the available and total quantities.
     */
    private void processsedQuantsForOneLocation(List<StockQuantity> quants) {
        resultQuant = new ArrayList<>();
        resultQuant.addAll(quants);
        if (mSettings.isLotForLocation() && mLot == null)
            quantsForOneLocation = resultQuant;

        // getOneCustomer returns null when owners differ, which leaves mCustomer as it was.
        ErpIdPair uniqueOwner = getOneCustomer(quants);
        if (uniqueOwner != null)
            mCustomer = new Customer(uniqueOwner);

        for (StockQuantity quantity : quants) {
            if (quantity.getQuantity() < 0) {
                mView.showWrongToast(mView.getFormatString(R.string.negative_quants_internal_transfers, mSourceLocation.getDisplayName(), mProductData.getDisplayName()));
                break;
            }
        }

        // Available is counted for the first quant's location and package with the current owner.
        // Example: owner X has 0 free units there, so a warning shows, the owner is dropped and
        // the sum is redone with null owner and package.
        float availableQty = calculateAvailableQty(quants, quants.get(0).getLocation(), mCustomer, quants.get(0).getPackage());
        if (availableQty <= 0) {
            if (mCustomer == null) {
                mView.showWrongToast(mView.getFormatString(R.string.no_quants_product, quants.get(0).getProduct().getValue()));
            } else {
                mView.showWrongToast(mView.getFormatString(R.string.no_quants_product_owner, quants.get(0).getProduct().getValue(), mCustomer.getName()));
                mCustomer = null;
                availableQty = calculateAvailableQty(quants, quants.get(0).getLocation(), null, null);
            }
        }
        // Total of every quant given, reserved included, shown after the available figure.
        allAvailableQuants = calculateAllQtyForLocation(quants);
        mProductData.setAvailableQty(availableQty);
        updateScreenData();
    }

    /**
     * Reserved quantity of matching quants. v11 and later read the reserved field; earlier
     * versions count only quants with a reservation, each adding quantity minus available
     * quantity.
     */
    private float calculateReservedQty(List<StockQuantity> list, ErpIdPair location, Customer customer, StockProductionLot lot, ErpIdPair pack) {
        return (float) Stream.of(list).filter(item -> eq(location, (item.getLocation()))
                && eq(item.getOwner(), customer)
                && eq(item.getPackage(), pack)
                && eq(item.getLot(), lot))
                .mapToDouble(item -> isV11andHigher() ? item.getReservedQuantity() : ((item.getReservationId() != null) ? item.getQuantity() - item.getAvailableQty() : 0))
                .sum();
    }

    /**
     * Free quantity of quants matching location, owner and package. On v11 and later each adds
     * quantity minus reserved, e.g. 10 with 3 reserved plus 5 with none gives 12. Earlier versions
     * add the full quantity of quants without a reservation only.
     */
    private float calculateAvailableQty(List<StockQuantity> list, ErpIdPair location, Customer customer, ErpIdPair pack) {
        float qty = 0;
        for (StockQuantity quant : list) {
            if (eq(location, (quant.getLocation()))
                    && eq(quant.getOwner(), customer)
                    && eq(quant.getPackage(), pack)) {
                if (isV11andHigher())
                    qty += quant.getQuantity() - quant.getReservedQuantity();
                else {
                    if (quant.getReservationId() == null)
                        qty += quant.getQuantity();
                }
            }
        }
        return qty;
    }

    /**
     * Builds one dialog label and adds the quant at the same index. Lot-tracked quants show their
     * own quantities, with reserved taken as quantity minus available on v14 and later. Other
     * quants show sums over matching quants. Lot, expiration, package and owner lines are appended
     * when present.
     */
    private void collectQuant(List<StockQuantity> quants, List<StockQuantity> resultQuant, List<String> namesForLocation, StockQuantity myQ) {
        float reservedQty = myQ.isLotTracking() ?
                (ErpService.getInstance().isV14AndHigher() ? myQ.getQuantity() - myQ.getAvailableQty() : myQ.getReservedQuantity()) :
                calculateReservedQty(quants, myQ.getLocation(), myQ.getOwner() != null ? new Customer(myQ.getOwner()) : null, myQ.getLot() != null ? new StockProductionLot(myQ.getLot()) : null, myQ.getPackage());
        float allQty = myQ.isLotTracking() ? myQ.getQuantity() : calculateAllQty(quants, myQ.getLocation(), myQ.getOwner(), myQ.getPackage());
        // Stored so the location callback can read the group total without summing again.
        myQ.setAllQuantForLocation(allQty);
        String name = mView.getFormatString(R.string.qty_all_reserved_in_location,
                myQ.getLocation().getValue(), String.valueOf(reservedQty), String.valueOf(allQty));

        if (myQ.isLotTracking() && !isEmpty(myQ.getLot()) && !isEmpty(myQ.getLot().getValue())) {
            name += "\n" + mView.getFormatString(R.string.format_lot_number, myQ.getLot().getValue());
        }

        if (myQ.getExpirationDate() != null) {
            final int textResId = ErpService.getInstance().isV14AndHigher() ? R.string.expiration_date_format : R.string.best_before_format_3;
            name += "\n" + mView.getFormatString(textResId, mView.applyDateTranslation(myQ.getExpirationDate(), ErpFieldType.DATE_TIME));
        }

        if (!isEmpty(myQ.getPackage()) && !isEmpty(myQ.getPackage().getValue())) {
            name += "\n" + mView.getFormatString(R.string.package_format, myQ.getPackage().getValue());
        }

        if (!isEmpty(myQ.getOwner()) && !isEmpty(myQ.getOwner().getValue())) {
            name += "\n" + mView.getFormatString(R.string.owner_format, myQ.getOwner().getValue());
        }

        namesForLocation.add(name);
        resultQuant.add(myQ);
    }

    /**
     * Same as collectQuant, except that the label uses the putaway wording when any putaway rule
     * targets the quant's location.
     */
    private void collectQuantPutaway(List<StockQuantity> quants, List<StockPutawayRule> putawayRules, List<StockQuantity> resultQuant, List<String> namesForLocation, StockQuantity myQ) {
        float reservedQty;
        if (myQ.isLotTracking()) {
            if (ErpService.getInstance().isV14AndHigher())
                reservedQty = myQ.getQuantity() - myQ.getAvailableQty();
            else
                reservedQty = myQ.getReservedQuantity();
        } else {
            reservedQty = calculateReservedQty(quants, myQ.getLocation(), myQ.getOwner() != null ? new Customer(myQ.getOwner()) : null, myQ.getLot() != null ? new StockProductionLot(myQ.getLot()) : null, myQ.getPackage());
        }

        float allQty = myQ.isLotTracking() ? myQ.getQuantity() : calculateAllQty(quants, myQ.getLocation(), myQ.getOwner(), myQ.getPackage());
        myQ.setAllQuantForLocation(allQty);
        String name;
        if (!isEmpty(putawayRules) && putawayRules.stream().anyMatch(rule -> eq(rule.getOutLocation(), myQ.getLocation())))
            name = mView.getFormatString(R.string.qty_all_in_location_putaway,
                    myQ.getLocation().getValue(), String.valueOf(reservedQty), String.valueOf(allQty));
        else
            name = mView.getFormatString(R.string.qty_all_reserved_in_location,
                    myQ.getLocation().getValue(), String.valueOf(reservedQty), String.valueOf(allQty));

        if (myQ.isLotTracking() && !isEmpty(myQ.getLot()) && !isEmpty(myQ.getLot().getValue())) {
            name += "\n" + mView.getFormatString(R.string.format_lot_number, myQ.getLot().getValue());
        }

        if (myQ.getExpirationDate() != null) {
            final int textResId = ErpService.getInstance().isV14AndHigher() ? R.string.expiration_date_format : R.string.best_before_format_3;
            name += "\n" + mView.getFormatString(textResId, mView.applyDateTranslation(myQ.getExpirationDate(), ErpFieldType.DATE_TIME));
        }

        if (!isEmpty(myQ.getPackage()) && !isEmpty(myQ.getPackage().getValue())) {
            name += "\n" + mView.getFormatString(R.string.package_format, myQ.getPackage().getValue());
        }

        if (!isEmpty(myQ.getOwner()) && !isEmpty(myQ.getOwner().getValue())) {
            name += "\n" + mView.getFormatString(R.string.owner_format, myQ.getOwner().getValue());
        }

        namesForLocation.add(name);
        resultQuant.add(myQ);
    }

    /**
     * Total of quants matching location, owner and package, reserved stock included, used as the
     * group total in labels.
     */
    private float calculateAllQty(List<StockQuantity> list, ErpIdPair location, ErpIdPair owner, ErpIdPair pack) {
        return (float) Stream.of(list).filter(item -> eq(location, (item.getLocation()))
                && eq(item.getOwner(), owner)
                && eq(item.getPackage(), pack))
                .mapToDouble(item -> item.getQuantity())
                .sum();
    }

    /**
     * Unfiltered total of the list, reserved included.
     */
    private float calculateAllQtyForLocation(List<StockQuantity> list) {
        return (float) Stream.of(list)
                .mapToDouble(item -> item.getQuantity())
                .sum();
    }

    /**
     * Callers pass a non-empty list. Returns the first owner, null included, when every quant has
     * that same owner, and null as soon as one differs.
     */
    private ErpIdPair getOneCustomer(List<StockQuantity> list) {
        ErpIdPair tempOwner = list.get(0).getOwner();
        for (StockQuantity quant : list) {
            if (!eq(tempOwner, quant.getOwner())) {
                return null;
            }
        }
        return tempOwner;
    }

    /**
     * Builds the v13 putaway destination list with one choice per location, owner, package and,
     * for lot-tracked quants, lot. Putaway-rule locations are moved to the top, and rule locations
     * without stock are added as empty choices.
     */
    private void processQuantsPutaway(List<StockQuantity> quants, List<StockPutawayRule> putawayRules) {
        if (quants.size() == 0) {
            mView.showWrongToast(mView.getFormatString(R.string.no_quants_product, mProductData.getName()));
        } else {
            List<StockQuantity> resultQuant = new ArrayList<>();
            // Short names keep only the part after the last '/' for quants and rules alike, e.g.
            // WH/Stock/Shelf 1 becomes Shelf 1, and sorting, matching and labels then use the
            // short names.
            if (mView.showShortLocationNamesEnabled()) {
                for (StockQuantity quant : quants) {
                    ErpIdPair locationId = quant.getLocation();
                    if (!isEmpty(locationId))
                        quant.put("location_id", new ErpIdPair(locationId.getKey(), substringAfterLast(locationId.getValue(), '/')));
                }

                for (StockPutawayRule putawayRule : putawayRules) {
                    ErpIdPair locationId = putawayRule.getOutLocation();
                    if (!isEmpty(locationId))
                        putawayRule.put("location_out_id", new ErpIdPair(locationId.getKey(), substringAfterLast(locationId.getValue(), '/')));
                }
            }

            List<String> namesForLocation = new ArrayList<>();
            // Sorted by location name, so choices without a rule appear in name order.
            quants = Stream.of(quants).sortBy(item -> item.getLocation().getValue()).toList();
            collectQuantPutaway(quants, putawayRules, resultQuant, namesForLocation, quants.get(0));

            for (StockQuantity myQ : quants) {
                boolean canIAddIt = false;
                for (StockQuantity q : resultQuant) {
                    // lots only distinguish quants when one of them is lot-tracked
                    if (eq(q.getLocation(), myQ.getLocation())
                            && eq(myQ.getOwner(), q.getOwner())
                            && eq(myQ.getPackage(), q.getPackage())
                            && (eq(myQ.getLot(), q.getLot()) || !(myQ.isLotTracking() || q.isLotTracking()))) {
                        canIAddIt = true;
                        break;
                    }
                }
                if (!canIAddIt) {
                    collectQuantPutaway(quants, putawayRules, resultQuant, namesForLocation, myQ);
                }
            }

            // Rule locations are handled in descending name order and each is moved to the front,
            // so the last one handled ends first: rules for A and B leave A's entries before B's,
            // both above the rest.
            putawayRules.stream().map(StockPutawayRule::getOutLocation)
                    .sorted((b, a) -> a.getValue().compareTo(b.getValue()))
                    .forEach(location -> {
                        List<IntPair<StockQuantity>> filteredQuants = Stream.of(resultQuant)
                                .indexed()
                                .filter(i -> eq(location, i.getSecond().getLocation()))
                                .toList();

                        if (!filteredQuants.isEmpty()) {
                            for (IntPair<StockQuantity> pair : filteredQuants) {
                                int pos = pair.getFirst();
                                String name = namesForLocation.get(pos);

                                // The label and the quant move together so the dialog index still
                                // picks the matching quant.
                                namesForLocation.remove(pos);
                                namesForLocation.add(0, name);
                                resultQuant.remove(pair.getSecond());
                                resultQuant.add(0, pair.getSecond());
                            }
                        } else {
                            // A rule location without stock gets a placeholder quant holding only
                            // its location, so it can still be picked; its package is null, which
                            // clears the destination package when chosen.
                            StockQuantity stockPutawayMock = new StockQuantity();
                            stockPutawayMock.put("location_id", location);

                            resultQuant.add(0, stockPutawayMock);

                            String mockName = mView.getFormatString(R.string.qty_putaway_rule, location.getValue());
                            namesForLocation.add(0, mockName);
                        }
                    });

            // The choice sets the destination location and package; the dismiss callback does
            // nothing and leaves the earlier destination.
            mView.showChooseRecordDialog(namesForLocation, R.string.locations_product_placed, integer -> {
                mDestinationLocation = new StockLocation(resultQuant.get(integer).getLocation());
                if (resultQuant.get(integer).getPackage() != null)
                    mDestPackage = new StockQuantPackage(resultQuant.get(integer).getPackage());
                else
                    mDestPackage = null;

                mDestinationLocation = new StockLocation(resultQuant.get(integer).getLocation());
                updateScreenData();
            }, () -> {
            });
        }
    }

    /**
     * Returns true without acting until a picking type is known; unknown ids return false so the
     * caller can handle them.
     */
    public boolean onOptionsItemSelected(int id) {
        if (intTypeId == null) return true;
        switch (id) {
            case R.id.menu_unpack:
                Events.eventInternalTransfer("unpack");
                unpack();
                return true;
            case R.id.menu_moves_history:
                openProductHistory();
                return true;
            case R.id.menu_putaway:
                mView.event("putaway");
                searchAvailableFromQuants(true);
                return true;

            case R.id.menu_addition:
                mView.openAdditionField();
                return true;

            case R.id.settings:
                mView.event("setting");
                mView.transferToSettingsScreen();
                return true;

            // Toggles the numpad, then rebuilds the menu and logs an event for the new visibility.
            case R.id.menu_keyboard:
                mView.openHideKeyboard();
                mView.invalidateOptionsMenu();
                mView.event(Events.getKeyboardEvent(mView.getVisibilityNumpad()));
                return true;

            // The note is only stored here and is posted after the transfer validates.
            case R.id.menu_note:
                mView.showLogNoteDialog(note -> logNote = note);
                return true;

        }
        return false;
    }

    /**
     * Empty notes are not sent, and the server response is ignored.
     */
    private void addLogNote(ErpId pickingID, String logNote) {
        if (isEmpty(logNote)) {
            return;
        }

        ErpService.getInstance().getDataService().postMessage(pickingID, "stock.picking", logNote, new JsonResponseHandler<ErpGenericResponse<ErpId>>() {
            @Override
            public void onSuccess(ErpGenericResponse<ErpId> response) {
                //do nothing
            }
        });
    }


    /**
     * Unpacking needs both a scanned source package and its location; otherwise a toast asks for
     * the package.
     */
    private void unpack() {
        if (mSrcPackage != null && mSourceLocation != null) {
            mView.showConfirmDialog(R.string.unpack_label, mView.getFormatString(R.string.confirm_unpack_message), this::unpackAction);
        } else
            mView.showToast(R.string.scan_src_package_toast);

    }

    /**
     * On success the toast uses the package and location names before onCancel clears them and
     * resets the screen.
     */
    private void unpackAction() {
        mView.showLoading();
        mRepository.unpackAction(mSrcPackage.getId(),
                () -> {
                    mView.showToast(mView.getFormatString(R.string.package_was_unpacked,
                            mSrcPackage.getDisplayName(),
                            mSourceLocation.getDisplayName()));
                    onCancel();
                },
                () -> mView.hideLoading());
    }

    private void openProductHistory() {
        if (mProductData != null)
            mView.transferToMoveHistoryScreen(mProductData);
        else
            mView.showToast(R.string.toast_transfer_no_product);
    }

    /**
     * Limits the source package picker to the source location; with no source it returns an empty
     * domain.
     */
    public Object[] getSourcePackageDomain() {
        if (mSourceLocation != null)
            return new Object[]{OEDomain.eq("location_id", mSourceLocation.getId())};
        else
            return new Object[0];
    }

    /**
     * The two leading "|" join the three conditions with OR in prefix form: packages at the
     * destination, packages without a location, and the scanned source package, or id false when
     * there is none.
     */
    public Object[] getDestinationPackageDomain() {
        if (mDestinationLocation != null) {
            return new Object[]{
                    "|",
                    "|",
                    OEDomain.eq("location_id", mDestinationLocation.getId()),
                    OEDomain.eq("location_id", false),
                    mSrcPackage != null ?
                            OEDomain.eq("id", mSrcPackage.getId()) :
                            OEDomain.eq("id", false)};
        } else
            return new Object[0];

    }

    public boolean isWarehouseSelected() {
        return intTypeId != null;
    }

    /**
     * Back is intercepted when a product with a positive count has a source location or items are
     * already pending, so the user can save or discard them; true means the press was handled.
     */
    public boolean onBackPressed() {
        if ((mSourceLocation != null && (mProductData != null && getQTY() > 0))
                || stockMovesToTransfer.size() > 0) {
            askSaveTransfer();
            return true;
        }

        return false;
    }

    /**
     * Discard resets the screen and leaves. Save first finds a destination through the picking
     * type when none is set, then checks the count and creates the picking without validating it,
     * because createDoneQty is false.
     */
    private void askSaveTransfer() {
        Runnable oKCallback = () -> {
            onCancel();
            mView.onBack();
        };

        Runnable nOCallback = () -> {

            Runnable confirmMoveCallback = () -> {
                if (mProductData != null) {
                    if (checkIncorrectCount()) {
                        askConfirmIncorrectCount(PROCEED_MOVE, false);
                        return;
                    }
                }
                startToMove(false);
            };

            // Without a destination, getDefaultData fills destLocation first and runs the save
            // only if the type has a default destination.
            if (mDestinationLocation == null)
                getDefaultData(confirmMoveCallback);
            else
                confirmMoveCallback.run();
        };
        switch (mSettings.askSaveInternalTransfer()) {
            case SAVE:
                nOCallback.run();
                break;
            case CANCEL:
                oKCallback.run();
                break;
            case ASK:
            default:
                mView.showConfirmDialog(R.string.delete_of_all_scanned_items,
                        R.string.going_to_exit_transfer,
                        oKCallback, nOCallback);
                break;

        }
    }


    /**
     * Same filters as getDomain but without lot and company. An unset owner or package becomes a
     * false filter, so only quants without owner or package match.
     */
    private List<Object[]> getDomainForNewLot() {
        List<Object[]> domain = new ArrayList<>();
        if (mProductData != null)
            domain.add(OEDomain.eq("product_id", mProductData.getId()));

        if (mSourceLocation != null)
            domain.add(OEDomain.eq("location_id", mSourceLocation.getId()));

        if (mCustomer != null)
            domain.add(OEDomain.eq("owner_id", mCustomer.getId()));
        else
            domain.add(OEDomain.eq("owner_id", false));

        if (mSrcPackage != null)
            domain.add(OEDomain.eq("package_id", mSrcPackage.getId()));
        else
            domain.add(OEDomain.eq("package_id", false));
        domain.add(DefaultWarehouseConfig.getLocationTypeForSearchQuants());
        return domain;
    }

    /**
     * Quant filter for the current selection. Example: product 7 at location 12 with no owner,
     * package or lot gives product 7, location 12, owner false, package false, company in the
     * warehouse company or none, and the configured location type.
     */
    private List<Object[]> getDomain() {
        List<Object[]> domain = new ArrayList<>();
        if (mProductData != null)
            domain.add(OEDomain.eq("product_id", mProductData.getId()));

        if (mSourceLocation != null)
            domain.add(OEDomain.eq("location_id", mSourceLocation.getId()));

        if (mCustomer != null)
            domain.add(OEDomain.eq("owner_id", mCustomer.getId()));
        else
            domain.add(OEDomain.eq("owner_id", false));

        if (mSrcPackage != null)
            domain.add(OEDomain.eq("package_id", mSrcPackage.getId()));
        else
            domain.add(OEDomain.eq("package_id", false));

        if (mLot != null)
            domain.add(OEDomain.eq("lot_id", mLot.getId()));

        if (mWarehouse != null && mWarehouse.getCompanyId() != null)
            domain.add(OEDomain.in("company_id", asList(mWarehouse.getCompanyId().getKey(), false)));

        domain.add(DefaultWarehouseConfig.getLocationTypeForSearchQuants());

        return domain;
    }

    /**
     * Lot picker domain: the product, minus serial names already scanned, and, with
     * lot-per-location on, only lot ids found on the quants at the chosen location. Returns null
     * without a product.
     */
    public Object[] getDomainForLot() {
        if (mProductData != null) {
            List<Object[]> domain = new ArrayList<>();
            domain.add(OEDomain.eq("product_id", mProductData.getId()));

            for (StockProductionLot lot : mSNsList) {
                domain.add(OEDomain.neq("name", lot.getName()));
            }

            if (mSettings.isLotForLocation() && !isEmpty(quantsForOneLocation)) {
                List<ErpId> resultListLot = new ArrayList<>();
                for (StockQuantity quant : quantsForOneLocation) {
                    if (quant.getLot() != null) {
                        resultListLot.add(quant.getLot().getKey());
                    }
                }
                domain.add(OEDomain.in("id", resultListLot));
            }
            return domain.toArray();
        } else
            return null;
    }

    /**
     * Locations of the warehouse company or of no company; the domain is empty when the warehouse
     * has no company.
     */
    public Object[] getDomainForLocation() {
        List<Object[]> domain = new ArrayList<>();
        if (mWarehouse != null && mWarehouse.getCompanyId() != null)
            domain.add(OEDomain.in("company_id", asList(mWarehouse.getCompanyId().getKey(), false)));

        return domain.toArray();
    }

    /**
     * Distinct products inside the scanned source package; returns an empty array when the package
     * quants are unknown or have no products.
     */
    public Object[] getDomainForProduct() {
        if (!isEmpty(quantsForPackage)) {
            List<ErpId> allProductsIds = Stream.of(quantsForPackage)
                    .map(StockQuantity::getProduct)
                    .filter(p -> !isEmpty(p))
                    .map(ErpIdPair::getKey)
                    .distinct()
                    .toList();

            if (!isEmpty(allProductsIds))
                return new Object[]{OEDomain.in("id", allProductsIds)};
        }

        return new Object[0];
    }


    /**
     * Returns null when the lot-per-location setting is off.
     */
    public List<StockQuantity> getQuantsLot() {
        if (mSettings.isLotForLocation())
            return quantsForOneLocation;
        else
            return null;
    }

    /**
     * Only fills quantsForPackage for the product picker; the screen is not refreshed.
     */
    private void loadQuantsForPackage() {
        if (mSrcPackage != null && !isEmpty(mSrcPackage.getQuants())) {
            mView.showLoading();
            List<Object[]> domain = new ArrayList<>();
            domain.add(OEDomain.in("id", mSrcPackage.getQuants()));
            mRepository.loadQuants(domain, result -> quantsForPackage = result, mView::hideLoading);
        }
    }

    /**
     * Reloads quants for the current selection and recomputes the available and total quantities.
     */
    private void getAvailableQty() {
        mView.showLoading();
        mRepository.loadQuants(getDomain(), this::processAvailableQuants, mView::hideLoading);
    }

    /**
     * Reloads quants into resultQuant only, leaving the displayed quantities as they are.
     */
    private void updateQtyAvailableQty() {
        mView.showLoading();
        mRepository.loadQuants(getDomain(), this::applyAvailableQuants, mView::hideLoading);
    }

    private void applyAvailableQuants(List<StockQuantity> quants) {
        resultQuant = quants;
    }

    /**
     * These quants already match the whole selection, so available is summed over all of them. v11
     * and later add quantity minus reserved; earlier versions count only quants without a
     * reservation. Example on v11: 8 with 2 reserved and 4 with none give 10 available and a total
     * of 12.
     */
    private void processAvailableQuants(List<StockQuantity> quants) {

        resultQuant = new ArrayList<>();

        DoubleStream availableLotsQuants;

        if (!isEmpty(quants)) {
            allAvailableQuants = 0;

            if (isV11andHigher()) {
                availableLotsQuants = Stream.of(quants)
                        .mapToDouble(i -> i.getQuantity() - i.getReservedQuantity());
            } else {
                availableLotsQuants = Stream.of(quants)
                        .filter(i -> i.getReservationId() == null)
                        .mapToDouble(item -> item.getQuantity());
            }

            // Keeps the quants for the lot picker while no lot is chosen.
            if (mSettings.isLotForLocation() && mLot == null)
                quantsForOneLocation = quants;

            resultQuant.addAll(quants);
            allAvailableQuants = calculateAllQtyForLocation(quants);

            float availableLotsQty = (float) availableLotsQuants.sum();

            if (mProductData != null)
                mProductData.setAvailableQty(availableLotsQty);

        } else {
            // No quants: available and total both become 0.
            if (mProductData != null)
                mProductData.setAvailableQty(0);

            allAvailableQuants = 0;
        }
        setQTYData();
        updateScreenData();
    }

    /**
     * Refreshes every button from state. Later calls override earlier ones: a source location
     * disables the source button, a product enables it again, and refreshEnable near the end sets
     * the final enablement, so these steps must stay in this order.
     */
    public void updateScreenData() {
        if (mSourceLocation != null) {
            mView.hideSnackbar();
            mView.setEnabledCancelBtn(true);
            mView.setTitleSrcLocationBtn(mSourceLocation.getDisplayName());
            mView.setEnabledSrcPackageBtn(true);

//            мы считаем что локация уже была выбрана и она доступна для следующих действий
            mView.setEnabledSrcLocationBtn(false);
        } else {
            mView.setEnabledProductBtn(true);
            mView.setEnabledOwnerBtn(false);
            mView.setEnabledDestLocationBtn(false);
            mView.setEnabledDestPackageBtn(false);
            mView.setEnabledSrcPackageBtn(true);
            mView.resetSrcLocationBtn();
        }

        if (mSrcPackage != null) {
            mView.setEnabledSrcPackageBtn(false);
            mView.setForceVisibilitySrcPackageBtn(true);
        } else
            mView.resetSrcPackageBtn();

        if (mProductData != null) {
            mView.hideSnackbar();
            mView.setTitleProductBtn(mProductData.getDisplayName());
            mView.setEnabledCancelBtn(true);
            mView.setEnabledDestLocationBtn(true);
            mView.setEnabledSrcLocationBtn(true);
        } else
            mView.resetProductBtn();

        if (mAdditionField != null) {
            mView.setEnabledCancelBtn(true);
        } else {
            mView.resetAnalyticAccountBtn();
        }

        // The lot button shows when existing lots are used for a tracked product, or when the
        // product is tracked by lot or serial and lots may be created.
        if (!isProductTracking() && !((trackingBy("lot") || trackingBy("serial")) && createLots)) {
            mView.setVisibilityLotBtn(false);
            mView.setEnabledLotBtn(false);
        } else {
            // With nothing chosen yet, the button prompts for a serial or a lot depending on
            // tracking.
            if ((mLot == null && mSNsList.isEmpty())) {
                if (trackingBy("serial"))
                    mView.resetLotBtn(R.string.scan_serial_of_the_product);
                else
                    mView.resetLotBtn(R.string.scan_lot_of_the_product);
            }
            mView.setVisibilityLotBtn(true);
            mView.setEnabledLotBtn(true);
        }
        mView.setLotSettings(createLots, useExistingLots);

        if (!mSNsList.isEmpty()) {
            String title = "";

            // Each serial is put in front of the title, so serials A, B and C show as C, B, A on
            // separate lines, newest first.
            for (StockProductionLot lot : mSNsList) {
                if (!title.isEmpty())
                    title = "\n" + title;

                title = lot.getDisplayName() + title;
            }

            mView.setTitleLotBtn(title);
        }

        if (mLot != null) {
            String title = mLot.getDisplayName();
            // Only lot tracking shows the life expiration date; v14 uses the best-before wording
            // and other versions the end-of-life wording.
            if (trackingBy("lot")) {
                Date lifeExpirationDate = mLot.getDateValue(StockProductionLot.getLifeExpirationDateField());
                if (lifeExpirationDate != null) {
                    final int textResId = ErpService.getInstance().isV14() ? R.string.best_before_format : R.string.end_of_life_format;
                    title += "\n" + mView.getFormatString(textResId, formatDate(lifeExpirationDate, true));
                }
            }
            mView.setTitleLotBtn(title);
        }

        if (mDestinationLocation != null) {
            mView.setTitleDestLocationBtn(mDestinationLocation.getDisplayName());
            mView.setEnabledDestLocationBtn(true);
        } else
            mView.resetDestLocationBtn();

        if (mSrcPackage != null) {
            mView.setTitleSrcPackageBtn(mSrcPackage.getDisplayName());
        } else
            mView.resetSrcPackageBtn();

        if (mDestPackage != null) {
            mView.setTitleDestPackageBtn(mDestPackage.getDisplayName());
        } else
            mView.resetDestPackageBtn();

        if (mCustomer != null) {
            mView.setTitleCustomerBtn(mCustomer.getDisplayName());
            mView.setForceVisibilityCustomerBtn(true);
        } else
            mView.resetCustomerBtn();

        updateNextItemButton();
        updateMoveButton();
        refreshEnable();
        // setQTYData also refreshes the move button, so it must follow the state updates above.
        setQTYData();

        mView.invalidateOptionsMenu();
    }

    /**
     * Final enablement pass. The source location button is enabled while no source is set, or
     * while neither a product nor a source package is set, since && binds before ||.
     */
    private void refreshEnable() {
        mView.setEnabledSrcLocationBtn(mSourceLocation == null || mProductData == null && mSrcPackage == null);
        mView.setEnabledSrcPackageBtn(true);
        if (mSrcPackage == null)
            mView.setVisibilitySrcPackageBtn(true);

        if (mDestinationLocation != null) {
            mView.setEnabledSrcPackageBtn(true);
        }

        mView.setEnabledOwnerBtn(mProductData != null);
        mView.setEnabledDestPackageBtn(mProductData != null && mDestinationLocation != null);

        // The destination needs a source and something to move, either a product or a source
        // package.
        mView.setEnabledDestLocationBtn(mSourceLocation != null && (mSrcPackage != null || mProductData != null));

        // In package-move mode the whole package moves, so product entry and the destination
        // package are disabled, the numpad is hidden with its prior visibility kept, and the count
        // is fixed at 1.
        if (isPackageMoveMode()) {
            mView.setEnabledProductBtn(false);
            mView.setEnabledDestPackageBtn(false);

            keyboardWasHidden = mView.getVisibilityNumpad();
            mView.openHideKeyboard(false);
            mView.setVisibleProductBtn(false);
            mView.setItemsCount(1);

        } else {
            if (mDestPackage != null)
                mView.setForceVisibilityDestPackageBtn(true);
            else
                mView.setVisibilityDestPackageBtn(true);
        }
    }

    /**
     * True when source and destination are set, a source package is scanned and there is no
     * product, so the whole package moves.
     */
    private boolean isPackageMoveMode() {
        return mSourceLocation != null && mDestinationLocation != null && mProductData == null && mSrcPackage != null;
    }

    /**
     * Confirm needs a source (location or package), something to move, a destination, a positive
     * count or a package, and a count within availability unless moving more is allowed.
     */
    private void updateMoveButton() {
        boolean visibility = (mSourceLocation != null || mSrcPackage != null)
                && (mProductData != null || mSrcPackage != null)
                && (mDestinationLocation != null)
                && (getQTY() > 0 || (mSrcPackage != null && mDestinationLocation != null))
                && ((mSettings.isAllowMoveMore() || !checkIncorrectCount()));

        // When existing lots are used, serial products also need at least one serial or a lot, and
        // lot products need a lot.
        if (isProductTracking()) {
            if (trackingBy("serial")) {
                visibility &= !isEmpty(mSNsList) || mLot != null;
            } else if (trackingBy("lot")) {
                visibility &= mLot != null;
            }
        }

        mView.setConfirmEnabled(visibility);
    }

    /**
     * Next item needs a product at a source with a positive count within availability, unless
     * moving more is allowed; a package alone cannot be added this way.
     */
    private void updateNextItemButton() {
        if (mSourceLocation != null
                && mProductData != null
                && getQTY() > 0
                && (mSettings.isAllowMoveMore() || !checkIncorrectCount())) {
            mView.setEnabledNextItemBtn(true);
        } else
            mView.setEnabledNextItemBtn(false);

    }

    /**
     * Counts under 1 read as 0 unless the numpad allows decimals: 0.5 gives 0 for a whole-unit
     * product and stays 0.5 otherwise.
     */
    private float getQTY() {
        float qty = mView.getItemsCount();
        if (qty < 1 && !mView.isDecimalNumPadEnabled())
            qty = 0;
        return qty;
    }

    /**
     * On v14 the product flag decides; on other versions any lot-tracked product uses lot
     * expiration dates.
     */
    public boolean isUseLotExpirationDate() {
        return ErpService.getInstance().isV14() ?
                mProductData != null && mProductData.getBooleanValue("use_expiration_date")
                : trackingBy("lot");
    }

    private boolean trackingBy(String type) {
        return mProductData != null && mProductData.getTracking() != null
                && mProductData.getTracking().equals(type);
    }

    /**
     * Tracking only counts as enforced when the picking type uses existing lots.
     */
    public boolean isProductTracking() {
        return useExistingLots && (trackingBy("serial") || trackingBy("lot"));
    }

    public boolean isSourcePackage() {
        return mSrcPackage != null && mSourceLocation != null;
    }

    /**
     * The owner check runs first, then the count check; accepting a count above availability still
     * adds the item.
     */
    public void onClickNextItemButton() {
        Runnable nextItemCallback = () -> {
            if (checkIncorrectCount()) {
                askConfirmIncorrectCount(PROCEED_ADD_PRODUCT, false);
            } else {
                mView.event("next_item");
                addProductToMove(true);
            }
        };

        if (!checkEmptyOwner()) {
            askConfirmEmptyOwner(nextItemCallback);
        } else
            nextItemCallback.run();


    }

    /**
     * The confirmation resumes the chosen action. For PROCEED_MOVE it sets isForceAvailability and
     * passes withOrigin on as createDoneQty, so true validates the picking and false only saves
     * it.
     */
    private void askConfirmIncorrectCount(int operationType, boolean withOrigin) {
        String locationName = mSourceLocation != null ? mSourceLocation.getName() : "";
        mView.showConfirmDialog(R.string.transfer_more_qty_than_available, mView.getFormatString(R.string.transfer_more_qty_than_available_mess, locationName),
                () -> {
                    switch (operationType) {
                        case PROCEED_ADD_PRODUCT:
                            addProductToMove(true);
                            break;
                        case PROCEED_MOVE:
                            isForceAvailability = true;
                            startToMove(withOrigin);
                            break;
                    }
                });
    }

    private void confirmMoveWithOrigin(boolean createDoneQty, String origin) {
        confirmMove(createDoneQty, origin);
    }

    private void startToMove(boolean createDoneQty) {
        confirmMove(createDoneQty);
    }

    private void confirmMove(boolean createDoneQty) {
        confirmMove(createDoneQty, null);
    }

    /**
     * Adds the current item to the pending lists, then creates one picking from all pending moves
     * and packages. With createDoneQty true the picking is confirmed and validated; with false it
     * is only saved as a draft.
     */
    private void confirmMove(boolean createDoneQty, String origin) {
        if (intTypeId == null) {
            mView.showWrongToast(mView.getString(R.string.internal_type_not_found));
            return;
        }

        List<Object> moves = new ArrayList<>();

        if (mProductData != null || mSrcPackage != null) {
            addProductToMove(false);
        }

        // Each pending move gets the picking type, its locations chosen by server version and the
        // warehouse company before it is wrapped as a line.
        for (StockMove original : stockMovesToTransfer) {
            StockMove move = new StockMove(original);

            // On v11 and later the source comes from the loaded default, else from the location
            // remembered from the last added item. The destination comes from the default, then
            // the type default, then the scanned destination.
            if (isV11andHigher()) {
                move.put("location_id", defSrcLocation != 0 ? defSrcLocation : mPickingSourceLocation);
            } else {
                move.put("location_id", mSourceLocation != null ?
                        mSourceLocation.getId() : defSrcLocation);
            }

            move.put("picking_type_id", intTypeId.getKey());

            if (isV11andHigher()) {
                if (defDestLocation != 0)
                    move.put("location_dest_id", defDestLocation);
                else if (this.destLocation != null)
                    move.put("location_dest_id", this.destLocation.getKey());
                else
                    move.put("location_dest_id", mDestinationLocation.getId());
            } else {
                // Before v11 the scanned locations take priority over the defaults at both ends.
                if (mDestinationLocation != null)
                    move.put("location_dest_id", mDestinationLocation.getId());
                else if (this.destLocation != null)
                    move.put("location_dest_id", this.destLocation.getKey());

                if (mSourceLocation != null)
                    move.put("location_id", mSourceLocation.getId());
            }


            if (mWarehouse != null && mWarehouse.getCompanyId() != null)
                move.put("company_id", mWarehouse.getCompanyId().getKey());

            // The (0, false, values) triple is a create command, so each move becomes a new line
            // of the picking.
            moves.add(asList(0, false, move));
        }

        // When nothing is pending, no picking is created and no message is shown.
        if (moves.size() > 0 || packagesToTransfer.size() > 0) {
            ErpRecord newPick = new ErpRecord();
            if (moves.size() > 0)
                newPick.put(StockPicking.getMoveIdsField(), moves);

            if (packagesToTransfer.size() > 0)
                newPick.put(StockPicking.getFieldsPackageIds(), packagesToTransfer);
            newPick.put("picking_type_id", intTypeId.getKey());

            if (!isEmpty(origin)) {
                newPick.put("origin", origin);
            }

            if (isV11andHigher()) {
                if(mSourceLocation != null) {
                    newPick.put("location_id", mSourceLocation.getId());
                } else if(defSrcLocation != 0) {
                    newPick.put("location_id", defSrcLocation);
                }

                if(defDestLocation != 0) {
                    newPick.put("location_dest_id", defDestLocation);
                } else {
                    newPick.put("location_dest_id", mPickingDestinationLocation);
                }
            } else {
                if (mDestinationLocation != null)
                    newPick.put("location_dest_id", mDestinationLocation.getId());
                else if (this.destLocation != null)
                    newPick.put("location_dest_id", this.destLocation.getKey());

                // The path before v11 needs a source location for the picking header. Once next item
                // has cleared it, the default source is used, as for the moves.
                newPick.put("location_id", mSourceLocation != null ? mSourceLocation.getId() : defSrcLocation);
            }


            if (mWarehouse != null && mWarehouse.getCompanyId() != null)
                newPick.put("company_id", mWarehouse.getCompanyId().getKey());

            mView.showLoading();
            // On v14 and later the picking is flagged as an immediate transfer.
            if (ErpService.getInstance().isV14AndHigher())
                newPick.put("immediate_transfer", true);

            // After creation, validation goes through confirmTransfer, while saving only loads the
            // picking to attach move lines.
            mRepository.createPicking(newPick, id -> {
                        if (createDoneQty)
                            confirmTransfer(id, createDoneQty);
                        else
                            loadStockPicking(id, createDoneQty);
                    }
                    , () -> {
                        mView.showWrongToast(mView.getString(R.string.msg_error));
                        mView.hideLoading();
                    });
        }
    }

    private boolean isV11andHigher() {
        return ErpService.getInstance().isV11AndHigher();
    }

    /**
     * After confirming, v11 and later load the picking directly, or recompute pack operations
     * first when whole packages are included. Before v11, products go through assignPackOperations
     * and packages go straight to validation.
     */
    private void confirmTransfer(ErpId id, boolean isDone) {
        mRepository.confirmTransfer(id, () -> {
                    if (isV11andHigher()) {
                        if (packagesToTransfer.isEmpty()) {
                            loadStockPicking(id, isDone);
                        } else {
                            checkAvailability(id, isDone);
                        }
                    } else {
                        if (packagesToTransfer.isEmpty()) {
                            assignPackOperations(id, isDone);
                        } else {
                            validateTransfer(id);
                        }
                    }
                },
                () -> {
                    mView.hideLoading();
                    mView.showWrongToast(mView.getString(R.string.transfer_confirmation_error));
                });
    }

    /**
     * v11 and later validate at once. Earlier versions assign pack operations, force availability
     * once when the user accepted an excess count, and then load the picking.
     */
    private void assignPackOperations(ErpId id, boolean isDone) {
        if (isV11andHigher()) {
            validateTransfer(id);
        } else {
            mRepository.assignPackOperation(id, () -> {
                if (isForceAvailability) {
                    isForceAvailability = false;
                    forceAvailability(id, () -> {
                        loadStockPicking(id, isDone);
                    });
                } else {
                    loadStockPicking(id, isDone);
                }
            }, mView::hideLoading);
        }
    }

    private void forceAvailability(ErpId id, Runnable success) {
        mRepository.forceAvailability(id, success, mView::hideLoading);
    }

    private void checkAvailability(ErpId id, boolean isDone) {
        mRepository.recomputePackOperations(id, () -> loadStockPicking(id, isDone), mView::hideLoading);
    }

    /**
     * Loads the picking's pack operations; with none, an error toast shows and the screen resets.
     */
    private void loadPackOperations(List<ErpId> packOperationsIds, ErpId id, boolean isDone) {
        mRepository.loadPackOperations(packOperationsIds, packOperations -> {

            if (!isEmpty(packOperations)) {
                updatepackOperation(packOperations, id, isDone);
            } else {
                mView.showToast(R.string.no_operations_error_message);
                onCancel();
            }
        }, mView::hideLoading);
    }

    /**
     * v11 and later continue with the picking's move lines. On earlier versions a save ends here
     * with a saved message and a reset, v8 validates the picking in one call, and other versions
     * edit the pack operations first.
     */
    private void loadStockPicking(ErpId id, boolean isDone) {
        mRepository.loadStockPicking(id, stockPicking -> {
            if (isV11andHigher()) {
                loadStockMove(stockPicking, id, isDone);
            } else {
                if(!isDone) {
                    onCancel();
                    mView.showToastPositive(R.string.transfer_saved);
                    mView.askForReviewGP();
                } else if (ErpService.getInstance().isV8()) {
                    transferPickingOdoo8(stockPicking);
                } else
                    loadPackOperations(stockPicking.getPackOperations(), id, isDone);
            }
        }, mView::hideLoading);
    }

    private void transferPickingOdoo8(StockPicking picking) {
        mView.event("confirm");

        mRepository.validateTransferOdoo8(picking, () -> {
            showTransferCompleteMessage();
            onCancel();
        }, this::onCancel);
    }

    /**
     * Loads the picking's moves; an empty result shows an error and stops the chain.
     */
    private void loadStockMove(StockPicking stockPicking, ErpId stockID, boolean isDone) {
        mRepository.loadStockMove(stockPicking.getMoveLinesIds(), stockMove -> {
            if (!stockMove.isEmpty()) {

                updateStockMoveLine(stockPicking, stockMove, stockID, isDone);
            } else {
                mView.hideLoading();
                mView.showWrongToast(mView.getString(R.string.toast_error));
            }
        }, mView::hideLoading);
    }

    /**
     * Attaches each pending pack operation of a move's product as a new move line of that move,
     * marks all package levels done, and writes both in one picking update. Validation then
     * continues through assignPackOperations, while a save ends with a message and closes the
     * screen.
     */
    private void updateStockMoveLine(StockPicking stockPicking, List<StockMove> stockMovesList, ErpId id, boolean isDone) {
        List<OE2ManyUpdateOperation> updateLines = new ArrayList<>();
        for (StockMove move : stockMovesList) {
            List<OE2ManyCreateOperation> OE2ManyCreate = new ArrayList<>();
            for (PackOperation pack : packOperationsToTransfer) {
                if (move.getProduct().getKey().equals(pack.get("product_id"))) {
                    // When only saving on versions before v14, done quantities are zeroed so
                    // nothing is marked done.
                    if(!isDone && !ErpService.getInstance().isV14AndHigher()) {
                        pack.put("qty_done", 0);
                    }

                    // Destination priority: scanned destination, then the picking-type default,
                    // then the loaded default.
                    Object destinationId;
                    if (mDestinationLocation != null)
                        destinationId = mDestinationLocation.getId();
                    else if (destLocation != null)
                        destinationId = destLocation.getKey();
                    else
                        destinationId = defDestLocation;

                    pack.put("location_dest_id", destinationId);

                    pack.put("picking_id", id);
                    OE2ManyCreateOperation update2ManyData = new OE2ManyCreateOperation(pack);
                    OE2ManyCreate.add(update2ManyData);
                }
            }

            OE2ManyUpdateOperation update = new OE2ManyUpdateOperation(move.getId(), new ErpRecord("move_line_ids", OE2ManyCreate));
            updateLines.add(update);
        }

        List<OE2ManyUpdateOperation> updatePackages = new ArrayList<>();
        if (!isEmpty(stockPicking.getPackageLevelIds())) {
            for (ErpId idPackage : stockPicking.getPackageLevelIds()) {
                OE2ManyUpdateOperation packUpdate = new OE2ManyUpdateOperation(idPackage, new ErpRecord("is_done", true));
                updatePackages.add(packUpdate);
            }
        }

        ErpRecord values = new ErpRecord();
        if (!updateLines.isEmpty())
            values.put(StockPicking.getMoveIdsField(), updateLines);

        if (!updatePackages.isEmpty())
            values.put(StockPicking.getFieldsPackageIds(), updatePackages);

        mRepository.updateStockPicking(stockPicking.getId(), values, () -> {
            if (isDone) {
                assignPackOperations(id, isDone);
            } else {
                mView.hideLoading();
                mView.showToastPositive(R.string.transfer_saved);
                mProductData = null;
                mSourceLocation = null;
                stockMovesToTransfer.clear();
                mView.onBack();
            }
        }, mView::hideLoading);
    }

    /**
     * Resets the scanned state and the pending lists. Source and destination are kept when the
     * hold settings say so, and a numpad that was visible before package-move mode hid it is
     * opened again.
     */
    public void onCancel() {
        if (keyboardWasHidden) {
            mView.openHideKeyboard();
            keyboardWasHidden = false;
        }

        mView.resetProductBtn();
        if (!mSettings.isHoldSrcLocation()) {
            mView.resetSrcLocationBtn();
            mSourceLocation = null;
        }
        logNote = null;
        mSrcPackage = null;
        quantsForPackage = new ArrayList<>();
        mView.resetSrcPackageBtn();

        mDestPackage = null;
        mView.resetDestPackageBtn();
        mView.resetAnalyticAccountBtn();

        stockMovesToTransfer.clear();

        mProductData = null;
        mView.setVisibleProductBtn(true);
        if (!mSettings.isHoldDestLocation()) {
            mDestinationLocation = null;
            mView.resetDestLocationBtn();
            mView.setVisibilityDestPackageBtn(true);
            mView.resetDestPackageBtn();
        }
        mLot = null;
        mView.resetLotBtn(R.string.scan_lot_of_the_product);
        mView.setVisibilityLotBtn(false);
        mCustomer = null;
        mAdditionField = null;
        mView.resetCustomerBtn();
        // With resultQuant null, checkEmptyOwner skips its owner scan until quants load again.
        resultQuant = null;
        mView.setItemsCount(0);
        mView.setDecimalNumPadEnabled(false);
        mView.resetAvailableQuantity(R.string.label_available);
        mView.setConfirmEnabled(false);
        mView.setEnabledNextItemBtn(false);
        mView.setEnabledCancelBtn(false);
        if (mWarehouse != null)
            mView.setSubTitle(mWarehouse.getName());

        mView.setProductIcon(null);

        packOperationsToTransfer.clear();
        packagesToTransfer.clear();
        allAvailableQuants = 0;
        quantsForOneLocation = null;
        refreshEnable();
        mView.hideLoading();

        mSNsList.clear();
    }

    public void onClickLotButton() {
        mView.showChooseSerialDialog(mSNsList);
    }

    /**
     * The owner check runs first, then the count check; both paths end in startToMove(true), which
     * validates the picking.
     */
    public void onClickMoveButton() {
        Runnable moveCallback = () -> {
            if (checkIncorrectCount()) {
                askConfirmIncorrectCount(PROCEED_MOVE, true);
            } else {
                startToMove(true);
            }
        };
        if (!checkEmptyOwner()) {
            askConfirmEmptyOwner(moveCallback);
        } else
            moveCallback.run();
    }

    /**
     * Asks before moving from a location where some quants have an owner but none was chosen.
     */
    private void askConfirmEmptyOwner(Runnable moveCallback) {
        String locationName = mSourceLocation != null ? mSourceLocation.getName() : "";
        mView.showConfirmDialog(R.string.product_owner,
                mView.getFormatString(R.string.move_items_without_product_owner_message, locationName),
                moveCallback);
    }

    /**
     * Builds the pack operation for the current product with the scanned locations, owner,
     * packages and quantity. When a lot is set, the on-screen count is stored on it for the lot
     * line that addLotSerial builds.
     */
    private PackOperation getCurrentPackOperation(float qty) {

        PackOperation pack = new PackOperation(new ErpRecord());
        pack.put("product_id", mProductData.getId());
        if (mSourceLocation != null)
            pack.put("location_id", mSourceLocation.getId());
        if (mDestinationLocation != null)
            pack.put("location_dest_id", mDestinationLocation.getId());
        pack.put("qty_done", qty);
        pack.put("product_uom_id", ValueHelper.getToOneKey(mProductData.get("uom_id")));
        pack.setProductName(mProductData.getDisplayName());

        if (mCustomer != null)
            pack.put("owner_id", mCustomer.getId());

        if (mSrcPackage != null)
            pack.put("package_id", mSrcPackage.getId());

        if (mDestPackage != null)
            pack.put("result_package_id", mDestPackage.getId());

        if (mLot != null) {
            pack.put("lot_id", mLot.getId());
            mLot.setQuantity(getQTY());
        }

        return pack;
    }

    /**
     * Moves the current item into the pending lists and clears it. andMore is true for next item,
     * which also clears the source unless it is held; confirmMove passes false so the locations
     * stay for the picking.
     */
    private void addProductToMove(boolean andMore) {
        // With only a source package, the whole package is queued, which needs destination and
        // source locations. Before v11 the line also carries the source and a done quantity of 1,
        // and on v13 it carries the session company.
        if (mProductData == null) {
            if (mSrcPackage == null)
                return;

            ErpRecord data = new ErpRecord();

            if (ErpService.getInstance().isV11AndHigher()) {
                data.put("location_dest_id", mDestinationLocation.getId());
                data.put("package_id", mSrcPackage.getId());

                if(ErpService.getInstance().isV13()) {
                    data.put("company_id", ErpService.getInstance().getSession().getCompanyId());
                }
            } else {
                data.put("location_dest_id", mDestinationLocation.getId());
                data.put("package_id", mSrcPackage.getId());
                data.put("location_id", mSourceLocation.getId());
                data.put("qty_done", 1);
            }

            packagesToTransfer.add(new OE2ManyCreateOperation(data));

            mSrcPackage = null;
            mDestPackage = null;

            mProductData = null;
            mCustomer = null;

            mPickingSourceLocation = mSourceLocation.getId();
            if(mDestinationLocation != null)
                mPickingDestinationLocation = mDestinationLocation.getId();

            if (andMore && !mSettings.isHoldSrcLocation())
                mSourceLocation = null;

            mView.resetAvailableQuantity(R.string.label_available);
            mView.setItemsCount(0);

            // update screen
            updateScreenData();

            return;
        }

        float qty;

        // Serials give one pack operation of quantity 1 each, and the move quantity is their
        // count: three serials give three operations and a move of 3.
        if (!isEmpty(mSNsList)) {
            qty = 0;
            for (StockProductionLot lot : mSNsList) {
                final PackOperation packOperation = getCurrentPackOperation(1);
                packOperation.put("lot_id", lot.getId());
                qty += packOperation.getDoneQTY();
                packOperationsToTransfer.add(packOperation);
            }
        } else {
            qty = getQTY();
            packOperationsToTransfer.add(getCurrentPackOperation(qty));
        }

        stockMovesToTransfer.add(getCurrentStockMove(qty));

        mSrcPackage = null;
        mDestPackage = null;

        // On v9 and v10 the lot is kept, so addLotSerial can still read it when the server pack
        // operations are updated.
        if (!ErpService.getInstance().isV9And10())
            mLot = null;

        mProductData = null;
        mCustomer = null;

        // Remembered for confirmMove on v11 and later, because the scanned source may be cleared
        // next.
        if (mSourceLocation != null)
            mPickingSourceLocation = mSourceLocation.getId();
        if(mDestinationLocation != null)
            mPickingDestinationLocation = mDestinationLocation.getId();

        if (andMore && !mSettings.isHoldSrcLocation())
            mSourceLocation = null;

        mView.resetAvailableQuantity(R.string.label_available);
        mView.setItemsCount(0);

        // update screen
        updateScreenData();
    }

    /**
     * Keeps only the serials whose display name matches a picked name, in their existing order,
     * and sets the count to how many remain.
     */
    public void pickedMultiple(List<ErpIdPair> names) {
        List<StockProductionLot> duplicatedList = new ArrayList<>();
        for (int i = 0; i < mSNsList.size(); i++) {
            for (ErpIdPair name : names) {
                if (name.getValue().equals(mSNsList.get(i).getDisplayName())) {
                    duplicatedList.add(mSNsList.get(i));
                }
            }
        }
        mSNsList = duplicatedList;
        mView.setItemsCount(duplicatedList.size());
        updateScreenData();
    }

    /**
     * Builds the pending move for the current product with the given quantity, its unit of
     * measure, and its display name as the move name.
     */
    private StockMove getCurrentStockMove(float qty) {
        StockMove move = new StockMove(new ErpRecord());
        move.put("product_id", mProductData.getId());
        if (mSourceLocation != null)
            move.put("location_id", mSourceLocation.getId());
        move.put("product_uom_qty", qty);
        move.put("product_uom", mProductData.getUnitOfMeasure().getKey());
        move.put("name", mProductData.getDisplayName());

        return move;
    }

    /**
     * True when the count needs confirmation. With a product, that means a count of 0 or below, or
     * above available: with available 5, a count of 6 is flagged but 5 is not. Without a product,
     * it is true unless a source package and a destination are set.
     */
    private boolean checkIncorrectCount() {
        return mProductData != null
                ? !(getQTY() > 0) || !(getQTY() <= mProductData.getAvailableQty())
                : (mSrcPackage == null || mDestinationLocation == null);
    }

    /**
     * False means the user should confirm moving without an owner: no owner is chosen, a source
     * location is set, and some loaded quant there has an owner. A package-only move always
     * passes.
     */
    private boolean checkEmptyOwner() {
        if (mSrcPackage != null && mDestinationLocation != null && mProductData == null) {
            return true;
        }

        if (mCustomer == null && mSourceLocation != null && resultQuant != null) {
            for (StockQuantity quant : resultQuant) {
                if (eq(quant.getLocation(), mSourceLocation) && quant.getOwner() != null) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Colours the available figure: yellow for 0 < count < available, green when equal, red
     * otherwise. With available 10, counts of 4, 10 and 12 give yellow, green and red; a count of
     * 0 is red unless available is also 0.
     */
    public void setQTYData() {

        if (mProductData != null && mSourceLocation != null) {
            float qty = getQTY();
            float available = mProductData.getAvailableQty();

            int color = qty > 0 && qty < available
                    ? R.color.yellow
                    : qty == available
                    ? R.color.green
                    : R.color.red;

            // The colour int is read as ARGB, and dropping the first two hex digits removes alpha,
            // so 0xFF00FF00 becomes 00ff00 for the format string.
            color = mView.getColor(color);

            String availableText;

            // The total after the available figure appears only when allAvailableQuants is not 0.
            if (allAvailableQuants != 0) {
                availableText = mView.getFormatString(R.string.format_qty_short_with_all,
                        Integer.toHexString(color).substring(2),
                        floatToString(available),
                        floatToString(allAvailableQuants)
                );
            } else
                availableText = mView.getFormatString(R.string.format_qty_short,
                        Integer.toHexString(color).substring(2),
                        floatToString(available));

            mView.setAvailableQuantity(availableText);

            updateButton(qty);
        } else if (isPackageMoveMode()) {
            mView.resetAvailableQuantity(R.string.label_package);
        } else
            mView.resetAvailableQuantity(R.string.label_available);

        updateMoveButton();
    }

    /**
     * updateMoveButton runs last, so its wider rule sets the final confirm state.
     */
    private void updateButton(float qty) {

        if (qty > 0 && mDestinationLocation != null &&
                (mSettings.isAllowMoveMore() || !checkIncorrectCount())) {
            mView.setConfirmEnabled(true);
        } else
            mView.setConfirmEnabled(false);

        updateNextItemButton();
        updateMoveButton();
    }

    /**
     * Pre-v11 path: for each pack operation on the server, copies from pending operations of the
     * same product any differing source or destination and any set package. It then adds lot lines
     * and the done quantity and writes everything in one update. Later scanned entries of the same
     * product overwrite earlier ones.
     */
    private void updatepackOperation(List<PackOperation> packOperations, final ErpId idStock, final boolean isDone) {
        List<OE2ManyUpdateOperation> updatePackOperation;
        updatePackOperation = new ArrayList<>();
        for (PackOperation myPhysicalPack : packOperations) {
            ErpRecord updateValues = new ErpRecord();

            if (packOperationsToTransfer != null) {
                for (PackOperation scannedPack : packOperationsToTransfer) {

                    if (!eq(scannedPack.getErpIdValue("product_id"), myPhysicalPack.getProduct().getKey())) continue;

                    if (ValueHelper.neq(scannedPack.getErpIdValue("location_id"), myPhysicalPack.getLocation().getKey()))
                        updateValues.put("location_id", scannedPack.get("location_id"));

                    if (ValueHelper.neq(scannedPack.getErpIdValue("location_dest_id"), myPhysicalPack.getDestination().getKey()))
                        updateValues.put("location_dest_id", scannedPack.getErpIdValue("location_dest_id"));

                    ErpId packageId = scannedPack.getErpIdValue("package_id");
                    ErpId resultPackageId = scannedPack.getErpIdValue("result_package_id");

                    if(packageId != null) updateValues.put("package_id", packageId);
                    if(resultPackageId != null) updateValues.put("result_package_id", resultPackageId);
                }
            }

            addLotSerial(updateValues, myPhysicalPack);
            OE2ManyUpdateOperation update = new OE2ManyUpdateOperation(myPhysicalPack.getId(), updateValues);
            updatePackOperation.add(update);
        }

        ErpRecord updateData =
                new ErpRecord("pack_operation_ids", updatePackOperation);

        // Validation continues to validateTransfer; a save shows a message, clears product, source
        // and moves, and leaves the screen.
        mRepository.updateStockPicking(idStock, updateData, () -> {
            if (isDone) {
                validateTransfer(idStock);
            } else {
                mView.showToastPositive(R.string.transfer_saved);
                mProductData = null;
                mSourceLocation = null;
                stockMovesToTransfer.clear();
                mView.onBack();
            }
        }, mView::hideLoading);
    }

    /**
     * Success posts the note, shows the completion message and a review prompt, then resets. The
     * second callback only resets; the third cancels the picking on v14 before resetting.
     */
    private void validateTransfer(final ErpId pickingId) {
        mRepository.validateTransfer(pickingId, intTypeId.getKey(), () -> {
                    addLogNote(pickingId, logNote);
                    showTransferCompleteMessage();
                    mView.askForReviewGP();
                    onCancel();
                },
                this::onCancel, () -> {
                    if (ErpService.getInstance().isV14()) {
                        mView.showLoading();
                        mRepository.cancelPicking(pickingId, this::onCancel, this::onCancel);
                    }
                });
    }

    /**
     * A picking not in the done state is cancelled; every outcome resets the screen.
     */
    private void deleteTransfer(ErpId id) {
        mRepository.loadStockPicking(id, stockPicking -> {
            if (!StockPickingState.DONE.equals(stockPicking.getState()))
                mRepository.cancelPicking(id, this::onCancel, this::onCancel);
            else onCancel();
        }, this::onCancel);
    }

    /**
     * Picks the wording from what was moved: several products name the destination, one product
     * names product, source and destination, and packages name the locations. It runs before
     * onCancel clears these lists and locations.
     */
    private void showTransferCompleteMessage() {
        String message = mView.getFormatString(R.string.transfer_complete);

        if (packOperationsToTransfer.size() > 1) {
            message = mView.getFormatString(R.string.internal_transfer_multi_complete,
                    mDestinationLocation.getName());
        } else if (packOperationsToTransfer.size() == 1) {
            message = mView.getFormatString(R.string.internal_transfer_complete,
                    packOperationsToTransfer.get(0).getProductName(),
                    mSourceLocation.getName(),
                    mDestinationLocation.getName());
        } else if (packagesToTransfer.size() > 1) {
            message = mView.getFormatString(R.string.internal_transfer_multi_pack_complete,
                    mSourceLocation.getName(),
                    mDestinationLocation.getName());
        } else if (packagesToTransfer.size() == 1) {
            if (mSourceLocation != null && mDestinationLocation != null) {
                message = mView.getFormatString(R.string.internal_transfer_complete_for_package,
                        mSourceLocation.getName(),
                        mDestinationLocation.getName());
            }
        }

        mView.showToastPositive(message);
    }

    /**
     * Scanning the same source package again sets it as the destination package. A different
     * package replaces the source package, takes its location as source, and loads its quants and
     * availability.
     */
    public void applySourcePackage(ErpRecord record) {
        StockQuantPackage quantPackage = new StockQuantPackage(record);

        if (mSrcPackage != null && eq(quantPackage, mSrcPackage)) {
            applyDestinationPackage(record);
        } else {
            mSrcPackage = new StockQuantPackage(record);

            if (mSrcPackage.getLocation() != null) {
                mSourceLocation = new StockLocation(mSrcPackage.getLocation());
            }

            loadQuantsForPackage();
            getAvailableQty();
        }
    }

    /**
     * The first action only unsets the destination package; the second deletes it on the server
     * and then unsets it.
     */
    public void editPackage() {
        if (mDestPackage != null) {
            mView.showEditPackageDialog(mView.getFormatString(R.string.manage_package, mDestPackage.getName()),
                    () -> {
                        mDestPackage = null;
                        updateScreenData();
                    },
                    () -> {
                        mView.showLoading();
                        mRepository.deletePackage(mDestPackage.getId(), () -> {
                            mView.hideLoading();
                            mDestPackage = null;
                            updateScreenData();
                        }, mView::hideLoading);
                    });
        }
    }

    public void applyDestinationPackage(ErpRecord record) {
        mDestPackage = new StockQuantPackage(record);

        updateScreenData();
    }

    /**
     * Builds the lot lines of one pre-v11 pack operation: (2, id, false) entries remove its
     * existing lots, then each serial of that product adds a line of 1, or else the lot adds a
     * line with its stored quantity. Done and product quantity are both set to the operation's
     * product quantity.
     */
    private void addLotSerial(ErpRecord stockRecord, PackOperation myPhysicalPack) {
        List<Object> data = new ArrayList<>();

        if (!isEmpty(myPhysicalPack.getLotsOdoo9())) {
            for (ErpId deleteLot : myPhysicalPack.getLotsOdoo9()) {
                data.add(asList(2, deleteLot, false));
            }
        }

        if (!mSNsList.isEmpty()) {
            for (StockProductionLot lot : mSNsList) {
                if (lot.getProduct().getKey().equals(myPhysicalPack.getProduct().getKey())) {

                    ErpRecord lotRecord = new ErpRecord();
                    lotRecord.put("qty", 1);
                    lotRecord.put("qty_todo", 1);
                    lotRecord.put("lot_id", lot.getId());
                    lotRecord.put("plus_visible", false);
                    lotRecord.put("lot_name", false);

                    OE2ManyCreateOperation create = new OE2ManyCreateOperation(lotRecord);
                    data.add(create);
                }
            }
        } else if(mLot != null && (mLot.getProduct() == null || eq(mLot.getProduct(), myPhysicalPack.getProduct()))) {
            ErpRecord lotRecord = new ErpRecord();
            lotRecord.put("qty", mLot.getQuantity());
            lotRecord.put("lot_id", mLot.getId());
            lotRecord.put("plus_visible", false);
            lotRecord.put("lot_name", false);
            // The lot is cleared once used, so only the first pack operation of its product in the
            // loop receives it.
            mLot = null;

            OE2ManyCreateOperation create = new OE2ManyCreateOperation(lotRecord);
            data.add(create);
        }

        if (!data.isEmpty())
            stockRecord.put("pack_lot_ids", data);

        stockRecord.put("qty_done", myPhysicalPack.getProductQTY());
        stockRecord.put(PackOperation.getFieldQty(), myPhysicalPack.getProductQTY());
    }

    /**
     * Loads the picking type and keeps its default destination in destLocation before running
     * callback; without one an error shows and callback does not run.
     */
    private void getDefaultData(Runnable callback) {
        mView.showLoading();
        mRepository.getDefaultData(intTypeId.getKey(), stockPickingTtype -> {
            if (stockPickingTtype.getDefaultDestination() != null) {
                destLocation = stockPickingTtype.getDefaultDestination();
                callback.run();
            } else {
                mView.hideLoading();
                mView.showWrongToast(mView.getString(R.string.toast_error));
            }

        }, mView::hideLoading);
    }

    /**
     * Loads picking types with code consume; a single result is applied directly, and several are
     * offered with their warehouse on a second line.
     */
    public void loadConsumeType() {
        mView.showLoading();
        List domain = new ArrayList<>();
        domain.add(asList(OEDomain.eq("code", "consume")));
        ErpPageController pageable = new ErpPageController();
        pageable.setSort("warehouse_id ASC");

        mRepository.loadPickingTypes(domain, ErpPageController.unlimitedUnsorted(), pickingTypes -> {
            if (!isEmpty(pickingTypes)) {
                if (pickingTypes.size() == 1) {
                    setType(pickingTypes.get(0));
                } else {
                    List<String> namesList = new ArrayList<>();
                    for (StockPickingType type : pickingTypes) {
                        String fullName = type.getName();

                        if (type.getWarehouse() != null &&
                                type.getWarehouse().getValue() != null) {
                            fullName += "\n" + type.getWarehouse().getValue();
                        }
                        namesList.add(fullName);
                    }
                    mView.showChooseRecordDialog(namesList, R.string.locations_product_placed,
                            integer -> setType(pickingTypes.get(integer)), () -> {
                            });
                }
            }

            mView.hideLoading();
        }, () -> mView.hideLoading(), true);
    }

    /**
     * Applies a picking type: its id, its existing-lot and create-lot settings when given, and its
     * default source and destination as the scanned locations.
     */
    private void setType(StockPickingType type) {
        intTypeId = new ErpIdPair(type);
        Boolean useExistingLots = type.getExistLotSetting();
        Boolean createLotSetting = type.getCreateLotSetting();
        if (useExistingLots != null)
            this.useExistingLots = useExistingLots;

        if (createLotSetting != null)
            this.createLots = createLotSetting;

        mDestinationLocation = new StockLocation(type.getDefaultDestination());
        mSourceLocation = new StockLocation(type.getDefaultSource());
        updateScreenData();
        mView.invalidateOptionsMenu();
    }

    /**
     * More than one warehouse opens a list with current-company warehouses first; a single one is
     * applied directly; none shows a message and leaves.
     */
    public void loadWarehouse() {
        mView.showLoading();
        mRepository.loadWarehouse(warehouses -> {
            if (warehouses.size() > 1) {
                final ArrayList<Warehouse> sorted = sortWarehouseByCompany(warehouses);
                List<String> namesList = new ArrayList<>();
                for (Warehouse warehouse : sorted) {
                    namesList.add(warehouse.getName());
                }

                mView.showBottomSheetList(namesList, integer -> applyWarehouse(sorted.get(integer)));
            } else if (warehouses.size() == 1) {
                applyWarehouse(warehouses.get(0));
            } else {
                mView.showToastLong(R.string.no_warehouse_found);
                mView.onBack();
            }
        }, mView::hideLoading);
    }

    /**
     * Sets the picking type from the warehouse. When the record lacks one, the warehouse is
     * reloaded by id, and if there is still none only a message shows.
     */
    public void applyWarehouse(Warehouse warehouse) {

        ErpIdPair internalType = warehouse.getInternalType();
        intTypeId = internalType;
        mWarehouse = warehouse;
        if (internalType == null) {
            mRepository.loadWarehouse(warehouse.getId(), warehouse1 -> {

                if (warehouse1.getInternalType() != null) {
                    intTypeId = warehouse1.getInternalType();
                    loadStockPickingType(intTypeId.getKey());
                } else {
                    mView.showToast(R.string.internal_type_not_found);
                }
            }, mView::hideLoading);
        } else {
            loadStockPickingType(internalType.getKey());
        }

        mView.setSubTitle(warehouse.getName());
    }

    /**
     * Moves warehouses of the session company to the front and keeps the order within both groups.
     * Example with current company 1: A(2), B(1), C(1) gives B, C, A.
     */
    private ArrayList<Warehouse> sortWarehouseByCompany(List<Warehouse> warehouses) {
        long currentCompanyId = ErpService.getInstance().getSession().getCompanyId();

        final ArrayList<Warehouse> sorted = new ArrayList<>();

        int index = 0;
        for (Warehouse w : warehouses) {
            if (currentCompanyId > 0 && w.getCompanyId() != null && w.getCompanyId().getKey().longValue() == currentCompanyId) {
                sorted.add(index, w);
                index++;
            } else {
                sorted.add(w);
            }
        }

        return sorted;
    }

    /**
     * Reads the type's lot settings, then loads the default picking locations. The second callback
     * hides loading and either shows the multiple-items view or hides the shadow view.
     */
    private void loadStockPickingType(ErpId intTypeId) {
        mView.showLoading();
        mRepository.loadPickingType(this.intTypeId.getKey(), stockPickingType -> {
            Boolean useExistingLots = stockPickingType.getExistLotSetting();
            Boolean createLotSetting = stockPickingType.getCreateLotSetting();
            if (useExistingLots != null)
                this.useExistingLots = useExistingLots;

            if (createLotSetting != null)
                this.createLots = createLotSetting;

            getDefaultStockPicking(intTypeId);
        }, () -> {
            mView.hideLoading();
            if (mSettings.isAllowMoveMultipleItems() &&
                    ErpService.getInstance().isV11AndHigher() &&
                    !mView.isTransferFromQI()) {
                mView.setMultipleItemsFragmentVisibility();
            } else {
                mView.hideShadowView();
            }

            mView.invalidateOptionsMenu();
        });
    }

    /**
     * Both default locations receive the single returned value, which confirmMove prefers on v11
     * and later.
     */
    private void getDefaultStockPicking(ErpId intTypeId) {
        mView.invalidateOptionsMenu();
        mRepository.getDefaultStockPicking(intTypeId, destLoc -> {
            defDestLocation = defSrcLocation = destLoc;
            if (mSettings.isAllowMoveMultipleItems() &&
                    ErpService.getInstance().isV11AndHigher() &&
                    !mView.isTransferFromQI()) {
                mView.setMultipleItemsFragmentVisibility();
            } else {
                mView.hideShadowView();
                updateScreenData();
            }
        }, mView::hideLoading);
    }

    public long getDefSrcLocation() {
        return defSrcLocation;
    }

    public long getDefDestLocation() {
        return defDestLocation;
    }

    /**
     * An unknown barcode becomes a new lot name only for a lot-tracked product without a lot, when
     * lot creation is allowed.
     */
    private boolean tryCreateLot(String lotName) {
        if (trackingBy("lot") && mLot == null && createLots && mProductData != null) {
            createLot(lotName, null, null);
            return true;
        } else
            return false;
    }

    /**
     * An unknown barcode becomes a new destination package when a product is set and the view
     * allows and tracks packages.
     */
    private boolean tryCreateDestPackage(String packageName) {
        if (mProductData != null && mView.isAllowCreatingPackages() && mView.isTrackingPackages()) {
            createPackage(packageName);
            return true;
        } else
            return false;
    }

    /**
     * Without a record, the barcode is tried as a new lot, then as a new package, and a toast
     * shows if neither applies. Otherwise the request code picks which field the record fills.
     */
    public void processScanResult(String barcode, int requestCode, ErpRecord record) {
        if (record == null) {
            if (isEmpty(barcode) || !(tryCreateLot(barcode) || tryCreateDestPackage(barcode)))
                mView.showWrongToast(mView.getFormatString(R.string.toast_format_no_items_found_for_barcode, barcode));
            return;
        }

        switch (requestCode) {
            case BaseScannerFragment.REQUEST_CODE_SCAN_PRODUCT_OWNER:
                applyCustomer(record);
                mView.event("scan_owner");
                break;
            case BaseScannerFragment.REQUEST_CODE_SCAN_SOURCE_LOCATION:
                applySourceLocation(new StockLocation(record));
                mView.event("scan_source");
                break;
            case BaseScannerFragment.REQUEST_CODE_SCAN_DEST_LOCATION:
                applyDestinationLocation(new StockLocation(record));
                mView.event("scan_dest");
                break;
            case BaseScannerFragment.REQUEST_CODE_SCAN_PACKAGING_TYPE:
                applyProductPackage(new ProductPackaging(record));
                mView.event("scan_packaging");
                break;
            case BaseScannerFragment.REQUEST_CODE_SCAN_DESTINATION_PACKAGE:
                applyDestinationPackage(record);
                mView.event("scan_dest_pack");
                break;
            case BaseScannerFragment.REQUEST_CODE_SCAN_SOURCE_PACKAGE:

                applySourcePackage(record);
                mView.event("scan_src_pack");
                break;
            case BaseScannerFragment.REQUEST_CODE_SCAN_LOT:
                handleLot(new StockProductionLot(record));
                mView.event("scan_lot");
                break;
            case BaseScannerFragment.REQUEST_CODE_SCAN_PRODUCT:
                applyProduct(new ProductVariant(record));
                mView.event("scan_product");
                break;
            case 101:
                applyAnalyticAccount(record);
                break;

        }
    }

    /**
     * Applies each part of a parsed GS1 code in order: owner first so the quant search uses it,
     * then the product with its lot or serial, or else packaging, lot or serial alone. Packages
     * and quantity follow, then a final availability reload.
     */
    public void processGS1BarcodeResult(String barcode, BaseScannerFragment.GS1BarcodeWrapper parsedResult) {

        if (parsedResult.getOwner() != null) {
            applyCustomer(parsedResult.getOwner().record);
        }

        if (parsedResult.getProduct() != null) {
            applyProduct(new ProductVariant(parsedResult.getProduct().record));

            if (parsedResult.getLot() != null)
                applyLot(new StockProductionLot(parsedResult.getLot().record));
            else if (parsedResult.getSerialNumber() != null)
                applyLot(new StockProductionLot(parsedResult.getSerialNumber().record));

        } else if (parsedResult.getPackaging() != null) {
            applyProductPackage(new ProductPackaging(parsedResult.getPackaging().record));
        } else if (parsedResult.getLot() != null) {
            handleLot(new StockProductionLot(parsedResult.getLot().record));

        } else if (parsedResult.getSerialNumber() != null) {
            handleLot(new StockProductionLot(parsedResult.getSerialNumber().record));
        }

        BaseScannerFragment.GS1BarcodeResult packageResult = parsedResult.getPackage();
        if (packageResult != null) {
            if (packageResult.requestCode == BaseScannerFragment.REQUEST_CODE_SCAN_SOURCE_PACKAGE)
                applySourcePackage(new ErpRecord(packageResult.record));
            else if (packageResult.requestCode == BaseScannerFragment.REQUEST_CODE_SCAN_DESTINATION_PACKAGE)
                applyDestinationPackage(new ErpRecord(packageResult.record));
        } else if (parsedResult.parseResult.contains(ApplicationIdentifier.SSCC) && !isEmpty(parsedResult.getPackageField())) {
            // An SSCC without a known package record is used as the name of a new destination
            // package.
            tryCreateDestPackage(parsedResult.getPackageField());
        }

        // The product scan already counted one unit, so the GS1 quantity replaces it: a new
        // product at 1 with quantity 10 ends at 10, and an existing count of 3 ends at 13 after
        // the scan adds one.
        if (parsedResult.getQty() != null) {
            mView.setItemsCount(mView.getItemsCount() + parsedResult.getQty().qty - 1);
        } else if (parsedResult.getWeight() != null) {
            mView.setItemsCount(mView.getItemsCount() + parsedResult.getWeight().floatValue() - 1);
        }


        // With nothing recognized and no package field, a toast shows; otherwise availability is
        // reloaded and the screen refreshed.
        if (parsedResult.gs1Results.isEmpty() && isEmpty(parsedResult.getPackageField())) {
            mView.showWrongToast(mView.getFormatString(R.string.toast_format_no_items_found_for_barcode, barcode));
        } else {
            getAvailableQty();
            updateScreenData();
        }
    }

    public Warehouse getWarehouse() {
        return mWarehouse;
    }

    /**
     * Sets a starting selection given by the caller and loads availability for it through
     * getDomain.
     */
    public void initializeFields(StockLocation destination, StockLocation source, StockQuantPackage srcPackage, Customer owner) {
        mDestinationLocation = destination;
        mSourceLocation = source;
        mSrcPackage = srcPackage;
        mCustomer = owner;
        getAvailableQty();
    }

    public ProductVariant getProduct() {
        return mProductData;
    }

    public StockProductionLot getLot() {
        return mLot;
    }
}
