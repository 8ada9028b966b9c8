/*
 * Backs the detail screen for one internal transfer line. It holds the chosen product, source
 * location, lot, owner, source package and unit of measure, plus the quantity still free for that
 * selection. The constructor unpacks these from records nested in the line under their model
 * names, and saveCardData writes them back under the same keys. Scans and GS1 barcodes change the
 * selection; each change queries stock quants through the repository with a domain built from the
 * current selection. processQuants turns the answer into the available quantity, colours the
 * quantity label and refreshes the buttons. A second, looser quant query per location feeds
 * getDomainForLot when lots must come from the source location.
 */
package com.bririzo.merp.ui.warehouse.presenters;

import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.warehouse.InternalTransfersItemDetailsView;
import com.bririzo.merp.ui.warehouse.config.DefaultWarehouseConfig;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.model.Warehouse;
import com.bririzo.merp.ui.warehouse.repositories.InternalTransferRepository;
import com.bririzo.merp.ui.warehouse.util.InternalTransferSettings;
import com.bririzo.merp.util.ValueHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class InternalTransfersItemDetailsPresenter {

    private final InternalTransfersItemDetailsView mView;
    /**
     * The transfer line being edited; the constructor reads it and saveCardData writes the current
     * selection back into it.
     */
    private final ErpRecord mRecord;
    private final Warehouse mWarehouse;

    private StockQuantPackage mSourcePackage;
    private StockLocation mSourceLocation;
    private StockProductionLot mLot;
    private Customer mOwner;
    private UnitOfMeasure unitOfMeasure;

    /**
     * Total quant quantity minus total reserved quantity for the current selection; it stays 0
     * until processQuants first runs.
     */
    private float availableQty;

    private final ProductVariant mProduct;

    /**
     * Quants for the product at the source location, whatever their lot, owner or package. They
     * are loaded only when lot-for-location is set and the product is tracked; otherwise this
     * stays null.
     */
    private ArrayList<StockQuantity> quantsForLocation;

    private final InternalTransferRepository repository;
    private final InternalTransferSettings settings;

    public InternalTransfersItemDetailsPresenter(InternalTransfersItemDetailsView mView,
                                                 ErpRecord recordLine,
                                                 InternalTransferSettings settings,
                                                 InternalTransferRepository repository,
                                                 Warehouse warehouse) {
        super();
        this.mView = mView;
        this.mRecord = recordLine;
        this.mWarehouse = warehouse;
        this.repository = repository;
        this.settings = settings;
        this.mProduct = new ProductVariant(recordLine);
        // Each optional part of the line is stored as a nested record under its model name; a
        // missing entry leaves the matching field null.
        if (recordLine.get("stock.location") != null) {
            this.mSourceLocation = new StockLocation((ErpRecord) recordLine.get("stock.location"));
        }
        if (recordLine.get(StockProductionLot.getModel()) != null) {
            this.mLot = new StockProductionLot((ErpRecord) recordLine.get(StockProductionLot.getModel()));
        }
        if (recordLine.get("stock.quant.package") != null) {
            this.mSourcePackage = new StockQuantPackage((ErpRecord) recordLine.get("stock.quant.package"));
        }
        if (recordLine.get("res.partner") != null) {
            this.mOwner = new Customer((ErpRecord) recordLine.get("res.partner"));
        }
        if (recordLine.get(UnitOfMeasure.getModel()) != null) {
            this.unitOfMeasure = new UnitOfMeasure((ErpRecord) recordLine.get(UnitOfMeasure.getModel()));
        }
        // Preloads the per-location quants so that getDomainForLot can limit the lot choice as
        // soon as the screen opens.
        if (settings.isLotForLocation() && this.mProduct.isProductTracking()) {
            this.loadQuantsForOneLocation();
        }
    }

    /**
     * Dispatches a scanned record by the request code it was scanned for. Codes not listed are
     * ignored, and a null record only shows the "no items found" toast.
     */
    public void processScanResult(String barcode, int requestCode, ErpRecord scannedRecord) {
        if(scannedRecord == null) {
            this.mView.showToast(mView.getFormatString(R.string.toast_format_no_items_found_for_barcode, barcode));
        } else {
            switch (requestCode) {
                case BaseScannerFragment.REQUEST_CODE_SCAN_SOURCE_LOCATION:
                    applySourceLocation(new StockLocation(scannedRecord));
                    break;
                case BaseScannerFragment.REQUEST_CODE_SCAN_LOT:
                    applyLot(new StockProductionLot(scannedRecord));
                    break;
                case BaseScannerFragment.REQUEST_CODE_SCAN_SOURCE_PACKAGE:
                    applySourcePackage(new StockQuantPackage(scannedRecord));
                    break;
                case BaseScannerFragment.REQUEST_CODE_SCAN_PRODUCT_OWNER:
                    applyCustomer(new Customer(scannedRecord));
                    break;
            }
        }
    }

    public void processGS1BarcodeResult(String barcode, BaseScannerFragment.GS1BarcodeWrapper gs1Barcode) {
        // A GS1 barcode can carry several parts at once. Each part present is applied on its own,
        // and each one starts its own quant query.
        if (gs1Barcode.getOwner() != null)
            applyCustomer(new Customer(gs1Barcode.getOwner().record));
        // A lot takes precedence over a serial number; either one becomes the line's lot.
        if (gs1Barcode.getLot() != null) {
            applyLot(new StockProductionLot(gs1Barcode.getLot().record));
        } else if (gs1Barcode.getSerialNumber() != null) {
            applyLot(new StockProductionLot(gs1Barcode.getSerialNumber().record));
        }
        BaseScannerFragment.GS1BarcodeResult resultPackage = gs1Barcode.getPackage();
        // A package part is used as the source package only when it was resolved for the
        // source-package request code.
        if (resultPackage != null && resultPackage.requestCode == BaseScannerFragment.REQUEST_CODE_SCAN_SOURCE_PACKAGE)
            applySourcePackage(new StockQuantPackage(resultPackage.record));
        // Adds the encoded quantity minus one to the current count; for example, a count of 1 and
        // a GS1 quantity of 6 give 6. A weight is used the same way when no quantity is encoded.
        if (gs1Barcode.getQty() != null)
            mView.setItemsCount(mView.getItemsCount() + gs1Barcode.getQty().qty - 1);
        else if (gs1Barcode.getWeight() != null)
            mView.setItemsCount(mView.getItemsCount() + gs1Barcode.getWeight().floatValue() - 1);

        // When none of the barcode's parts resolved, a warning toast is shown instead of
        // refreshing the buttons.
        if (gs1Barcode.gs1Results.isEmpty())
            mView.showWrongToast(mView.getFormatString(R.string.toast_format_no_items_found_for_barcode, barcode));
        else
            updateScreen();
    }

    public void applySourceLocation(StockLocation sourceLocation) {
        // When holding is on, only the first source location is accepted; later ones are ignored
        // and start no quant query.
        if (mSourceLocation != null && settings.isHoldSrcLocation())
            return; //hold src location

        this.mSourceLocation = sourceLocation;
        // Available quantity is requested for the new location; the per-location cache is then
        // reloaded when lot-for-location applies to this product.
        repository.loadQuants(getDomain(),  this::processQuants, mView::hideLoading);
        if (settings.isLotForLocation() && this.mProduct.isProductTracking())
            this.loadQuantsForOneLocation();
    }

    public void applyLot(StockProductionLot stockLot) {
        // Rescanning the lot already chosen for this product adds one item when the product is
        // tracked by lot, and shows the "serial exists" toast otherwise. In every case the scanned
        // lot becomes the current one and quants are reloaded.
        if (ValueHelper.eq(stockLot.getProduct().getKey(), this.mProduct.getId())) {
            if (this.mLot != null && this.mLot.equals(stockLot)) {
                if (trackingBy("lot"))
                    incrementCount();
                else
                    mView.showToast(mView.getString(R.string.serial_exist));
            }
        }
        this.mLot = stockLot;
        repository.loadQuants(getDomain(), this::processQuants, mView::hideLoading);
    }

    public void applyCustomer(Customer customer) {
        this.mOwner = customer;
        repository.loadQuants(getDomain(), this::processQuants, mView::hideLoading);
    }

    public void applySourcePackage(StockQuantPackage resultPackage) {
        this.mSourcePackage = resultPackage;
        repository.loadQuants(getDomain(), this::processQuants, mView::hideLoading);
    }

    /**
     * Example: quants of 10 with 2 reserved and 5 with none reserved give 15 - 2 = 13 available;
     * an empty list gives 0.
     */
    private void processQuants(List<StockQuantity> quants) {
        float qty = 0;
        float reserved = 0;
        for (StockQuantity quant : quants) {
            qty += quant.getQuantity();
            reserved += quant.getReservedQuantity();
        }
        availableQty = qty - reserved;
        setQtyData();
        updateScreen();
    }

    private void loadQuantsForOneLocation() {
        repository.loadQuants(getDomainForOneLocation(),  this::processQuantsForOneLocation, mView::hideLoading);
    }

    private void processQuantsForOneLocation(List<StockQuantity> quants) {
        this.quantsForLocation = new ArrayList<>();
        this.quantsForLocation.addAll(quants);
    }

    /**
     * The lot picker always filters by product. When lot-for-location is set and the cache holds
     * quants, it also limits ids to the lots of those quants, skipping quants that have no lot. A
     * null or empty cache adds no such limit.
     */
    public Object[] getDomainForLot() {
        List<Object[]> domain = new ArrayList<>();
        domain.add(OEDomain.eq("product_id", mProduct.getId()));
        if (settings.isLotForLocation()) {
            if (!ValueHelper.isEmpty(quantsForLocation)) {
                List<ErpId> ids = new ArrayList<>();
                for (StockQuantity item : quantsForLocation) {
                    if (item.getLot() != null)
                        ids.add(item.getLot().getKey());
                }
                domain.add(OEDomain.in("id", ids));
            }
        }
        return domain.toArray();
    }

    public void updateScreen() {
        updateProductButton();
        updateSrcLocationButton();
        updateLotButton();
        updateOwnerButton();
        updateSourcePackageButton();
    }

    public void verifyDecimal() {
        // Decimal entry is allowed only when the unit rounds below one; for example, rounding 0.01
        // enables it and rounding 1 disables it.
        mView.setDecimalNumPadEnabled(unitOfMeasure.getRounding() < 1);
    }

    public void setVisibilityLotButton(boolean visible) {
        mView.setVisibilityLotButton(visible);
    }

    public void setVisibilityOwnerButton(boolean visible) {
        mView.setVisibilityOwnerButton(visible);
    }

    public void setVisibilitySrcPackageButton(boolean visible) {
        mView.setVisibilitySrcPackageButton(visible);
    }

    public boolean isProductTracking() {
        return this.mProduct.isProductTracking();
    }

    public ErpRecord getRecord() {
        return mRecord;
    }

    private void updateProductButton() {
        mView.setTitleProductButton(this.mProduct.getDisplayName());
        // The product is fixed for this line, so its button is always disabled.
        mView.setEnableProductButton(false);
        setProductIcon();
    }

    private void updateSrcLocationButton() {
        // The location button is disabled while the hold-source-location setting is on, matching
        // applySourceLocation ignoring new locations.
        mView.setEnableSrcLocationButton(!this.settings.isHoldSrcLocation());
        if(this.mSourceLocation != null && !ValueHelper.isEmpty(this.mSourceLocation.getDisplayName()))
            mView.setTitleLocationButton(this.mSourceLocation.getDisplayName());
        else
            mView.resetSrcLocationButton();
    }

    private void updateLotButton() {
        if (this.mLot != null && !ValueHelper.isEmpty(this.mLot.getDisplayName())) {
            String buttonTitle = this.mLot.getDisplayName();

            // The expiry date is appended only for lot-tracked products; the label resource
            // depends on the server version check isV14.
            if (this.trackingBy("lot")) {
                Date date = this.mLot.getDateValue(StockProductionLot.getLifeExpirationDateField());
                if (date != null) {
                    int formatResID = ErpService.getInstance().isV14() ?
                            R.string.best_before_format :
                            R.string.end_of_life_format;
                    buttonTitle = buttonTitle + "\n" +
                            mView.getFormatString(formatResID, mView.applyDateTranslation(date, ErpFieldType.DATE));
                }
            }

            mView.setTitleLotButton(buttonTitle);
        } else {
            mView.resetLotButton();
        }
    }

    private void updateOwnerButton() {
        if(this.mOwner != null && !ValueHelper.isEmpty(this.mOwner.getDisplayName())) {
            mView.setTitleOwnerButton(this.mOwner.getDisplayName());
        } else {
            // Without an owner the button is reset, and the view's own owner flag decides whether
            // it is shown.
            mView.resetOwnerButton();
            setVisibilityOwnerButton(mView.isOwnerEnabled());
        }
    }

    private void updateSourcePackageButton() {
        mView.setEnabledPackageButton(true);
        if(this.mSourcePackage != null && !ValueHelper.isEmpty(this.mSourcePackage.getDisplayName())) {
            mView.setTitleSrcPackageButton(this.mSourcePackage.getDisplayName());
        } else {
            // Without a source package the button is reset, and the view's source-package flag
            // decides whether it is shown.
            mView.resetSrcPackageButton();
            setVisibilitySrcPackageButton(mView.isSourcePackageEnabled());
        }
    }

    private float getQTY() {
        float qty = mView.getItemsCount();

        // A count below one counts as zero unless decimal entry is on; for example, 0.5 with the
        // whole-number keypad gives 0.
        if (qty < 1 && !mView.isDecimalNumPadEnabled())
            qty = 0f;
        return qty;
    }

    public void setQtyData() {
        // The label needs both a product and a source location; otherwise it falls back to the
        // plain "available" text.
        if (mProduct != null && mSourceLocation != null) {
            String formattedQty;
            float qty = getQTY();
            int qtyColorRes;
            // The colour compares the entered count with the available quantity. For example, with
            // 13 available, 5 is yellow, 13 is green, and 20 or 0 is red; 0 with 0 available is
            // green. The label text shows the available quantity, and the count only picks the
            // colour.
            if (qty > 0 && qty < availableQty)
                qtyColorRes = R.color.yellow;
            else if (qty == availableQty)
                qtyColorRes = R.color.green;
            else
                qtyColorRes = R.color.red;

            int qtyColor = mView.getColor(qtyColorRes);
            // For an opaque colour, toHexString gives the eight digits AARRGGBB, and dropping the
            // first two leaves RRGGBB for the format string.
            String colorHex = Integer.toHexString(qtyColor).substring(2);

            formattedQty = mView.getFormatString(R.string.format_qty_short_2, colorHex, ValueHelper.floatToString(this.availableQty));
            mView.setAvailableQuantity(formattedQty);
        } else {
            mView.resetAvailableQty(R.string.label_available);
        }
    }

    public Object[] getDomainForLocation() {
        List<Object[]> domain = new ArrayList<>();
        if(mWarehouse != null && mWarehouse.getCompanyId() != null)
            domain.add(OEDomain.in("company_id", Arrays.<Serializable>asList(mWarehouse.getCompanyId().getKey(), false)));
        return domain.toArray();
    }

    public Object[] getDomainForSourcePackage() {
        // Matches packages at the chosen source location; with no location chosen, any package
        // that has a location.
        if (this.mSourceLocation != null)
            return new Object[] {OEDomain.eq("location_id", this.mSourceLocation.getId())};
        else
            return new Object[] {OEDomain.neq("location_id", false)};
    }

    public boolean onOptionsItemSelected(int id) {
        // Returns true when this id is handled, so the caller handles other menu ids itself.
        if (id == R.id.menu_keyboard) {
            this.mView.openHideKeyboard();
            mView.invalidateOptionsMenu();
        } else if (id == R.id.menu_moves_history) {
            openProductHistory();
        } else {
            return false;
        }
        return true;
    }

    private void openProductHistory(){
        if (mProduct != null)
            this.mView.transferToMoveHistoryScreen(mProduct);
        else
            this.mView.showToast(mView.getString(R.string.toast_transfer_no_product));
    }

    /**
     * Filters by product and location only, plus the location-type filter. Lot, owner and package
     * are left out so the result covers every lot at that location.
     */
    private List<Object[]> getDomainForOneLocation() {
        List<Object[]> domain = new ArrayList<>();
        if (mProduct != null) {
            domain.add(OEDomain.eq("product_id", mProduct.getId()));
        }
        if (mSourceLocation != null) {
            domain.add(OEDomain.eq("location_id", mSourceLocation.getId()));
        }
        domain.add(DefaultWarehouseConfig.getLocationTypeForSearchQuants());
        return domain;
    }

    /**
     * Owner and package are always constrained: when none is chosen the domain requires false, so
     * quants with an owner or a package are not counted. An unset lot adds no condition and
     * matches all lots. For example, with no lot and no owner chosen, owned quants are left out
     * but quants of every lot are counted.
     */
    private List<Object[]> getDomain() {
        List<Object[]> domain = new ArrayList<>();
        if (mProduct != null)
            domain.add(OEDomain.eq("product_id", mProduct.getId()));

        if (mSourceLocation != null)
            domain.add(OEDomain.eq("location_id", mSourceLocation.getId()));

        if (mLot != null)
            domain.add(OEDomain.eq("lot_id", mLot.getId()));

        if (mOwner != null)
            domain.add(OEDomain.eq("owner_id", mOwner.getId()));
        else
            domain.add(OEDomain.eq("owner_id", false));

        if (mSourcePackage != null)
            domain.add(OEDomain.eq("package_id", mSourcePackage.getId()));
        else
            domain.add(OEDomain.eq("package_id", false));

        domain.add(DefaultWarehouseConfig.getLocationTypeForSearchQuants());
        return domain;
    }

    public Warehouse getWarehouse() {
        return mWarehouse;
    }

    /**
     * False whenever the product or its tracking value is missing; otherwise compares tracking
     * with the given value.
     */
    private boolean trackingBy(String value) {
        return mProduct != null &&
                mProduct.getTracking() != null &&
                mProduct.getTracking().equals(value);
    }

    public boolean onHandleScannedCode(String code) {
        // Scanning the product's own barcode or default_code adds one item. Serial-tracked
        // products are never counted this way, and the method returns false so the code is handled
        // elsewhere.
        if (mProduct != null && !this.mProduct.isSerialTracking()) {
            if (code.equals(mProduct.getStringValue("barcode")) ||
                    code.equals(mProduct.getStringValue("default_code"))) {
                incrementCount();
                return true;
            }
        }
        return false;
    }

    private void incrementCount() {
        mView.incrementCount();
    }

    private void setProductIcon() {
        mView.setProductIcon();
    }

    public void getAvailableQty() {
        // With no source location no query is made, and availableQty keeps its previous value.
        if (mSourceLocation != null) {
            repository.loadQuants(getDomain(), this::processQuants, mView::hideLoading);
        }
    }

    public void saveCardData() {
        // Writes the selection back under the same keys the constructor reads, so an unset part is
        // stored as null, together with the entered count and the last available quantity.
        mRecord.put("stock.location", mSourceLocation);
        mRecord.put(StockProductionLot.getModel(), mLot);
        mRecord.put("res.partner", mOwner);
        mRecord.put("stock.quant.package", mSourcePackage);
        mRecord.put("product_quantity", mView.getItemsCount());
        mRecord.put("available_quantity", availableQty);
    }
}
