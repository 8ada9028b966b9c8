package com.bririzo.merp.ui.warehouse.framents;
import android.widget.Button;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.scan.ApplicationIdentifier;
import com.bririzo.merp.ui.scan.model.BarcodeSettings;
import com.bririzo.merp.ui.scan.util.BarcodeType;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.config.IWarehouseConfig;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;
import com.bririzo.merp.ui.warehouse.views.InventoryNumPadComponent;
import com.bririzo.merp.ui.warehouse.views.NumPadComponent;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonLocationView;
import com.bririzo.merp.ui.warehouse.views.buttons.ScanButtonProductView;
import com.bririzo.merp.util.Config;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WarehouseTransferOdoo11Fragment extends BaseScannerFragment
    implements NumPadComponent.CountChangedCallback {
  private ScanButtonLocationView mDestinationButton;
  private ScanButtonLocationView mSourceButton;
  private Button mConfirmButton;
  private InventoryNumPadComponent mInvNumPad;
  private ScanButtonProductView mProductButton;
  private PackOperation mPackOperation;
  private List<PackOperation> mPackOperations = new ArrayList<>();
  private ErpRecord mSourceLocation;
  private StockQuantPackage mSourcePackage;
  private ErpRecord mDestinationLocation;
  private ErpRecord mProductData;
  private StockQuantPackage mDestinationPackage;
  private boolean isAddNewItem;
  private boolean isGS1Code;
  private boolean isGS1CodeWithQty;

  private WHTransferSettings mSettings;
  private ArrayList<PackOperation> mCollectedSerialNumber = new ArrayList<>();
  private boolean isApplyDefaultLot = false;
  private UnitOfMeasure currentUoM;
  private ErpIdPair erpLotPair;
  private Date bestExpirationDate;
  private Date bestBeforeDate;
  private boolean toConfirmProduct = false;
  private boolean srcPackageWasConfirmed = true;
  private boolean srcLocationWasConfirmed = true;

  private Consumer<Integer> gs1EventHandler = integer -> {
    // Initiate empty consumer
  };

  private boolean needToProcessQty = false;

  /**
   * Search profiles and their domains are rebuilt on every scan because they depend on what has
   * already been selected.
   */
  @Override
  public void onScan(String text) {
    dismissSnackbar();
    isGS1Code = false;
    isGS1CodeWithQty = false;
    List<ItemSearchTask.SearchProfile> searchProfiles = new ArrayList<>();
    IWarehouseConfig settings = Config.Warehouse.configFactory.config(mActivity);
    BarcodeSettings warehouseDestinationSettings =
        settings.getWarehouseDestinationSettings();
    warehouseDestinationSettings.setDomain(getDomainForLocation());
    mDestinationProfile.scannerSettings = warehouseDestinationSettings;
    mSourcePackageProfile.scannerSettings =
        new BarcodeSettings(BarcodeType.UNKNOWN, "name", getDomainForSourcePackage());

    mDestinationPackageProfile.scannerSettings =
        new BarcodeSettings(BarcodeType.UNKNOWN, "name",
            getDomainForDestinationPackage(true));

    if (isOutZoneAndShowNextProductOnForDropp() && mSourceLocation == null && mSourceButton.isEnabled()) {
      searchProfiles.add(mSourceProfile);
    } else if (isOutZoneAndShowNextProductOnForDropp() && mProductData == null) {
      searchProfiles.add(mProductProfile);
    } else if (isOutZoneAndShowNextProductOnForDropp() && mDestinationPackage == null && isPackageEnable()) {
      searchProfiles.add(mDestinationPackageProfile);
    } else {
      BarcodeSettings warehouseSourceSettings = settings.getWarehouseSourceSettings();
      warehouseSourceSettings.setDomain(getDomainForSourceLocation());
      mSourceProfile.scannerSettings = warehouseSourceSettings;
      // The source profile is offered until a source is set, or again while it is unconfirmed;
      // otherwise scans are matched against destinations.
      if (mSourceLocation == null && mSourceButton.isEnabled() || !srcLocationWasConfirmed) {
          searchProfiles.add(mSourceProfile);
          if(isPackageEnable()) {
            searchProfiles.add(mSourcePackageProfile);
          }
      } else {
        searchProfiles.add(mDestinationProfile);
      }

      if (mProductData != null) {
        mPackagingTypeProfile.scannerSettings =
            Config.Warehouse.configFactory.config(getActivity()).getPackagingType();
        if (ErpService.getInstance().isV15AndHigher()) {
          mPackagingTypeOdoo15Profile.scannerSettings =
              Config.Warehouse.configFactory.config(getActivity()).getPackagingType();
        }
      }

      if (ErpService.getInstance().isV15AndHigher()) {
        searchProfiles.add(mPackagingTypeOdoo15Profile);
      }

      searchProfiles.add(mPackagingTypeProfile);
      searchProfiles.add(mProductProfile);
      // Lots are searched only before an operation exists or when the product is lot or serial
      // tracked.
      if ((mPackOperation == null) || isLotTracking() || (isSerialTracking())) {
        searchProfiles.add(mLotProfile);
      }

      if (mProductData != null || mPackOperation != null) {
        ErpId id = (mProductData != null ? mProductData.getId() : mPackOperation.getProduct().getKey());
        BarcodeSettings lotSettings =
            Config.Warehouse.configFactory.config(getActivity()).getLotSettings();
        // Limits lot matches to the product in hand, falling back to the operation's product.
        lotSettings.setDomain(OEDomain.create(OEDomain.eq("product_id", id)));
        mLotProfile.scannerSettings = lotSettings;
      }

      if (ErpPreference.isTrackingOwner(mActivity)) {
        searchProfiles.add(mProductOwnerProfile);
      }

      if (isPackageEnable()) {
        // Input zone always scans destination packages; otherwise an unconfirmed source package,
        // or no operation yet outside add-new mode, means source packages.
        if (isInputZone()) {
          searchProfiles.add(mDestinationPackageProfile);
        } else if (!srcPackageWasConfirmed && mSourcePackage != null) {
          searchProfiles.add(mSourcePackageProfile);
        } else if (mPackOperation == null && !isAddNewItem) {
          searchProfiles.add(mSourcePackageProfile);
        } else {
          searchProfiles.add(mDestinationPackageProfile);
        }
      }
    }
    setSearchProfile(Stream.of(searchProfiles).toArray(ItemSearchTask.SearchProfile[]::new));
    super.onScan(text);
  }

  @Override
  protected void handleScannedCode(String code) {
    // Rescanning the current product's barcode or internal reference counts one more unit instead
    // of starting a search.
    if(mProductData != null && (code.equals(mProductData.getStringValue("barcode"))
            || code.equals(mProductData.getStringValue("default_code")))) {
      incrementCount();
    } else if (isWaitScanNewSerialNumber() && !isGS1Barcode(code)){
      addNewSerial(code);
    } else {
      super.handleScannedCode(code);
    }
  }

  /**
   * True only while fewer serials are collected than there are operations, so scanning stops being
   * treated as serial entry once each operation has one.
   */
  private boolean isWaitScanNewSerialNumber() {
    return
        !isApplyDefaultLots() &&
        isSerialTracking() &&
        mSourceLocation != null &&
        mDestinationLocation != null &&
        mProductData != null &&
        isAllowLotCreate() &&
        !isAllowUseExist() &&
        (mCollectedSerialNumber == null || mCollectedSerialNumber.size() < mPackOperations.size());
  }

  private void tryCreatingNewLot(String code) {

    if(isOutZoneAndShowNextProductOnForDropp()) {
      checkPickingStepOrderDropp();
    }

    else if(toConfirmProduct && mProductData == null){
      showConfirmSnackbar(R.string.scan_product_firstly);
    }
    else if (isLotTracking() &&
        !isApplyDefaultLot &&
        ((mPackOperation != null && mPackOperation.getLot() == null) || isAddNewItem) &&
        isAllowLotCreate()) {

      // On V14 with expiry dates enabled a dialog collects the lot; otherwise the code is kept as
      // a lot name with no id and the handler is signalled with 2.
      if (ErpPreference.expireDateEnable(requireContext()) && ErpService.getInstance().isV14()) {
        enterLotDialog(code);
      } else {
        erpLotPair = new ErpIdPair();
        erpLotPair.setValue(code);
        gs1EventHandler.accept(2);
      }
      refreshUI();
    } else if (!isAllowLotCreate() && isAllowUseExist()) {
      showWrongScan(getString(R.string.not_possible_create_new_lot));
    } else {
      showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, code));
    }
  }

  /**
   * A serial is created only while some operation still lacks a lot or a new item is being added;
   * generateLot hands the result to addNewSerial.
   */
  private void creatingNewSerial(String code) {
    if (!isApplyDefaultLot &&
        ((mPackOperation != null && isHaveOperationWithoutLot()) || isAddNewItem) &&
        isAllowLotCreate()) {
      generateLot(code, this::addNewSerial);
    } else {
      showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, code));
    }
  }

  private boolean isHaveOperationWithoutLot() {
    for (PackOperation pack : mPackOperations) {
      if (pack.getLot() == null && !isContains(mCollectedSerialNumber, pack)) {
        return true;
      }
    }
    return false;
  }

  private void addNewSerial() {
    if (isSerialTracking()) {
      if (!isAddNewItem) {
        for (PackOperation pack : mPackOperations) {
          if (pack.getLot() == null && !isContains(mCollectedSerialNumber, pack)) {
            addNewSerial(erpLotPair, pack);
            break;
          }
        }
      } else {
        // In add-new-item mode there is no existing operation, so a fresh record holding only the
        // lot is collected and counted.
        PackOperation packOperation = new PackOperation(new ErpRecord());
        packOperation.put("confirm_lot", true);
        packOperation.put("need_matching", false);
        packOperation.put("lot_id", erpLotPair);
        if (!mCollectedSerialNumber.contains(packOperation)) {
          mCollectedSerialNumber.add(packOperation);
          incrementCount();
          refreshUI();
        } else {
          showWrongScan(getString(R.string.serial_number_has_been_added, erpLotPair.getValue()));
        }
      }
    }
  }

  /**
   * Rejects a name already collected, then gives it to the first operation that has no lot and is
   * not collected yet; if none remains, the scan is ignored.
   */
  private void addNewSerial(String code) {
    for (PackOperation pack : mCollectedSerialNumber) {
      if (ValueHelper.eq(pack.getLotName(), code)) {
        showWrongScan(getString(R.string.serial_number_has_been_added, code));
        return;
      }
    }
    for (PackOperation pack : mPackOperations) {
      if (pack.getLot() == null && !isContains(mCollectedSerialNumber, pack)) {
        addNewSerial(code, pack);
        break;
      }
    }
  }

  /**
   * Compares with ValueHelper.equals rather than List.contains.
   */
  private boolean isContains(List<PackOperation> collectedSerial, ErpRecord operation) {
    for (ErpRecord pack : collectedSerial) {
      if (ValueHelper.equals(pack, operation)) {
        return true;
      }
    }
    return false;
  }

  /**
   * The pad shows how many collected entries have confirm_lot set, e.g. three confirmed serials
   * give a quantity of 3.
   */
  private void addNewSerial(ErpIdPair code, PackOperation packOperation) {
    if (isContains(mCollectedSerialNumber, packOperation)) {
      showWrongScan(getString(R.string.serial_number_has_been, code.getValue()));
    } else {
      PackOperation newPack = new PackOperation(packOperation);
      newPack.put("lot_id", code);
      newPack.put("confirm_lot", true);
      newPack.put("need_matching", true);
      mCollectedSerialNumber.add(newPack);
      int counter = 0;
      for (PackOperation pack : mCollectedSerialNumber) {
        if (pack.contains("confirm_lot") && pack.getBooleanValue("confirm_lot")) {
          counter++;
        }
      }
      mInvNumPad.setInitialValue(counter);
      refreshUI();
    }
  }

  private void addNewSerial(String code, PackOperation packOperation) {
    if (isContains(mCollectedSerialNumber, packOperation)) {
      showWrongScan(getString(R.string.serial_number_has_been, code));
    } else {
      PackOperation newPack = new PackOperation(packOperation);
      newPack.put("lot_id", null);
      newPack.put("lot_name", code);
      newPack.put("confirm_lot", true);
      newPack.put("need_matching", true);
      mCollectedSerialNumber.add(newPack);
      // Every entry here is confirmed, so the list size is the count.
      int counter = mCollectedSerialNumber.size();
      mInvNumPad.setInitialValue(counter);
      refreshUI();
    }
  }

  /**
   * True means the scan was consumed, even if the step below only showed an error; false lets the
   * caller report the code as not found.
   */
  private boolean tryCreateLotSerial(String code) {
    if (mPackOperation == null && !isAddNewItem) {
      showConfirmSnackbar(R.string.scan_product_firstly);
      return false;
    } else {
      if (isLotTracking()) {
        tryCreatingNewLot(code);
        return true;
      } else if (isSerialTracking()) {
        creatingNewSerial(code);
        return true;
      }
      return false;
    }
  }

  private void setProductIcon() {
    setProductIcon(mProductData);
  }

  private void setProductIcon(ErpRecord productData) {
    if (ErpPreference.isShowImageSetting(mActivity)) {
      mProductButton.setImage(new ProductVariant(productData));
    }
  }

  /**
   * No package is created when a destination package is already set and package tracking is off.
   */
  private boolean tryCreatePackage(String code) {
    if ((mDestinationPackage != null ||
        (mPackOperation != null && mPackOperation.getDestinationPackage() != null)) &&
        !ErpPreference.isTrackingPackage(mActivity)) {
      return false;
    } else {
      if((!isOutZoneAndShowNextProductOnForDropp() || isPackageEnable()) && mDestinationButton.isEnabledPackage() && isPackageEnable()) {
        // Creation needs a non-empty code, source, product and, for tracked products, a lot or
        // processed serial already supplied.
        if (isAllowCreatePackage() &&
            !ValueHelper.isEmpty(code) &&
            mSourceLocation != null &&
            mProductData != null &&
          (isOutZoneAndShowNextProductOnForDropp() || (!isLotTracking() && !isSerialTracking()) ||
            (isLotTracking() && !ValueHelper.isEmpty(erpLotPair)) ||
            (isSerialTracking() && !ValueHelper.isEmpty(getProcessedSerialNumberString())))) {
          createNewPackage(code, false);
          return true;
        } else {
          return false;
        }
      } else {
        return false;
      }
    }
  }

  @Override
  protected void processScanResult(
      String text,
      int requestCode,
      ErpRecord data
  ) {
    // An unmatched code is tried as a new package first, then as a new lot or serial, and only
    // then reported as not found.
    if (data == null && tryCreatePackage(text)) {
      return;
    }

    if (data == null && tryCreateLotSerial(text)) {
      return;
    }

    if (data == null) {
      if(isOutZoneAndShowNextProductOnForDropp()) {
        checkPickingStepOrderDropp();
      } else {
        showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, text));
      }
      return;
    }

    switch (requestCode) {
      case 11:
        applySource(data);
        Events.eventPickingTransfer("scan_source");
        break;
      case 12:
        applyDestination(data);
        Events.eventPickingTransfer("scan_dest");

        break;
      case 10:
        applyProduct(data);
        Events.eventPickingTransfer("scan_product");

        break;
      case 15:
        applySourcePackage(data);
        Events.eventPickingTransfer("scan_src_pack");

        break;
      case 16:
        applyDestinationPackage(data);
        Events.eventPickingTransfer("scan_dest_pack");

        break;
      case 19:
        applyLot(new StockProductionLot(data), text);
        Events.eventPickingTransfer("scan_lot");

        break;
      case 14:
        applyCustomer(new Customer(data));
        Events.eventPickingTransfer("scan_owner");
        break;
      case 18:
      case 181:
        applyProductPackage(new ProductPackaging(data), text);
        Events.eventPickingTransfer("scan_packaging");
        break;
    }
  }

  /**
   * Dates are overwritten only when the barcode carries them, so earlier scanned dates survive.
   * Returns false when there is neither a resolved nor a raw lot or serial.
   */
  private boolean processGS1LotSN(BaseScannerFragment.GS1BarcodeWrapper wrapper) {
    BaseScannerFragment.GS1BarcodeResult lotResult = wrapper.getLot();
    BaseScannerFragment.GS1BarcodeResult serialNumberResult = wrapper.getSerialNumber();
    String lot = wrapper.getLotField();
    String serial = wrapper.getSerialNumberField();
    if (wrapper.getExpirationDate() != null) {
      bestExpirationDate = wrapper.getExpirationDate();
    }
    if (wrapper.getBestBeforeDate() != null) {
      bestBeforeDate = wrapper.getBestBeforeDate();
    }
    refreshUI();
    // A resolved lot also takes the GS1 quantity; a resolved serial does not.
    if (lotResult != null) {
      applyLot(new StockProductionLot(lotResult.record), lotResult.barcode);
      processGS1Qty(wrapper);
    } else if (serialNumberResult != null) {
      applyLot(new StockProductionLot(serialNumberResult.record), serialNumberResult.barcode);
    } else if (lot != null) {
      if (wrapper.getExpirationDate() != null) {
        bestExpirationDate = wrapper.getExpirationDate();
      }
      if (wrapper.getBestBeforeDate() != null) {
        bestBeforeDate = wrapper.getBestBeforeDate();
      }
      tryCreateLotSerial(lot);
      processGS1Qty(wrapper);
    } else if (serial != null) {
      tryCreateLotSerial(serial);
    } else {
      return false;
    }
    return true;
  }

  private void processGS1Package(GS1BarcodeWrapper wrapper) {
    BaseScannerFragment.GS1BarcodeResult packageResult = wrapper.getPackage();
    if (packageResult != null && mSettings.isPackageEnable(mActivity)) {
      StockQuantPackage sqp = new StockQuantPackage(packageResult.record);
      // In the input zone a scanned package always becomes the destination, whatever profile
      // matched it.
      if (isInputZone()) {
        mDestinationPackage = sqp;
      } else if (packageResult.requestCode == 15) {
        applySourcePackage(sqp);
      } else if (packageResult.requestCode == 16) {
        mDestinationPackage = sqp;
      }
      refreshUI();
    } else if (wrapper.parseResult.contains(ApplicationIdentifier.SSCC) && packageResult == null
        && mSettings.isPackageEnable(mActivity) && isAllowCreatePackage()) {
      createNewPackage(wrapper.getPackageField(), false);
    }
  }

  /**
   * Adds to the current value, e.g. pad 2 plus GS1 quantity 3 gives 5; a weight is used only when
   * no quantity is present and is converted to float.
   */
  private void processGS1Qty(GS1BarcodeWrapper wrapper) {
    BaseScannerFragment.GS1BarcodeResult qtyResult = wrapper.getQty();
    BigDecimal weightResult = wrapper.getWeight();
    if (qtyResult != null) {
      mInvNumPad.setInitialValue(mInvNumPad.getQty() + qtyResult.qty);
    } else if (weightResult != null) {
      mInvNumPad.setInitialValue(mInvNumPad.getQty() + weightResult.floatValue());
    }
  }

  /**
   * Unit-category UoMs take the counted quantity; any other category takes the weight.
   */
  private void processWeightAndQtyForFreshFoods(GS1BarcodeResult qtyResult, BigDecimal weightResult) {
    if (qtyResult != null && currentUoM != null &&
        currentUoM.getCategoryId().getKey().equals(UnitOfMeasure.UomCategory.UNIT.getValue())) {
      mInvNumPad.setInitialValue(mInvNumPad.getQty() + qtyResult.qty);
    } else if (weightResult != null && currentUoM != null &&
        !currentUoM.getCategoryId().getKey().equals(UnitOfMeasure.UomCategory.UNIT.getValue())) {
      mInvNumPad.setInitialValue(mInvNumPad.getQty() + weightResult.floatValue());
    }
  }

  @Override
  protected void processGS1BarcodeResult(
      String code,
      BaseScannerFragment.GS1BarcodeWrapper wrapper
  ) {
    this.isGS1Code = true;
    // With no product chosen yet, the pad starts from zero so the GS1 quantity or weight is added
    // onto 0 rather than onto a previous count.
    if ((wrapper.getQty() != null || wrapper.getWeight() != null)
        && this.mProductData == null) {
      setInitialNumPadValue(0.0F);
    }
    // Reset on every GS1 scan so steps queued for an earlier barcode never run against this one.
    gs1EventHandler = integer -> {
      // Initiate empty consumer
    };
    BaseScannerFragment.GS1BarcodeResult productResult = wrapper.getProduct();
    BaseScannerFragment.GS1BarcodeResult packagingResult = wrapper.getPackaging();
    BaseScannerFragment.GS1BarcodeResult ownerResult = wrapper.getOwner();
    BaseScannerFragment.GS1BarcodeResult lotResult = wrapper.getLot();
    BaseScannerFragment.GS1BarcodeResult serialNumberResult = wrapper.getSerialNumber();
    String lot = wrapper.getLotField();
    String serial = wrapper.getSerialNumberField();
    // This local handler shadows the field and is installed only on the product and packaging
    // paths; it runs the lot/serial, quantity and package steps when signalled with 1, with
    // quantity handled alone when no lot or serial data is present.
    Consumer<Integer> gs1EventHandler = integer -> {
      if (integer == 1) {
        if (!processGS1LotSN(wrapper)) {
          processGS1Qty(wrapper);
        }
        processGS1Package(wrapper);
      }
    };
    if (productResult != null) {
      this.gs1EventHandler = gs1EventHandler;
      applyProduct(productResult.record);
    } else if (packagingResult != null) {
      this.gs1EventHandler = gs1EventHandler;
      applyProductPackage(new ProductPackaging(packagingResult.record), packagingResult.barcode);
    } else if (wrapper.parseResult.contains(ApplicationIdentifier.GTIN)) {
      showWrongScan(getString(R.string.no_product_found_for_barcode, wrapper.parseResult
          .getString(ApplicationIdentifier.GTIN)));
      return;
    } else if (lotResult != null && serialNumberResult != null && lot != null && serial != null) {
      processGS1Package(wrapper);
    } else  {
      // Signal 2 (sent after a new lot name is taken) adds the quantity; signal 1 adds it and
      // clears needToProcessQty.
      this.gs1EventHandler = integer -> {
          if (integer == 2) {
            processGS1Qty(wrapper);
          } else if (integer == 1) {
            processGS1Qty(wrapper);
            needToProcessQty = false;
          }
      };
      processGS1LotSN(wrapper);
      processGS1Package(wrapper);
    }
    if (ownerResult != null) {
      applyCustomer(ownerResult.record);
    }
  }

  @Override
  protected boolean handlePutInPackAction() {
    Events.eventPickingTransfer("put_in_pack");
    putInPack();
    return true;
  }

  @Override
  protected boolean handleValidateAction() {
    // Goes through the confirm button so validation runs the same path as a tap.
    mConfirmButton.callOnClick();
    return true;
  }


  /**
   * Prompts for only the first missing step: source, then product, then destination package.
   */
  private void checkPickingStepOrderDropp() {
    if(mSourceLocation == null){
      showConfirmSnackbar(R.string.scan_source_location_first);
    }
    else if (mProductData == null) {
      showConfirmSnackbar(R.string.scan_product_first);
    }
    else if(mDestinationPackage == null){
      showConfirmSnackbar(R.string.scan_destination_package_first);
    }
  }

  private boolean isOutZoneAndShowNextProductOnForDropp() {
    return false;
  }
}
