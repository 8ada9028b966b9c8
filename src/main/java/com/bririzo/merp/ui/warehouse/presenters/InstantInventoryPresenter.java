/*
 * Runs an instant inventory count and a scrap screen for one product at a time. It holds the
 * current selection (product, location, lot or serial, owner, package, addition and scrap
 * location) and updates it from scans, dialog picks and menu actions, querying stock quants
 * through the repository and pushing the results to the view. Many flows end in
 * getTheoreticalQuantity, which loads quants matching the selection to get theoretical and
 * reserved quantities, and in updateScreenData, which redraws the buttons and the confirm state.
 * Confirming may create a lot first, then writes an inventory through a quant-based path or a
 * create, start, fill and validate path, chosen by server version. Repository calls are
 * asynchronous with success and finish callbacks, so the order in which fields are set before a
 * call decides which filters that call uses.
 */
package com.bririzo.merp.ui.warehouse.presenters;

import android.util.Log;

import com.annimon.stream.DoubleStream;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.model.action.window.WindowAction;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyCreateOperation;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.scan.ApplicationIdentifier;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.warehouse.InstantInventoryView;
import com.bririzo.merp.ui.warehouse.config.DefaultWarehouseConfig;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.Inventory;
import com.bririzo.merp.ui.warehouse.model.InventoryLine;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.repositories.InstantInventoryRepository;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.InventorySettings;
import com.bririzo.merp.ui.warehouse.util.ScrapManagementSettings;
import com.bririzo.merp.util.CustomBehavior;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class InstantInventoryPresenter {

    /**
     * Key read from the first user-settings record in checkUserSetting; its value is expected to
     * be a list whose first element is the default location id.
     */
    public static final String DEFAULT_LOCATION = "default_inventory_location";
    /**
     * State passed to gs1EventHandler by applyProduct once a new product is set, so a pending GS1
     * scan can apply its lot or serial after the product.
     */
    private static final int GS1_FINISH_HANDLE_PRODUCT = 1;
    /**
     * Compared with the product's "tracking" string value by isProductTracking; SERIAL_TYPE is
     * compared the same way.
     */
    public static final String LOT_TYPE = "lot";
    public static final String SERIAL_TYPE = "serial";
    private final InstantInventoryView mView;
    private final InstantInventoryRepository mRepository;
    private final ErpService mErpService;

    /**
     * Selected product; while null the confirm button stays disabled and quant domains carry no
     * product filter.
     */
    private ProductVariant mProductData;
    /**
     * Selected lot or serial; a record built by onClickSnackBar has a name but no id, and
     * onConfirmClick then creates it on the server before the transfer.
     */
    private ErpRecord mLotProduct;
    /**
     * Sum of the quantity of the quants matching the current selection, shown as the theoretical
     * quantity; it can be negative.
     */
    private float mAvailableQty;
    private ErpRecord mTargetLocation;
    private StockQuantPackage mPackage;
    private ErpRecord mAddition;
    private Customer mProductOwner;
    private ErpRecord mScrapLocation;

    private String mTag;
    private Date mLotDate;
    private Date mInventoryDate;
    private String mSourceDocument;
    /**
     * Quants of the selected package, filled by getQuantsForPackage and read by
     * getDomainForProduct to limit product picks to what the package holds.
     */
    private List<StockQuantity> quantsForPackage = new ArrayList<>();
    /**
     * Quants for the product at the location, stored only while no lot is selected, so
     * getLotDomain can offer every lot present there.
     */
    private List<StockQuantity> quantsForOneLocation = new ArrayList<>();
    private InventorySettings inventorySettings;
    /**
     * When true, scans, quant autofill and lot lookup leave mTargetLocation unchanged, and
     * onCancel keeps it in inventory mode.
     */
    private boolean isFixedLocation;
    /**
     * One-shot callback fired by applyProduct; processGS1BarcodeResult installs a handler that
     * resets itself to a no-op before running, so it acts at most once per scan.
     */
    private Consumer<Integer> gs1EventHandler = state -> {};
    private ScrapManagementSettings scrapManagementSettings;

    public InstantInventoryPresenter(InstantInventoryView view,
                                     InstantInventoryRepository repository,
                                     ErpService erpService,
                                     InventorySettings inventorySettings,
                                     ScrapManagementSettings scrapManagementSettings) {
        mView = view;
        mRepository = repository;
        mErpService = erpService;
        this.inventorySettings = inventorySettings;
        this.scrapManagementSettings = scrapManagementSettings;
    }

    /**
     * Replacing the settings changes only later decisions and redraws; nothing is refreshed here.
     */
    public void setInventorySettings(InventorySettings inventorySettings) {
        this.inventorySettings = inventorySettings;
    }

    public void setScrapManagementSettings(ScrapManagementSettings scrapManagementSettings) {
        this.scrapManagementSettings = scrapManagementSettings;
    }

    /**
     * The owner is part of the quant filter (owner_id in getBaseDomain when useState is true), so
     * the theoretical quantity is reloaded before the redraw.
     */
    public void applyProductOwner(ErpRecord owner) {
        mProductOwner = new Customer(owner);
        getTheoreticalQuantity();
        updateScreenData();
    }

    /**
     * For the product already selected, the packaging quantity is added to the count, e.g. count 3
     * plus a packaging of 12 gives 15; for any other product the product is loaded, which goes
     * through applyProduct and resets the count there.
     */
    private void applyProductPackage(ProductPackaging packaging) {
        if(mProductData != null && mProductData.getId().equals(packaging.getProduct().getKey())) {
            mView.setItemsCount(getQTY() + packaging.getQuantityByPackage());
        } else {
            loadProduct(packaging.getProduct().getKey());
        }
    }

    public void applyProduct(ErpRecord product) {
        applyProduct(product, true);
    }

    /**
     * needIncrement false lets a GS1 scan select a product without bumping the count, because the
     * GS1 quantity is added separately.
     */
    public void applyProduct(ErpRecord product, boolean needIncrement) {
        // Four cases. Same product in start-with-one or scrap mode: the count goes up by one. Same
        // product otherwise: it goes up only for a product not serial-tracked and with
        // needIncrement. New product without start-with-one and not in scrap mode: the count is
        // left for processQuantsForAvailable to set to the theoretical quantity. New product in
        // start-with-one or scrap mode: the count starts at 1.
        if (mProductData != null && ValueHelper.eq(mProductData.getId(), product.getId())
                ||
                (!inventorySettings.isStartInventoryWithOne() && !mView.isScrap()
                )) {
            if (mProductData != null && ValueHelper.eq(mProductData.getId(), product.getId()) &&
                    (inventorySettings.isStartInventoryWithOne() || mView.isScrap())) {
                mView.incrementCount();
                return;
            }
            if (mProductData != null && mProductData.getId().equals(product.getId())) {
                if (!isProductTracking(SERIAL_TYPE) && needIncrement) {
                    mView.incrementCount();
                }
                return;
            }
        } else {
            mView.setItemsCount(1);
        }

        // The icon receives a copy so later changes to mProductData, such as setReservedQty, do
        // not reach the view's object.
        mProductData = new ProductVariant(product);
        mView.setProductIcon(new ProductVariant(mProductData));

        // A lot tied to a different product is dropped; a lot record without product_id, such as
        // one typed by the user, is kept.
        if (mLotProduct != null && mLotProduct.getErpIdPair("product_id") != null
                && !mLotProduct.getErpIdPair("product_id").getKey().equals(mProductData.getId())) {
            mLotProduct = null;
        }
        // Fires before getTheoreticalQuantity so a lot set by a pending GS1 handler is already
        // part of the lot_id filter of that load.
        gs1EventHandler.accept(GS1_FINISH_HANDLE_PRODUCT);

        // These three loads are started one after another without waiting, and each callback
        // updates shared fields when its response arrives.
        getTheoreticalQuantity();
        verifyDecimal();

        // With autofill enabled this can pick the location, owner and lot from the product's
        // quants.
        searchAvailableLocationsFromQuants();
        updateScreenData();
    }

    /**
     * With both a product and an owner already chosen only the quantity is refreshed; otherwise
     * the location's quants are searched to fill in a product.
     */
    public void applyLocation(ErpRecord location) {
        mTargetLocation = location;
        updateScreenData();
        if (mProductData != null && mProductOwner != null
                && (!isProductTracking() || mProductData != null)) {
            getTheoreticalQuantity();
        } else {
            searchAvailableProductsForLocation();
        }
    }

    public void applyAddition(ErpRecord product) {
        mAddition = product;
        updateScreenData();
    }

    public void applyScrapLocation(ErpRecord location) {
        mScrapLocation = location;
        updateScreenData();
    }

    /**
     * Does nothing when a scrap location is already chosen. The company comes from the target
     * location's company_id, else from the session, and the first returned scrap location is
     * applied.
     */
    public void loadScrapLocations() {
        if (mScrapLocation == null) {
            mView.showLoading();
            ErpId companyId;
            if (mTargetLocation != null && mTargetLocation.contains("company_id")) {
                companyId = mTargetLocation.getErpIdPair("company_id").getKey();
            } else {
                companyId = ErpId.erpIdWithData(ErpService.getInstance().getSession().getCompanyId());
            }
            mRepository.loadScrapLocations(companyId, locations -> {
                if (!ValueHelper.isEmpty(locations)) {
                    applyScrapLocation(locations.get(0));
                    updateScreenData();
                }
            }, mView::hideLoading);
        }
    }

    /**
     * Returns null without a product. In inventory mode with lot-for-location on, lots are limited
     * to those in quantsForOneLocation; when none of those quants has a lot, the id list is empty.
     */
    public Object[] getLotDomain() {
        if (mProductData != null) {
            List<Object[]> domain = new ArrayList<>();
            domain.add(OEDomain.eq("product_id", mProductData.getId()));
            if (!mView.isScrap() && inventorySettings.isLotForLocation()) {
                List<ErpId> ids = new ArrayList<>();
                for (StockQuantity stockQuantity : quantsForOneLocation) {
                    if (stockQuantity.getLot() != null) {
                        ids.add(stockQuantity.getLot().getKey());
                    }
                }
                domain.add(OEDomain.in("id", ids));
            }
            return domain.toArray();
        } else {
            return null;
        }
    }

    /**
     * The "|" is a prefix OR over the next two terms, so packages at the location or with no
     * location match; without a location there is no restriction.
     */
    public Object[] getPackageDomain() {
        if (mTargetLocation != null) {
            return new Object[]{"|", OEDomain.eq("location_id", mTargetLocation.getId()),
                    OEDomain.eq("location_id", false)};
        } else return new Object[]{};
    }

    /**
     * useState false means no owner filter, so quants of every owner in the location are
     * considered.
     */
    public void searchAvailableProductsForLocation() {
        mView.showLoading();
        mRepository.loadQuants(getDomainForQuants(true, false), this::processQuantsForAvailableProducts,
                mView::hideLoading);
    }

    /**
     * Fills in the product, owner and lot from a location's quants when each of them is unique
     * there.
     */
    private void processQuantsForAvailableProducts(List<StockQuantity> stockQuantities) {
        if (stockQuantities.size() == 0) {
            mView.showToast(mView.getFormatString(R.string.there_is_no_items_in_location, mTargetLocation.getName()));
            return;
        }

        // Continues only when a product is already chosen, or in inventory mode with autofill on;
        // otherwise the result is ignored.
        if (mProductData != null
                || (!mView.isScrap() && inventorySettings.isAutoFillLocation())) {
            // A null result means the quants cover several products, so no product can be picked
            // and only the screen is redrawn.
            List<StockQuantity> quantsByProduct = getUniqueArray(stockQuantities, "product_id");

            if (quantsByProduct == null) {
                updateScreenData();
                return;
            }
            ErpIdPair productErpIdPair = quantsByProduct.get(0).getProduct();

            // Loading goes through applyProduct, which resets counts and starts its own quant
            // loads.
            if (mProductData == null || !productErpIdPair.getKey().equals(mProductData.getId())) {
                loadProduct(productErpIdPair.getKey());
            }

            tryApplyOwner(quantsByProduct);

            // A single lot across the quants is applied through applyLot when it differs from the
            // current one; for the same lot these quants directly give the quantities.
            List<StockQuantity> quantsByLot = getUniqueArray(quantsByProduct, "lot_id");
            if (quantsByLot == null) {
                getTheoreticalQuantity();
            } else {
                ErpRecord lotRecord = transformToLot(quantsByLot.get(0).getLot(), productErpIdPair);
                if (mLotProduct == null || !lotRecord.getId().equals(mLotProduct.getId())) {
                    applyLot(lotRecord);
                } else {
                    processQuantsForAvailable(quantsByLot);
                }
            }

            updateScreenData();
        }
    }

    /**
     * Examples: owners [A, A] apply A; [A, B] show a choice dialog; [A, none] match neither branch
     * and change nothing, because getUniqueArray fails and only one distinct owner exists.
     * Cancelling the dialog reloads quants with the owner filter, which then matches quants
     * without an owner.
     */
    private void tryApplyOwner(List<StockQuantity> stockQuantities) {
        List<ErpIdPair> owners = getOwners(stockQuantities);
        List<StockQuantity> quantsByOwner = getUniqueArray(stockQuantities, "owner_id");

        if (quantsByOwner != null) {
            mProductOwner = new Customer(transformToCustomer(quantsByOwner.get(0).getOwner()));
        } else if (!owners.isEmpty()) {
            List<String> ownersNames = new ArrayList<>();
            for (ErpIdPair owner : owners) {
                ownersNames.add(owner.getValue());
            }

            if (ownersNames.size() > 1) {
                // The picked index maps to owners because ownersNames was filled from owners in
                // the same order.
                mView.showChooseRecordDialog(ownersNames, i -> {
                    applyProductOwner(new Customer(owners.get(i)));
                }, () -> mRepository.loadQuants(getDomainForQuants(true, true),
                        this::processQuantsForAvailable, mView::hideLoading));
            }
        }
    }

    /**
     * Distinct non-null owners in first-seen order; duplicates are found with List.contains, so
     * ErpIdPair equality decides.
     */
    private List<ErpIdPair> getOwners(List<StockQuantity> quants) {
        List<ErpIdPair> owners = new ArrayList<>();

        for (StockQuantity quant : quants) {
            ErpIdPair owner = quant.getOwner();

            if (owner != null && !owners.contains(owner)) {
                owners.add(owner);
            }
        }

        return owners;
    }

    /**
     * Returns a copy of the list when every quant has the same non-null value in field as the
     * first quant, else null; null or empty input and a null first value also give null. Example:
     * lot ids [7, 7] give both quants, [7, 9] give null.
     */
    private List<StockQuantity> getUniqueArray(List<StockQuantity> quants, String field) {
        if (quants == null || quants.isEmpty()) return null;

        ErpIdPair compareValue = quants.get(0).getErpIdPair(field);
        List<StockQuantity> equalQuants = new ArrayList<>();
        for (StockQuantity quant : quants) {
            if (compareValue != null && compareValue.equals(quant.getErpIdPair(field))) {
                equalQuants.add(quant);
            } else {
                return null;
            }
        }
        return equalQuants;
    }

    /**
     * Loads the product's unit of measure to decide whether fractional counts are allowed.
     */
    private void verifyDecimal() {
        final ErpId id = mProductData.getErpIdPair("uom_id").getKey();
        mView.showLoading();
        mRepository.loadUnitOfMeasure(id, this::processUnitOfMeasure, mView::hideLoading);
    }

    protected void processUnitOfMeasure(UnitOfMeasure uom) {
        // A rounding below 1, e.g. 0.01, allows decimals; a rounding of 1 or more keeps whole
        // numbers only.
        if (uom.getRounding() < 1) {
            mView.setDecimalNumPadEnabled(true);
        } else {
            mView.setDecimalNumPadEnabled(false);
        }
    }

    private void searchAvailableLocationsFromQuants() {
        mView.showLoading();
        mRepository.loadQuants(getDomainForQuantsInLocation(), this::processQuantsForLocation, mView::hideLoading);
    }

    /**
     * Unlike getDomainForQuants, no package, owner or lot filter is added, so every quant of the
     * product is seen.
     */
    private List<Object[]> getDomainForQuantsInLocation() {
        List<Object[]> domain = new ArrayList<>();
        domain.add(DefaultWarehouseConfig.getLocationTypeForSearchQuants());
        if (mProductData != null) {
            domain.add(OEDomain.eq("product_id", mProductData.getId()));
        }
        if (mTargetLocation != null && mTargetLocation.getId() != null) {
            domain.add(OEDomain.eq("location_id", mTargetLocation.getId()));
        }
        return domain;
    }

    /**
     * Autofills location, owner and lot from a product's quants, asking the user when several
     * locations, owners or packages are possible.
     */
    private void processQuantsForLocation(List<StockQuantity> stockQuantities) {
        if (stockQuantities.size() != 0) {
            // In scrap mode or with autofill off nothing is changed, not even the reserved
            // quantity.
            if (mView.isScrap() || !inventorySettings.isAutoFillLocation()) return;

            // Several locations lead to a choice dialog; the chosen quant sets location, package,
            // owner and reserved quantity, then the quantity is reloaded with those filters.
            List<StockQuantity> quantsByLocation = getUniqueArray(stockQuantities, "location_id");
            if (quantsByLocation == null) {
                processChoosingLocation(stockQuantities, (quant) -> {
                   if (!isFixedLocation) {
                       mTargetLocation = new ErpRecord(quant.getLocation());
                   }
                   mPackage = quant.getPackage() != null ? new StockQuantPackage(quant.getPackage()) : null;
                   mProductOwner = quant.getProductOwner() != null ? new Customer(quant.getProductOwner()) : null;
                   mProductData.setReservedQty(calculateReservedQty(stockQuantities, quant.getLocation(),
                           new Customer(quant.getOwner()), new StockProductionLot(quant.getLot()), quant.getPackage()));
                   updateScreenData();
                   getTheoreticalQuantity();
                });
                return;
            } else {
                // A single location is taken unless the location is fixed.
                if (!isFixedLocation) {
                    mTargetLocation = new ErpRecord(quantsByLocation.get(0).getLocation());
                }
            }

            tryApplyOwner(quantsByLocation);

            List<StockQuantity> quantsByLot = getUniqueArray(quantsByLocation, "lot_id");

            // The reserved quantity is computed only when all quants share one lot; with mixed
            // lots it keeps its previous value until processQuantsForAvailable sets it.
            if (quantsByLot != null) {
                StockQuantity availableQuant = quantsByLot.get(0);
                mProductData.setReservedQty(calculateReservedQty(stockQuantities, availableQuant.getLocation(),
                        new Customer(availableQuant.getOwner()), new StockProductionLot(availableQuant.getLot()),
                        availableQuant.getPackage()));
            }

            if (quantsByLot == null) {
                getTheoreticalQuantity();
            } else {
                // The lot record gets the product of the first quant so later product checks can
                // relate it to the product.
                this.applyLot(transformToLot(quantsByLot.get(0).getLot(), stockQuantities.get(0).getProduct()));
            }
            updateScreenData();
        } else {
            if (mTargetLocation != null) {
                mView.showToast(mView.getFormatString(R.string.there_is_no_items_in_location, mTargetLocation.getName()));
                updateScreenData();
            }
            if (mProductData != null) mProductData.setReservedQty(0);
        }
    }

    /**
     * Groups quants by location, owner and package (lot is ignored), keeping the first quant of
     * each group as its representative. One group selects the first quant directly; several groups
     * open a dialog, and cancelling it only redraws. first.get() relies on the caller passing a
     * non-empty list.
     */
    private void processChoosingLocation(List<StockQuantity> stockQuantities, Consumer<StockQuantity> selectLocation) {
        Optional<StockQuantity> first = Stream.of(stockQuantities).findFirst();
        List<String> locationValues = new ArrayList<>();
        List<StockQuantity> chooseQuants = new ArrayList<>();

        collectQuant(stockQuantities, locationValues, chooseQuants, first.get());

        for (StockQuantity stockQuantity : stockQuantities) {
            boolean isContains = false;
            for (StockQuantity chooseQuant : chooseQuants) {
                if (ValueHelper.eq(chooseQuant.getLocation(), stockQuantity.getLocation()) &&
                        ValueHelper.eq(stockQuantity.getOwner(), chooseQuant.getOwner()) &&
                        ValueHelper.eq(stockQuantity.getPackage(), chooseQuant.getPackage())) {
                    isContains = true;
                    break;
                }
            }
            if (!isContains) {
                collectQuant(stockQuantities, locationValues, chooseQuants, stockQuantity);
            }
        }

        if (locationValues.size() > 1) {
            mView.showChooseRecordDialog(locationValues, R.string.many_places,
                    (pos) -> selectLocation.accept(chooseQuants.get(pos)), this::updateScreenData);
        } else {
            selectLocation.accept(stockQuantities.get(0));
        }

    }

    /**
     * Builds one dialog row and its quant at matching positions, e.g. location name with available
     * and total quantity, followed by owner and package lines when present.
     */
    private void collectQuant(List<StockQuantity> stockQuantities, List<String> locationValues, List<StockQuantity> chooseQuants, StockQuantity quant) {
        float availableQty = calculateAvailableQty(stockQuantities, quant.getLocation(),
                quant.getOwner() != null ? new Customer(quant.getOwner()) : null,
                quant.getPackage());
        float theoreticalQty = calculateAllQty(stockQuantities, quant.getLocation(),
                quant.getOwner(), quant.getPackage());
        String locationName = mView.getFormatString(R.string.qty_all_in_location, quant.getLocation().getValue(),
                String.valueOf(availableQty), String.valueOf(theoreticalQty));
        if (quant.getOwner() != null && quant.getOwner().getValue() != null) {
            locationName += "\n" + mView.getFormatString(R.string.owner_format, quant.getOwner().getValue());
        }

        if (quant.getPackage() != null) {
            locationName += "\n" + mView.getFormatString(R.string.package_format, quant.getPackage().getValue());
        }

        locationValues.add(locationName);
        chooseQuants.add(quant);
    }

    /**
     * Sums the reserved quantity of quants matching location, owner, package and lot. On servers
     * reporting version 11 or higher the reserved quantity field is used; on older ones each
     * reserved quant adds quantity minus available, e.g. 10 on hand and 4 available add 6.
     */
    private float calculateReservedQty(List<StockQuantity> stockQuantities,
                                       ErpIdPair location,
                                       Customer owner,
                                       StockProductionLot lot,
                                       ErpIdPair productPackage) {
        float qty = 0f;
        for (StockQuantity stockQuantity : stockQuantities) {
            if (ValueHelper.eq(location, stockQuantity.getLocation()) &&
                    ValueHelper.eq(stockQuantity.getOwner(), owner) &&
                    ValueHelper.eq(stockQuantity.getPackage(), productPackage) &&
                    ValueHelper.eq(stockQuantity.getLot(), lot)) {
                if (ErpService.getInstance().isV11AndHigher()) {
                    qty += stockQuantity.getReservedQuantity();
                } else {
                    if (stockQuantity.getReservationId() != null) {
                        qty += stockQuantity.getQuantity() - stockQuantity.getAvailableQty();
                    }
                }
            }
        }
        return qty;
    }

    /**
     * Sums the free quantity for a location, owner and package. Version 11 and higher subtract
     * reservations, e.g. 10 minus 3 reserved gives 7; older servers count only quants without a
     * reservation, in full.
     */
    private float calculateAvailableQty(List<StockQuantity> stockQuantities,
                                        ErpIdPair location,
                                        Customer owner,
                                        ErpIdPair productPackage) {
        float qty = 0f;
        for (StockQuantity stockQuantity : stockQuantities) {
            if (ValueHelper.eq(location, stockQuantity.getLocation()) &&
                    ValueHelper.eq(stockQuantity.getOwner(), owner) &&
                    ValueHelper.eq(stockQuantity.getPackage(), productPackage)) {
                if (ErpService.getInstance().isV11AndHigher()) {
                    qty += stockQuantity.getQuantity() - stockQuantity.getReservedQuantity();
                } else {
                    if (stockQuantity.getReservationId() == null) {
                        qty += stockQuantity.getQuantity();
                    }
                }
            }
        }
        return qty;
    }

    /**
     * Sums the on-hand quantity regardless of reservations, so with the example above it gives 10
     * where calculateAvailableQty gives 7.
     */
    private float calculateAllQty(List<StockQuantity> stockQuantities,
                                  ErpIdPair location,
                                  ErpIdPair owner,
                                  ErpIdPair productPackage) {
        return (float) Stream.of(stockQuantities)
                .filter(stockQuantity -> ValueHelper.eq(location, stockQuantity.getLocation()))
                .filter(stockQuantity -> ValueHelper.eq(stockQuantity.getOwner(), owner))
                .filter(stockQuantity -> ValueHelper.eq(stockQuantity.getPackage(), productPackage))
                .mapToDouble(StockQuantity::getQuantity)
                .sum();
    }

    /**
     * Builds the minimal record that Customer needs: id, name and display_name, all taken from the
     * pair.
     */
    private ErpRecord transformToCustomer(ErpIdPair erpIdPair) {
        ErpRecord record = new ErpRecord();
        record.put("id", erpIdPair.getKey().longValue());
        record.put("name", erpIdPair.getValue());
        record.put("display_name", erpIdPair.getValue());
        return record;
    }

    /**
     * Adds product_id so applyProduct and getProductDataByLot can tell which product the lot
     * belongs to.
     */
    private ErpRecord transformToLot(ErpIdPair erpIdPair, ErpIdPair product) {
        ErpRecord record = new ErpRecord();
        record.put("id", erpIdPair.getKey().longValue());
        record.put("product_id", product);
        record.put("name", erpIdPair.getValue());
        record.put("display_name", erpIdPair.getValue());
        return record;
    }

    /**
     * Redraws the buttons from the current fields, enables confirm only with product and location
     * (and a scrap location in scrap mode), and also clears mLotProduct when the product is not
     * tracked.
     */
    public void updateScreenData() {
        if (mProductOwner != null) {
            mView.setTitleCustomerButton(mProductOwner.getDisplayName());
        } else {
            mView.resetCustomerButton();
        }

        if (mPackage != null) {
            mView.setTitlePackageButton(mPackage.getDisplayName());
        } else {
            // An empty package button may still offer creation in scrap mode or when the inventory
            // settings allow creating packages.
            mView.resetPackageButton(mView.isScrap() || inventorySettings.isAllowCreatingPackages());
        }

        if (mAddition != null) {
            mView.setAdditionButton(mAddition.getDisplayName());
        } else {
            mView.resetAdditionButton();
        }

        if (mTargetLocation != null && mTargetLocation.getDisplayName() != null) {
            mView.setTitleLocationButton(mTargetLocation.getDisplayName(), isFixedLocation);
            mView.setEnabledPackageButton(true);
            mView.setCancelEnabled(true);
        } else {
            mView.resetLocationButton();
            mView.setEnabledPackageButton(false);
        }

        // Visibility of the package and owner buttons follows the scrap settings in scrap mode and
        // the inventory settings otherwise.
        mView.setVisibilityPackageButton(mView.isScrap() ?
                scrapManagementSettings.isPackageButtonVisible() : inventorySettings.isPackageButtonVisible());
        mView.setVisibilityCustomerButton(mView.isScrap() ?
                scrapManagementSettings.isOwnerButtonVisible() : inventorySettings.isOwnerButtonVisible());

        if (mProductData != null) {
            if (mProductData.getDisplayName() != null) {
                mView.setTitleProductButton(mProductData.getDisplayName());
            }

            ProductVariant productCopy = new ProductVariant(mProductData);
            // Under this custom behaviour with a non-empty custom field, the addition button shows
            // one of two location-specific values, chosen by whether the location display name
            // contains "AD", or the general value when no location is set.
            if (ErpService.getInstance().isCustomBehavior(CustomBehavior.MINISCHOGGI) &&
                    !ValueHelper.isEmpty(productCopy.getCustomMinisch())) {
                if (mTargetLocation != null) {
                    if (mTargetLocation.getDisplayName().contains("AD")) {
                        mView.setAdditionProductButton(productCopy.getCustomMinischAdliswil());
                    } else {
                        mView.setAdditionProductButton(productCopy.getCustomMinischSteinhausen());
                    }
                } else {
                    mView.setAdditionProductButton(productCopy.getCustomMinisch());
                }
            }

            mView.setCancelEnabled(true);

            mView.setEnabledOwnerButton(true);

            // For an untracked product the lot is cleared here, so later quant domains stop
            // filtering by lot.
            if (isProductTracking()) {
                mView.setVisibilityLotButton(true);
            } else {
                mView.setVisibilityLotButton(false);
                mLotProduct = null;
            }
        } else {
            mView.resetProductButton();
            mView.setEnabledOwnerButton(false);
        }

        if (mScrapLocation != null) {
            mView.setTitleScrapLocationButton(mScrapLocation.getDisplayName());
        } else {
            mView.resetScrapLocationButton();
        }

        // The date suffix uses mLotDate first, then the lot's life_date, then its expiration
        // field; only one of the two suffixes is non-empty. Servers reporting version 14 use the
        // expiration-date label.
        if (mLotProduct != null) {
            String dateSuffix = "";
            String dateStringSuffix = "";

            int bestBefore;
            if (ErpService.getInstance().isV14()) {
                bestBefore = R.string.expiration_date_format;
            } else {
                bestBefore = R.string.best_before_format_2;
            }


            if (mLotDate != null) {
                dateSuffix = "\n" + mView.getFormatString(bestBefore,
                        mView.applyDateTranslation(mLotDate, ErpFieldType.DATE));

            } else {
                if (mLotProduct.getDateValue("life_date") == null) {
                    if (mLotProduct.getDateValue(StockProductionLot.getLifeExpirationDateField()) != null) {
                        dateStringSuffix = "\n" + mView.getFormatString(bestBefore,
                                mView.applyDateTranslation(mLotProduct.getDateValue(
                                        StockProductionLot.getLifeExpirationDateField()), ErpFieldType.DATE));
                    }
                } else {
                    dateSuffix = "\n" + mView.getFormatString(bestBefore,
                            mView.applyDateTranslation(mLotProduct.getDateValue("life_date"), ErpFieldType.DATE));
                }
            }

            if (mLotProduct.getDisplayName() != null) {
                mView.setTitleLotButton(mLotProduct.getDisplayName() + dateSuffix + dateStringSuffix);
            }
        } else {
            mView.resetLotButton();
        }

        // Example: product and location chosen in scrap mode without a scrap location leaves
        // confirm disabled.
        if (mProductData == null || mTargetLocation == null) {
            mView.setConfirmEnabled(false);
        } else {
            if (!mView.isScrap() || mScrapLocation != null) {
                mView.setConfirmEnabled(true);
            } else {
                mView.setConfirmEnabled(false);
            }

        }
        updateAvailableQty();

        mView.refreshMenu();
    }

    /**
     * Returns false when no product is selected or the product has no tracking value.
     */
    private boolean isProductTracking(String type) {
        if (mProductData == null) return false;

        String tracking = mProductData.getStringValue("tracking");

        return tracking != null && tracking.equals(type);
    }

    private boolean isProductTracking() {
        return isProductTracking(SERIAL_TYPE) || isProductTracking(LOT_TYPE);
    }

    /**
     * Loads the package's quants by their ids; when the package has none listed, no load is made
     * and quantsForPackage keeps its previous list.
     */
    private void getQuantsForPackage() {
        if (mPackage == null || ValueHelper.isEmpty(mPackage.getQuants())) return;

        List<Object[]> domain = new ArrayList<>();
        domain.add(OEDomain.in("id", mPackage.getQuants()));
        mView.showLoading();
        mRepository.loadQuants(domain, (quants) -> {
            quantsForPackage = quants;
        }, () -> mView.hideLoading());
    }

    /**
     * Needs both product and location; the domain includes package, owner and lot filters.
     */
    private void getTheoreticalQuantity() {
        if (mProductData == null || mTargetLocation == null) return;

        mView.showLoading();
        mRepository.loadQuants(getDomainForQuants(true, true),
                this::processQuantsForAvailable, mView::hideLoading);
    }

    /**
     * Turns the matching quants into the theoretical and reserved quantities and, unless
     * start-with-one or scrap mode, copies the theoretical quantity into the count.
     */
    private void processQuantsForAvailable(List<StockQuantity> stockQuantities) {
        // Stored only while no lot is selected, so the list covers every lot at the location for
        // getLotDomain.
        if (mProductData != null && mTargetLocation != null && mLotProduct == null) {
            quantsForOneLocation = stockQuantities;
        }

        boolean isNegative = false;

        if (stockQuantities.isEmpty()) {
            mAvailableQty = 0;
            if (mProductData != null) {
                mProductData.setReservedQty(0);
            }
        } else {
            // Example: quants of 5 and -2 give a total of 3, raise the negative-stock warning, and
            // set the count to 3.
            float total = 0;
            for (StockQuantity stockQuantity : stockQuantities) {
                if (stockQuantity.getQuantity() < 0) {
                    isNegative = true;
                }
                total += stockQuantity.getQuantity();
            }
            mAvailableQty = total;
            if (mProductData != null) {
                DoubleStream reservedQty;
                // Reserved quantity uses the same version split as calculateReservedQty, summed
                // over all quants.
                if (ErpService.getInstance().isV11AndHigher()) {
                    reservedQty = Stream.of(stockQuantities)
                        .mapToDouble(StockQuantity::getReservedQuantity);
                } else {
                    reservedQty = Stream.of(stockQuantities)
                        .filter(quant -> quant.getReservationId() != null)
                        .mapToDouble(value -> value.getQuantity() - value.getAvailableQty());
                }

                mProductData.setReservedQty((float) reservedQty.sum());
            }
        }

        updateAvailableQty();

        if (isNegative && mProductData != null && mTargetLocation != null) {
            mView.showWrongToast(mView.getFormatString(R.string.negative_quants_instant_inventory,
                    mTargetLocation.getDisplayName(), mProductData.getDisplayName()));
        }

        // A negative total sets the count to 0 rather than to a negative value.
        if (!inventorySettings.isStartInventoryWithOne() && !mView.isScrap()) {
            if (mAvailableQty < 0) {
                mView.setItemsCount(0);
            } else {
                mView.setItemsCount(mAvailableQty);
            }
        }
    }

    /**
     * Clears the whole selection, counts and tag, date and source document; the scrap location is
     * kept. The target location is kept only in inventory mode when it is fixed or the
     * hold-location setting is on.
     */
    public void onCancel() {
        mView.resetProductButton();
        mProductData = null;
        mLotProduct = null;
        mProductOwner = null;
        mPackage = null;
        mAddition = null;
        mView.resetCustomerButton();
        mView.resetPackageButton(mView.isScrap() || inventorySettings.isAllowCreatingPackages());
        mView.resetLotButton();
        mView.resetAdditionButton();
        if (mView.isScrap() || !isFixedLocation && !inventorySettings.isHoldLocation()) {
            mTargetLocation = null;
            mView.resetLocationButton();
        }
        mView.setConfirmEnabled(false);
        mView.setDecimalNumPadEnabled(false);
        mView.setItemsCount(0);
        mView.resetAvailableQuantity(R.string.label_theoretical);
        mView.setVisibilityLotButton(false);
        mView.setCancelEnabled(false);
        mAvailableQty = 0;
        mTag = null;
        mLotDate = null;
        mInventoryDate = null;
        mSourceDocument = null;

        mView.setToolbarSubtitle("");

        mView.refreshMenu();

        // In inventory-adjustment mode the view is told the result is OK after the reset.
        if (mView.isInventoryAdjustment()) {
            mView.setResultOk();
        }

        quantsForPackage = new ArrayList<>();
        quantsForOneLocation = new ArrayList<>();
    }

    /**
     * Creates a local lot with only a name and no id or product; the count and theoretical
     * quantity are reset to 0, and the lot is created on the server at confirm time by
     * generateLot.
     */
    public void onClickSnackBar(String value) {
        mLotProduct = new ErpRecord();
        mLotProduct.put("name", value);
        mLotProduct.put("display_name", value);
        mAvailableQty = 0;
        mView.setItemsCount(0);
        updateAvailableQty();
        updateScreenData();
    }

    /**
     * Shows theoretical and reserved quantity with a colour: green when the count equals the
     * theoretical quantity within 1e-7, red otherwise, e.g. count 4 against 5 is red; scrap mode
     * uses the main text colour.
     */
    public void updateAvailableQty() {
        if (mProductData == null || mTargetLocation == null) {
            return;
        }

        int textColor;
        final boolean isQtyMoreAvailable = Math.abs(getQTY() - mAvailableQty) <= 0.0000001;
        final boolean isQtyLessAvailable = Math.abs(getQTY() - mAvailableQty) > 0.0000001;

        if (mView.isScrap()) {
            textColor = mView.getColorFromAttr(R.attr.textColorMain);
        } else {
            int colorId;
            if ((!(getQTY() > 0) || !isQtyLessAvailable) && isQtyMoreAvailable) {
                colorId = R.color.green;
            } else {
                colorId = R.color.red;
            }
            textColor = mView.getColor(colorId);
        }

        // toHexString of an opaque colour gives eight digits, e.g. ff00ff00, and dropping the
        // alpha pair leaves 00ff00 for the format string.
        String color = Integer.toHexString(textColor).substring(2);
        String theoretical = ValueHelper.floatToString(mAvailableQty);
        String reserved = ValueHelper.floatToString(mProductData.getReservedQty());
        String message = mView.getFormatString(R.string.format_qty_instant_inventory, color, theoretical, reserved);
        mView.setAvailableQuantity(message);
    }

    private String removeZeroEnding(String value) {
        String f = value;
        if (f.endsWith(".0")) {
            f = f.substring(0, f.length() - 2);
        }
        return f;
    }

    /**
     * Without the decimal pad a count below 1, e.g. 0.5, counts as 0.
     */
    private float getQTY() {
        float totalQty = mView.getItemsCount();
        if (totalQty < 1 && !mView.isDecimalNumPadEnabled()) {
            totalQty = 0f;
        }

        return totalQty;
    }

    /**
     * Adds product, location and lot filters to the base domain; the lot filter is used only
     * together with a product.
     */
    private List<Object[]> getDomainForQuants(boolean useSelectedProduct, boolean useState) {
        List<Object[]> domain = getBaseDomain(useState);
        if (mProductData != null) {
            domain.add(OEDomain.eq("product_id", mProductData.getId()));
        }
        if (mTargetLocation != null && mTargetLocation.getId() != null) {
            domain.add(OEDomain.eq("location_id", mTargetLocation.getId()));
        }

        if (mProductData != null && mLotProduct != null) {
            domain.add(OEDomain.eq("lot_id", mLotProduct.getId()));
        }

        return domain;
    }

    /**
     * The package filter is added only with a product: the selected package, or false for quants
     * outside any package. With useState the owner filter is the selected owner, or false when a
     * location is set and no owner is chosen.
     */
    private List<Object[]> getBaseDomain(boolean useState) {
        ArrayList<Object[]> domain = new ArrayList<>();

        domain.add(DefaultWarehouseConfig.getLocationTypeForSearchQuants());
        if (mProductData != null) {
            if (mPackage != null) {
                domain.add(OEDomain.eq("package_id", mPackage.getId()));
            } else {
                domain.add(OEDomain.eq("package_id", false));
            }
            if (mProductOwner != null && useState) {
                domain.add(OEDomain.eq("owner_id", mProductOwner.getId()));
            } else if (mTargetLocation != null && mProductData != null && useState){
                domain.add(OEDomain.eq("owner_id", false));
            }
        }
        return domain;
    }

    /**
     * Re-applying the current lot with product and location set only reloads the quantity; any
     * other lot becomes current and its product and location are resolved from its quants.
     */
    public void applyLot(ErpRecord lot) {
        if (mLotProduct != null && mProductData != null && mTargetLocation != null &&
                lot.getId().equals(mLotProduct.getId())) {
            getTheoreticalQuantity();
        } else {
            mLotProduct = lot;
            getProductDataByLot(mLotProduct);
        }
    }

    /**
     * A package is accepted only after a location is chosen; its quants are then loaded for the
     * product filter and the quantity is reloaded.
     */
    public void applyPackage(ErpRecord packageErpRecord) {
        if (mTargetLocation == null) {
            mView.showToast(R.string.please_scan_location);
        } else {
            mPackage = new StockQuantPackage(packageErpRecord);
            getQuantsForPackage();
            getTheoreticalQuantity();
            updateScreenData();
        }
    }

    /**
     * The dialog offers two actions: clear the package locally, or delete it on the server and
     * clear it after success; both reload the quantity.
     */
    public void editPackage()  {
        if (mPackage != null) {
            mView.showEditPackageDialog(mView.getFormatString(R.string.manage_package, mPackage.getName()), () -> {
                mPackage = null;
                getTheoreticalQuantity();
                updateScreenData();
            }, () -> {
                mView.showLoading();
                mRepository.deletePackage(mPackage.getId(), () -> {
                            mView.hideLoading();
                            mPackage = null;
                            getTheoreticalQuantity();
                            updateScreenData();
                        },
                        () -> mView.hideLoading());
            });
        }
    }

    /**
     * The loaded product goes through applyProduct with needIncrement true.
     */
    public void loadProduct(ErpId productId) {
        mView.showLoading();
        mRepository.loadProduct(productId, this::applyProduct, mView::hideLoading);
    }

    /**
     * Finds a lot's quants to set product, location and owner. The location filter is added only
     * when a location is set and either no product is chosen or the current product matches the
     * lot's product per ValueHelper.eq and is lot-tracked.
     */
    private void getProductDataByLot(ErpRecord lot) {
        mView.showLoading();

        final List<Object[]> domain = getBaseDomain(false);

        if (lot.getErpIdPair("product_id") != null) {
            domain.add(OEDomain.eq("product_id", lot.getErpIdPair("product_id").getKey()));
        }

        domain.add(OEDomain.eq("lot_id", lot.getId()));
        if (mTargetLocation != null &&
                (ValueHelper.eq(mProductData, lot.getErpIdPair("product_id")) && isProductTracking(LOT_TYPE)
                || mProductData == null)) {
            domain.add(OEDomain.eq("location_id", mTargetLocation.getId()));
        }

        mRepository.loadQuants(domain, stockQuantities -> {

            // Without autofill: older servers (isBelowV9) get lines merged first; no quants only
            // refreshes; one quant sets the location unless it is fixed; several quants reset the
            // count and theoretical quantity so the user can pick a location.
            boolean isNeedAutofill = !mView.isScrap() && inventorySettings.isAutoFillLocation();

            if (!isNeedAutofill) {
                List<StockQuantity> quants;
                if (mErpService.isBelowV9()) {
                    quants = mergeLines(stockQuantities);
                } else {
                    quants = stockQuantities;
                }

                if (quants.isEmpty()) {
                    getTheoreticalQuantity();
                    updateScreenData();
                } else if (!isFixedLocation) {
                    if (quants.size() == 1) {
                        ErpRecord quant = quants.get(0);
                        ErpIdPair location = quant.getErpIdPair("location_id");
                        mTargetLocation = new ErpRecord();
                        mTargetLocation.put("id", location.getKey().longValue());
                        mTargetLocation.put("name", location.getValue());
                        mTargetLocation.put("display_name", location.getValue());
                    } else {
                        mAvailableQty = 0;
                        mView.setItemsCount(0);
                        mView.resetAvailableQuantity(R.string.label_theoretical);
                        updateScreenData();
                    }
                }
            }

            // With the lot's product already selected the quants are reused directly; otherwise
            // that product is loaded first and the owner is reset.
            if (mProductData != null && mProductData.getId().equals(lot
                    .getErpIdPair("product_id").getKey())) {
                if (isNeedAutofill) {
                    processQuantsForLocation(stockQuantities);
                } else {
                    tryApplyOwner(stockQuantities);
                    getTheoreticalQuantity();
                    updateScreenData();
                }
            } else {
                mRepository.loadProduct(mLotProduct.getErpIdPair("product_id").getKey(),
                        (product) -> {
                            mProductData = new ProductVariant(product);
                            mView.setProductIcon(
                                    new ProductVariant(mProductData));
                            verifyDecimal();
                            mProductOwner = null;
                            updateScreenData();
                            if (isNeedAutofill) {
                                processQuantsForLocation(stockQuantities);
                            } else {
                                tryApplyOwner(stockQuantities);
                                getTheoreticalQuantity();
                            }
                        }, mView::hideLoading);
            }

        }, mView::hideLoading);
    }

    /**
     * Sums quants that share product, location and lot (two quants without a lot also match), e.g.
     * 3 and 4 become one line of 7. The first quant of each group is changed in place, and owner
     * and package are not compared.
     */
    private List<StockQuantity> mergeLines(List<StockQuantity> lines) {
        List<StockQuantity> linesMerged = new ArrayList<>();
        for (StockQuantity line : lines) {
            boolean isFound = false;
            for (StockQuantity mergedLine : linesMerged) {
                if (line.getProduct().equals(mergedLine.getProduct()) &&
                        line.getLocation().equals(mergedLine.getLocation()) &&
                        ((line.getLot() == null && mergedLine.getLot() == null)
                                || (line.getLot() != null && line.getLot().equals(mergedLine.getLot())))) {
                    float rawQty = mergedLine.getQuantity();
                    float newRawQty = line.getQuantity();

                    mergedLine.put(StockQuantity.getQuantityField(), rawQty + newRawQty);
                    isFound = true;
                    break;
                }
            }
            if (!isFound) {
                linesMerged.add(line);
            }
        }
        return linesMerged;
    }

    /**
     * A serial with a count above 1 is refused. Servers reporting version 15 or higher go straight
     * to callUpdate with no inventory id; older ones create an inventory, start it, then fill it.
     */
    public void performTransfer() {
        if (isProductTracking(SERIAL_TYPE) && getQTY() > 1 && mLotProduct != null) {
            mView.showToast(R.string.qty_cant_be_more_than_one_toast);
        } else {
            mView.showLoading();
            if (ErpService.getInstance().isV15AndHigher()) {
                callUpdate(null);
            } else {
                mRepository.createInventory(mProductData.getDisplayName(),
                        mTargetLocation.getId(),
                        mProductData.getId(),
                        mInventoryDate != null ? mView.formatDate(mInventoryDate) : null,
                        mTag,
                        mAddition,
                        this::startInventory,
                        mView::hideLoading);
            }
        }
    }

    /**
     * The inventory must be started before its line is written in callUpdate.
     */
    private void startInventory(ErpId inventoryId) {
        mRepository.startInventory(inventoryId, () -> callUpdate(inventoryId), mView::hideLoading);
    }

    /**
     * Builds one inventory line from the selection, with field names chosen by version:
     * inventory_quantity or product_qty, lot_id or prod_lot_id.
     */
    private void callUpdate(ErpId inventoryId) {
        ErpRecord dataRecord = new ErpRecord();
        InventoryLine line = new InventoryLine();

        line.put("product_id", mProductData.getId());
        line.put("location_id", mTargetLocation.getId());
        if (ErpService.getInstance().isV15AndHigher()) {
            line.put("inventory_quantity", getQTY());
        } else {
            line.put("product_qty", getQTY());
        }

        if (mLotProduct != null) {
            if (ErpService.getInstance().isV15AndHigher()) {
                line.put("lot_id", mLotProduct.getId());
            } else {
                line.put("prod_lot_id", mLotProduct.getId());
            }
        }

        if (mProductOwner != null) {
            line.put(InventoryLine.getOwnerField(), mProductOwner.getId());
        }

        if (mPackage != null) {
            line.put("package_id", mPackage.getId());
        }

        // The line is wrapped as a single create operation in line_ids, which is what
        // updateInventoryLine sends for older servers.
        dataRecord.put("line_ids", Collections.singletonList(new OE2ManyCreateOperation(line)));

        // With accounting enabled the date goes on the line for version 15 and higher and on the
        // inventory record otherwise; without a chosen date null is sent.
        if (Inventory.accountingModuleEnable()) {
            String accountingDate = mInventoryDate != null ? mView.formatDate(mInventoryDate) : null;

            if (ErpService.getInstance().isV15AndHigher()) {
                line.put("accounting_date", accountingDate);
            } else {
                dataRecord.put("accounting_date", accountingDate);
            }
        }

        // Quant path: create the line, optionally set its accounting date, then apply it. Success
        // and error both reset the screen.
        if (ErpService.getInstance().isV15AndHigher() && inventoryId == null) {
            line.put("user_id", false);
            mRepository.createInventoryOdoo15(line, (newId) -> {
                if (mInventoryDate != null) {
                    ErpRecord updateRecord = new ErpRecord();
                    updateRecord.put("accounting_date", mView.formatDate(mInventoryDate));
                    mRepository.updateModel("stock.quant", newId,
                            updateRecord,
                            () -> Log.d("mERP", "Accounting date update success"),
                            () -> Log.d("mERP", "Accounting date update finished"));
                }

                Runnable success = () -> {
                    mView.showToast(mView.getFormatString(R.string.toast_product_was_successfully_updated,
                            mProductData.getDisplayName(), mTargetLocation.getDisplayName()));
                    mView.hideLoading();
                    onCancel();
                };

                Runnable error = () -> {
                    mView.hideLoading();
                    onCancel();
                };

                // When applying returns a tracking confirmation action, the user confirms to
                // create it, or declines, which cancels the created inventory and resets the
                // screen.
                Consumer<WindowAction> onActionSuccess = action -> {
                    if (action.getResourceModel().equals("stock.track.confirmation")) {
                        mView.showConfirmDialog(R.string.tracked_products_dialog_title,
                                mView.getFormatString(R.string.tracked_products_dialog_message, mProductData.getDisplayName()),
                                () -> {
                                    mRepository.createStockTrackConfirmation(action, success, error);
                                },
                                () -> {
                                    mRepository.cancelInventoryOdoo15(newId);
                                    mView.hideLoading();
                                    onCancel();
                                });
                    }
                };

                mRepository.applyInventory(newId, onActionSuccess, success, error);

            }, mView::hideLoading);
        } else if (ErpService.getInstance().isV13()) {
            // Servers reporting version 13 use their own line update; any failure cancels the
            // inventory and resets the screen.
            mRepository.updateInventoryLineOdoo13(line, inventoryId, () -> validateInventory(inventoryId),
                    () -> {
                        mRepository.cancelInventory(inventoryId);
                        onCancel();
                        mView.hideLoading();
                    });
        } else {
            mRepository.updateInventoryLine(dataRecord, inventoryId, () -> validateInventory(inventoryId),
                    () -> {
                        mRepository.cancelInventory(inventoryId);
                        onCancel();
                        mView.hideLoading();
                    });
        }
    }

    /**
     * Validates the inventory; when the server returns a wizard action, the user is asked to
     * confirm. Declining cancels the inventory but keeps the current selection on screen, unlike
     * the error path, which also resets.
     */
    private void validateInventory(ErpId inventoryId) {
        Runnable success = () -> {
            mView.showToast(mView.getFormatString(R.string.toast_product_was_successfully_updated,
                    mProductData.getDisplayName(), mTargetLocation.getDisplayName()));
            onCancel();
            mView.hideLoading();
        };

        Runnable error = () -> {
            mRepository.cancelInventory(inventoryId);
            onCancel();
            mView.hideLoading();
        };
        Consumer<WindowAction> onActionSuccess = (action) -> {
            if (action.getResourceModel().equals("validate.inventory.adjustment.wizard")) {
                mView.showConfirmDialog(R.string.are_you_sure_that_inventory_is_finished,
                        mView.getString(R.string.are_you_sure_that_inventory_is_finished),
                        () -> {
                            mRepository.createInventoryAdjustmentWizardValidation(inventoryId, action, success, error);
                        },
                        () -> {
                            mRepository.cancelInventory(inventoryId);
                            mView.hideLoading();
                        });
            } else {
                mView.showConfirmDialog(R.string.tracked_products_dialog_title,
                        mView.getFormatString(R.string.tracked_products_dialog_message, mProductData.getDisplayName()),
                        () -> {
                            mRepository.createStockTrackConfirmation(action, success, error);
                        },
                        () -> {
                            mRepository.cancelInventory(inventoryId);
                            mView.hideLoading();
                        });
            }
        };

        mRepository.validateInventory(inventoryId, success, error, onActionSuccess);
    }

    /**
     * Returns true for handled menu ids so the caller stops processing; unknown ids return false.
     */
    public boolean onOptionsItemSelected(int itemId) {
        switch (itemId) {
            case R.id.menu_keyboard:
                mView.openHideKeyboard();
                return true;
            case R.id.menu_moves_history:
                openProductHistory();
                return true;
            case R.id.menu_info:
                mView.showProductInfo(mProductData.getId());
                return true;
            case R.id.menu_set_tag:
                setTagMark();
                return true;
            case R.id.menu_set_date:
                openSetDateDialog();
                return true;
            case R.id.menu_set_expiration_date:
                mView.showSetExpirationDialog();
                return true;
            case R.id.menu_source_document:
                 // The source document entered here is passed along with the scrap order in
                 // scrapProduct.
                 mView.showInputSourceDocumentDialog(mSourceDocument,
                            (input) -> mSourceDocument = input);
                 return true;
            case R.id.menu_scrap:
                scrapProduct();
                return true;
            case R.id.menu_settings:
                mView.transferToSettingsScreen();
                return true;
            default:
                return false;
        }
    }

    public boolean isLotScanned() {
        return mLotProduct != null;
    }

    /**
     * True only when the cached field list for stock.quant contains accounting_date.
     */
    public boolean isAccountingDateAvailable() {
        if (FieldsProvider.getInstance().isContains("stock.quant")) {
            String[] fields = FieldsProvider.getInstance().getFields("stock.quant");
            for (String field : fields) {
                if (field.equals("accounting_date")) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isProductSelected() {
        return mProductData != null;
    }

    private void openSetDateDialog() {
        mView.showSetDateDialog();
    }

    private void setTagMark() {
        mView.showSetTagDialog();
    }

    /**
     * Needs product and location; each selected value is copied into a pair and handed to the
     * view. companyId stays null when the location lacks company_id.
     */
    public void scrapProduct() {
        if (mProductData == null) {
            mView.showToast(R.string.select_product);
            return;
        }
        if (mTargetLocation == null) {
            mView.showToast(R.string.select_location);
            return;
        }

        ErpIdPair lotErpIdPair = mLotProduct != null ? new ErpIdPair(mLotProduct) : null;
        ProductVariant productVariant = mProductData != null ? new ProductVariant(mProductData) : null;
        ErpIdPair owner = mProductOwner != null ? new ErpIdPair(mProductOwner) : null;
        ErpIdPair packg = mPackage != null ? new ErpIdPair(mPackage) : null;
        ErpId scrapLocation = mScrapLocation != null ? mScrapLocation.getId() : null;
        ErpId companyId;
        if (mTargetLocation.contains("company_id")) {
            companyId = mTargetLocation.getErpIdPair("company_id").getKey();
        } else {
            companyId = null;
        }
        mView.createScrapOrder(productVariant, mTargetLocation, getQTY(),
                lotErpIdPair, owner, packg, scrapLocation, companyId, mSourceDocument);
    }

    public void setTag(String text) {
        // The tag "FBA" opens a separate edit dialog instead of being saved directly.
        if (!ValueHelper.isEmpty(text) && text.equals("FBA")) {
            mView.showEditTagDialog();
        } else {
            saveTag(text);
        }
    }

    public void saveTag(String text) {
        mTag = text;
        updateSubTitle();
        updateScreenData();
    }

    public void setDate(Date date) {
        mInventoryDate = date;
        updateSubTitle();
        updateScreenData();
    }

    public void setLotDate(Date date) {
        mLotDate = date;
        updateScreenData();
    }

    /**
     * Example: tag "A" with no date gives "A" followed by two spaces; no tag and no date gives an
     * empty subtitle.
     */
    private void updateSubTitle() {
        String subtitle = (mTag != null ? mTag + "  " : "") +
                (mInventoryDate != null ? mView.applyDateTranslation(mInventoryDate, ErpFieldType.DATE) : "");
        mView.setToolbarSubtitle(subtitle);
    }

    private void openProductHistory() {
        if (mProductData != null) {
            mView.transferToMoveHistoryScreen(mProductData);
        } else {
            mView.showToast(R.string.toast_transfer_no_product);
        }
    }

    /**
     * Offers to use the scanned or typed name as a new lot or serial, with the message chosen by
     * tracking type; untracked products get no offer.
     */
    private void createNewLot(String name) {
        if (isProductTracking()) {
            if (isProductTracking(LOT_TYPE)) {
                mView.showSnackBar(mView.getFormatString(R.string.toast_do_you_want_enter_lot, name), name);
            } else if (isProductTracking(SERIAL_TYPE)) {
                mView.showSnackBar(mView.getFormatString(R.string.toast_do_you_want_enter_sn, name), name);
            }
        }
    }

    /**
     * Without a matching record, the barcode is tried first as a new package, then as a lot name;
     * an error toast follows when the barcode is empty or both attempts fail.
     */
    public void processScanResult(String barcodeValue, int ownerType, ErpRecord ownerRecord) {
        if (ownerRecord == null) {
            // No record was found for the barcode
            if (ValueHelper.isEmpty(barcodeValue)
                    || (!tryHandleScannedPackage(barcodeValue)
                    && !tryHandleScannedLot(barcodeValue))) {
                mView.showWrongToast(mView.getFormatString(R.string.toast_format_no_items_found_for_barcode, barcodeValue));
            }
        } else {
            handleScannedRecord(ownerType, ownerRecord);
        }
    }

    /**
     * Uses the first of: a known lot, a lot name to create, a known serial, a serial name to
     * create; lot branches also take the expiration date. It returns true in every case.
     */
    private boolean processGS1LotSN(BaseScannerFragment.GS1BarcodeWrapper wrapper) {
        if (wrapper.getLot() != null) {
            mLotDate = wrapper.getExpirationDate() != null ? wrapper.getExpirationDate() : null ;
            mLotProduct = new StockProductionLot(wrapper.getLot().record);
        } else if (wrapper.getLotField() != null) {
            mLotDate = wrapper.getExpirationDate() != null ? wrapper.getExpirationDate() : null ;
            createNewLot(wrapper.getLotField());
        } else if (wrapper.getSerialNumber() != null) {
            mLotProduct = new StockProductionLot(wrapper.getSerialNumber().record);
        } else if (wrapper.getSerialNumberField() != null) {
            createNewLot(wrapper.getSerialNumberField());
        }
        return true;
    }

    /**
     * Applies every element of a GS1 scan: package and its location, product or packaging, lot or
     * serial, owner and quantity, then reloads quantities once.
     */
    public void processGS1BarcodeResult(String barcodeValue, BaseScannerFragment.GS1BarcodeWrapper wrapper) {
        // The handler is reset first so a handler left by an earlier scan cannot act on this one.
        gs1EventHandler = state -> {};
        if (wrapper.getPackage() != null) {
            mPackage = new StockQuantPackage(wrapper.getPackage().record);
            if (mPackage.getLocation() != null) {
                mTargetLocation = new StockLocation(mPackage.getLocation());
            }
        }

        if (wrapper.getProduct() != null) {
            // The lot or serial is applied only after applyProduct has set the product, because
            // its lot reset would otherwise drop a lot of another product.
            gs1EventHandler = (state) -> {
                if (state.equals(GS1_FINISH_HANDLE_PRODUCT)) {
                    gs1EventHandler = s -> {};
                    processGS1LotSN(wrapper);
                }
            };
            applyProduct(wrapper.getProduct().record, false);
        } else if (wrapper.getPackaging() != null) {
            gs1EventHandler = (state) -> {
                if (state.equals(GS1_FINISH_HANDLE_PRODUCT)) {
                    gs1EventHandler = s -> {};
                    processGS1LotSN(wrapper);
                }
            };
            applyProductPackage(new ProductPackaging(wrapper.getPackaging().record));
        } else if (wrapper.getLot() != null) {
            applyLot(wrapper.getLot().record);
        } else if (wrapper.getSerialNumber() != null) {
            applyLot(wrapper.getSerialNumber().record);
        } else if (wrapper.getLotField() != null) {
            createNewLot(wrapper.getLotField());
        } else if (wrapper.parseResult.contains(ApplicationIdentifier.SSCC) && wrapper.getPackageField() != null) {
            tryHandleScannedPackage(wrapper.getPackageField());
        }

        if (wrapper.getOwner() != null) {
            applyProductOwner(wrapper.getOwner().record);
        }

        // A GS1 quantity or weight is added to the current count; with packaging and no product
        // yet, the count becomes the packaging quantity.
        if (wrapper.getQty() != null) {
            mView.setItemsCount(mView.getQty() + wrapper.getQty().qty);
        } else if (wrapper.getWeight() != null) {
            mView.setItemsCount(mView.getQty() + wrapper.getWeight().floatValue());
        } else if (wrapper.getPackaging() != null && mProductData == null) {
            mView.setItemsCount(new ProductPackaging(wrapper.getPackaging().record).getQuantityByPackage());
        }

        // No parsed elements and no lot or package text means nothing was recognised.
        if (wrapper.gs1Results.isEmpty() && wrapper.getLotField() == null && wrapper.getPackageField() == null) {
            mView.showWrongToast(mView.getFormatString(R.string.toast_format_no_items_found_for_barcode, barcodeValue));
        } else {
            getTheoreticalQuantity();
            updateScreenData();
        }
    }

    /**
     * Creates a package named after the barcode only when packages are visible and may be created,
     * a location is set and no package is selected yet.
     */
    private boolean tryHandleScannedPackage(String barcodeValue) {
        if (inventorySettings.isPackageButtonVisible() && inventorySettings.isAllowCreatingPackages() &&
                mTargetLocation != null) {
            if (mPackage == null) {
                createPackage(barcodeValue);
                return true;
            }
        }

        return false;
    }

    /**
     * For tracked products, the current lot's name bumps the count; with product and location set
     * an unknown name offers a new lot; otherwise an error toast is shown.
     */
    private boolean tryHandleScannedLot(String barcodeValue) {
        if (isProductTracking()) {
            if (mLotProduct != null && mLotProduct.getName().equals(barcodeValue)) {
                mView.incrementCount();
                updateAvailableQty();
                return true;
            }
            if (mProductData != null && mTargetLocation != null) {
                createNewLot(barcodeValue);
                return true;
            }
            mView.showWrongToast(mView.getFormatString(R.string.toast_format_no_items_found_for_barcode, barcodeValue));
            return false;
        }
        mView.showWrongToast(mView.getFormatString(R.string.toast_format_no_items_found_for_barcode, barcodeValue));
        return false;
    }

    /**
     * Dispatches by the scan request code and records an event name; a scanned location is ignored
     * when the location is fixed.
     */
    private void handleScannedRecord(int ownerType, ErpRecord ownerRecord) {
        switch (ownerType) {
            case BaseScannerFragment.REQUEST_CODE_SCAN_PACKAGING_TYPE:
                applyProductPackage(new ProductPackaging(ownerRecord));
                mView.setEvent("scan_packaging");
                break;
            case BaseScannerFragment.REQUEST_CODE_SCAN_SOURCE_PACKAGE:
                applyPackage(ownerRecord);
                mView.setEvent("scan_src_pack");
                break;
            case BaseScannerFragment.REQUEST_CODE_SCAN_LOT:
                applyLot(ownerRecord);
                mView.setEvent("scan_lot");
                break;
            case BaseScannerFragment.REQUEST_CODE_SCAN_PRODUCT:
                applyProduct(ownerRecord);
                mView.setEvent("scan_product");
                break;
            case BaseScannerFragment.REQUEST_CODE_SCAN_PRODUCT_OWNER:
                applyProductOwner(ownerRecord);
                mView.setEvent("scan_owner");
                break;
            case BaseScannerFragment.REQUEST_CODE_SCAN_SOURCE_LOCATION:
                if (!isFixedLocation) {
                    applyLocation(ownerRecord);
                    mView.setEvent("scan_source");
                }
                break;
        }
    }

    /**
     * A lot without an id exists only locally, so it is created before the transfer.
     */
    public void onConfirmClick() {
        if (mLotProduct != null && mLotProduct.getId() == null) {
            generateLot();
        } else {
            performTransfer();
        }
    }

    /**
     * The new id is stored on mLotProduct before performTransfer so the inventory line can
     * reference it.
     */
    private void generateLot() {
        mView.showLoading();
        mRepository.createNewLot(mLotProduct.getName(), mProductData.getId(),
                mLotDate != null ? mView.formatDate(mLotDate) : null,
                (id) -> {
                    mLotProduct.setId(id);
                    performTransfer();
                }, mView::hideLoading);
    }

    /**
     * The location returned by the setting check is loaded and applied.
     */
    private void checkSettings() {
        mView.showLoading();
        mRepository.checkSetting(this::loadLocation, mView::hideLoading);
    }

    /**
     * Applies the user's default location when the first record holds it as a list. Otherwise, on
     * servers below version 11, the general setting is checked through checkSettings.
     */
    public void checkUserSetting() {
        mView.showLoading();
        mRepository.checkUserSetting((records) -> {
            boolean isValueFound = false;
            if (!ValueHelper.isEmpty(records) && records.get(0).contains(DEFAULT_LOCATION) &&
                    records.get(0).get(DEFAULT_LOCATION) instanceof ArrayList) {
                ArrayList listByUser = (ArrayList) records.get(0).get(DEFAULT_LOCATION);
                loadLocation(ErpId.erpIdWithData(listByUser.get(0)));
                isValueFound = true;
            }

            if (!isValueFound) {
                if (mErpService.isV11AndHigher()) {
                    boolean isCompanyAvailable = records.get(0).get("company_id") instanceof ArrayList;
                } else {
                    checkSettings();
                }
            }
        }, mView::hideLoading);
    }

    /**
     * Limits locations to the session's allowed companies; an empty list gives no restriction.
     */
    public Object[] getDomainForLocation() {
        List<ErpId> allowedCompaniesIds = ErpService.getInstance()
                .getSession()
                .getAllowedCompaniesIds();
        if (ValueHelper.isEmpty(allowedCompaniesIds)) return new Object[]{};
        return new Object[]{OEDomain.in("company_id", allowedCompaniesIds)};
    }

    /**
     * Scrap locations of the target location's company, or of the allowed companies, plus those
     * with no company, which the false value matches.
     */
    public Object[] getDomainForScrapLocation() {
        List<Object[]> domain = new ArrayList<>();
        domain.add(OEDomain.eq("scrap_location", true));
        if (mTargetLocation != null && mTargetLocation.contains("company_id")) {
            domain.add(OEDomain.in("company_id", Arrays.<Serializable>asList(
                    mTargetLocation.getErpIdPair("company_id").getKey(), false)));
        } else {
            List<ErpId> allowedCompaniesIds = ErpService.getInstance()
                    .getSession()
                    .getAllowedCompaniesIds();
            if (!ValueHelper.isEmpty(allowedCompaniesIds)) {
                List<Object> domainList = new ArrayList<>(allowedCompaniesIds);
                domainList.add(false);
                domain.add(OEDomain.in("company_id", domainList));
            }
        }

        return domain.toArray();
    }

    /**
     * Limits products to those found in the selected package's quants; without a package or quants
     * there is no restriction.
     */
    public Object[] getDomainForProduct() {
        if(mPackage == null || ValueHelper.isEmpty(quantsForPackage)) return new Object[]{};
        List<ErpId> productIds = Stream.of(quantsForPackage)
                .map(StockQuantity::getProduct)
                .filter(product -> !ValueHelper.isEmpty(product))
                .map(ErpIdPair::getKey)
                .distinct()
                .toList();
        if(!ValueHelper.isEmpty(productIds)) {
            return new Object[]{OEDomain.in("id", productIds)};
        }

        return new Object[]{};
    }

    private void checkCompanySetting(ErpId companyId) {
        mView.showLoading();
        mRepository.checkCompanySettings(companyId, (record) -> {
            if (record.contains("stock_inventory_location") && record
                    .get("stock_inventory_location") instanceof ArrayList) {
                loadLocation(ErpId.erpIdWithData(((ArrayList) record
                        .get("stock_inventory_location")).get(0)));
            }
        }, mView::hideLoading);
    }

    /**
     * The loaded location goes through applyLocation, which also refreshes quantities or searches
     * products.
     */
    private void loadLocation(ErpId id) {
        mRepository.loadLocation(id, this::applyLocation, mView::hideLoading);
    }

    /**
     * An empty name asks the server for the default package name before creating.
     */
    public void createPackageWithName(String packageName) {
        if (ValueHelper.isEmpty(packageName)) {
            mView.showLoading();
            mRepository.getDefaultName("stock.quant.package", this::createPackage, () -> mView.hideLoading());
        } else {
            createPackage(packageName);
        }
    }

    /**
     * On success the new id and name are applied through applyPackage, which still needs a
     * selected location.
     */
    private void createPackage(String name) {
        mView.showLoading();
        WarehouseService.shared().createPackage(name, new JsonResponseHandler<ErpNewRecordResponse>() {
            @Override
            public void onSuccess(ErpNewRecordResponse response) {
                applyPackage(new ErpRecord(new ErpIdPair(response.getResult(), name)));
            }

            @Override
            public void onFinish() {
                mView.hideLoading();
            }
        });
    }

    /**
     * An empty name fetches the server's default lot name; either way the lot is set through
     * onClickSnackBar without an id.
     */
    public void applyManualLot(String name) {
        if(name.equals("")) {
            mView.showLoading();
            mRepository.getDefaultName(StockProductionLot.getModel(), this::onClickSnackBar, () -> mView.hideLoading());
        } else {
            onClickSnackBar(name);
        }
    }
}
