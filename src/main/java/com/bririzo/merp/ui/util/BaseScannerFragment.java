/*
 * Base fragment for warehouse scanning screens. It turns each code from a hardware scanner, the
 * camera or an RFID reader into a server search over the search profiles a subclass registers,
 * then passes the found record to the subclass through processScanResult. onCreate picks exactly
 * one input path: an RFID handler, or one Scanner variant. The lifecycle callbacks forward pause,
 * resume and destroy to whichever path was chosen. A scan is taken only after setSearchProfile has
 * supplied a non-empty profile list, and only while mSearchTask is null, so at most one search
 * runs at a time. GS1 barcodes are parsed into application identifiers, which narrow the profiles
 * searched, and the hits come back wrapped in GS1BarcodeWrapper.
 */
package com.bririzo.merp.ui.util;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.datalogic.device.info.SYSTEM;
import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.BarcodeFormat;
import com.bririzo.merp.R;
import com.bririzo.merp.emdk.MerpEMDKHandle;
import com.bririzo.merp.emdk.MerpEMDKProvider;
import com.bririzo.merp.emdk.SoftScannerListener;
import com.bririzo.merp.enterprise.DeviceUtil;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseActivity;
import com.bririzo.merp.ui.WarehouseHomeActivity;
import com.bririzo.merp.ui.rfid.RFIDHandler;
import com.bririzo.merp.ui.scan.ApplicationIdentifier;
import com.bririzo.merp.ui.scan.ElementStrings;
import com.bririzo.merp.ui.scan.model.BarcodeSettings;
import com.bririzo.merp.ui.scan.util.BarcodeType;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.warehouse.CameraScannerActivity;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.config.IWarehouseConfig;
import com.bririzo.merp.ui.warehouse.model.Customer;
import com.bririzo.merp.ui.warehouse.model.ProductPackaging;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.VibrationUtil;
import com.bririzo.merp.util.Config;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.LoadHelper;
import com.bririzo.merp.util.ValueHelper;
import com.zebra.rfid.api3.TagData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Subclasses implement processScanResult and may override the handle* hooks, isRfidEnabled and the
 * title methods. The host activity must be an ErpBaseActivity, because onAttach casts the context
 * to it.
 */
public abstract class BaseScannerFragment extends NewBaseFragment implements MerpEMDKHandle.HandleListener, SoftScannerListener, RFIDHandler.ResponseHandlerInterface {
    /**
     * Request code for the camera scanner activity. Its result is fed back through onScan, unlike
     * the REQUEST_CODE_SCAN_* codes below, which go straight to processScanResult.
     */
    protected static final int REQUEST_CODE_SCAN = 25;
    /**
     * Request codes 10 to 21 and 181 also serve as the code of a search profile. A search result
     * carries that code back, so processScanResult can tell which kind of record was found.
     */
    public static final int REQUEST_CODE_SCAN_PRODUCT = 10;
    public static final int REQUEST_CODE_SCAN_SOURCE_LOCATION = 11;
    public static final int REQUEST_CODE_SCAN_DEST_LOCATION = 12;
    public static final int REQUEST_CODE_SCAN_PRODUCT_OWNER = 14;
    public static final int REQUEST_CODE_SCAN_SOURCE_PACKAGE = 15;
    public static final int REQUEST_CODE_SCAN_DESTINATION_PACKAGE = 16;
    public static final int REQUEST_CODE_SCAN_PACKAGING_TYPE = 18;
    public static final int REQUEST_CODE_SCAN_LOT = 19;
    public static final int REQUEST_CODE_SCAN_STOCK_PICKING = 20;
    public static final int REQUEST_CODE_SCAN_MANUFACTURING_ORDER = 21;
    /**
     * Packaging-type profile for the stock.package.type model. The GS1 lookups in
     * GS1BarcodeWrapper compare against REQUEST_CODE_SCAN_PACKAGING_TYPE (18) only, not this code.
     */
    public static final int REQUEST_CODE_SCAN_PACKAGING_TYPE_ODOO_15 = 181;
    /**
     * Used only to match the BLUETOOTH_CONNECT permission request with its answer in
     * onRequestPermissionsResult.
     */
    protected static final int REQUEST_CODE_PERMISSION_BLUETOOTH = 111;
    /**
     * Set in onAttach, which runs before onCreate, so onCreate and initSearchProfile can already
     * use it.
     */
    protected ErpBaseActivity mActivity;
    /**
     * Stays null when RFID is enabled. Every use therefore checks for null.
     */
    private Scanner mScanner;
    private SearchView searchView;
    /**
     * The search in flight, if any. A non-null value makes onScan drop new codes. It is cleared
     * when a result arrives, and in onStop after the task is cancelled.
     */
    protected AsyncTask<Void, Void, ItemSearchTask.SearchResult> mSearchTask;
    protected Snackbar mSnackbar;
    /**
     * The profiles searched for an ordinary scan. They are set by subclasses through
     * setSearchProfile and stay null until then, which makes onScan ignore every code.
     */
    private ItemSearchTask.SearchProfile[] mProfiles;
    protected ItemSearchTask.SearchProfile mProductProfile;
    protected ItemSearchTask.SearchProfile mSourceProfile;
    protected ItemSearchTask.SearchProfile mSourcePackageProfile;
    protected ItemSearchTask.SearchProfile mDestinationProfile;
    protected ItemSearchTask.SearchProfile mDestinationPackageProfile;
    protected ItemSearchTask.SearchProfile mPackagingTypeProfile;
    protected ItemSearchTask.SearchProfile mProductOwnerProfile;
    protected ItemSearchTask.SearchProfile mLotProfile;
    protected ItemSearchTask.SearchProfile mStockPickingProfile;
    protected ItemSearchTask.SearchProfile mStockPickingProfileByName;
    protected ItemSearchTask.SearchProfile mPackagingTypeOdoo15Profile;
    private ImageButton btnScan;
    /**
     * Never set in this class. onScan only reads it, so a subclass can use it to refuse scans
     * while it is busy.
     */
    protected boolean isSearchThreadBusy;
    /**
     * Passed to ItemSearchTask as its name-search flag. onCreate turns it off for servers that are
     * not v11 or higher, and setNameSearch can change it later.
     */
    private boolean mIsNameSearch = true;
    /**
     * One-shot profiles set by launchSoftScan. The next handled code uses them instead of
     * mProfiles, and the field is then reset to null.
     */
    private ItemSearchTask.SearchProfile[] mSoftSearchProfile;
    /**
     * Loaded in onViewCreated from the activate_sound preference. Sounds play only when it is
     * true, while wrongScan always vibrates.
     */
    private boolean isSoundMode = false;
    private MediaPlayer mediaPlayer;
    /**
     * Stays null unless isRfidEnabled returns true and, on Android 12 or later, Bluetooth connect
     * permission is granted.
     */
    private RFIDHandler rfidHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Name search is on by default and is switched off only for servers older than v11.
        if (!ErpService.getInstance().isV11AndHigher()) {
            mIsNameSearch = false;
        }

        // The profiles must exist before any scan is handled, because handleScannedCode compares
        // mProfiles entries with these fields.
        initSearchProfile();

        // RFID and barcode input are exclusive. When RFID is enabled, mScanner is never created,
        // so barcode scanning here relies on the RFID path alone.
        if (isRfidEnabled())
        {
            // From API 31 (Android S) on, BLUETOOTH_CONNECT is a runtime permission. Without it
            // the handler is not created here, and onRequestPermissionsResult creates it once the
            // user grants it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Version 12 or higher
                int checkPermission =  ContextCompat.checkSelfPermission(mActivity,
                        Manifest.permission.BLUETOOTH_CONNECT);
                if (checkPermission == PackageManager.PERMISSION_GRANTED) {

                    rfidHandler = new RFIDHandler();
                    // Starting the Handler
                    rfidHandler.onCreate(mActivity,this);

                } else {
                    // If the user denies the request, rfidHandler stays null. No scanner of either
                    // kind then exists for this fragment.
                    requestPermissions(new String[]{Manifest.permission.BLUETOOTH_CONNECT}, REQUEST_CODE_PERMISSION_BLUETOOTH);
                }
            } else {
                // Version 11 or early
                rfidHandler = new RFIDHandler();
                // Starting the Handler
                rfidHandler.onCreate(mActivity,this);
            }

        }
        else{
            // Scanner choice, first match wins: the external-scanner preference, then EMDK
            // support, then the SKU scanner check, then a non-null SYSTEM.BARCODE_SCANNER_TYPE,
            // then the plain Scanner as fallback. The external mode also keeps the soft keyboard
            // hidden, since key events carry the scanned code.
            if(ErpPreference.getBarcodeScanMode(getActivity())){
                mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                mScanner = new ExternalScanner(this);
            } else {
                if (MerpEMDKProvider.isEMDKSupported()) {
                    mScanner = new EMDKScanner(this);
                } else {
                    if (DeviceUtil.isSKUScannerEnabled()) {
                        mScanner = new N2SScanner(this);
                    } else if(SYSTEM.BARCODE_SCANNER_TYPE != null){
                        mScanner = new DatalogicScanner(this);
                    }
                    else {
                        mScanner = new Scanner(this);
                    }
                }
            }
            // Reached only in the barcode branch, where mScanner has been assigned on every path.
            mScanner.onCreate();
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode,  String[] permissions,   int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, because only one permission is requested with this
        // code.
        if(requestCode == REQUEST_CODE_PERMISSION_BLUETOOTH) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                rfidHandler = new RFIDHandler();
                // Starting the Handler
                rfidHandler.onCreate(mActivity,this);

            }
        }
    }

    @Override
    public void handleTagdata(TagData tagData) {


        // Tag data is handled on the UI thread, because onScan and the search dialogs touch views.
        mActivity.runOnUiThread(() -> {
            List<String> results = new ArrayList<>();
            // The list holds the tag ID repeated getTagSeenCount() times, or once when the count
            // is zero. Only the first entry is used downstream.
            if(tagData.getTagSeenCount()>0) {
                int tagSize = tagData.getTagSeenCount();

                for (int count = 0; count < tagSize; count++) {
                    String hex = tagData.getTagID();
                    results.add(hex);
                }
            }
            else{
                results.add(tagData.getTagID());
            }
            onRfidResult(results);
        });
    }

    /**
     * Broadcasts a command that turns the scanner input plugin back on. onDestroy sends it after
     * the RFID handler is shut down.
     */
    private void enableScanner(){
        Intent intent = new Intent();
        intent.setAction("com.symbol.datawedge.api.ACTION");
        intent.putExtra("com.symbol.datawedge.api.SCANNER_INPUT_PLUGIN", "ENABLE_PLUGIN");
        intent.putExtra("SEND_RESULT", "false");
        intent.putExtra("COMMAND_IDENTIFIER", "RFID_DATAWEDGE_DISABLE_SCANNER");
        mActivity.sendBroadcast(intent);
    }

    /**
     * Same broadcast with DISABLE_PLUGIN. onResume sends it while RFID is active, so the barcode
     * plugin does not compete with the RFID reader.
     */
    private void disableScanner(){
        Intent intent = new Intent();
        intent.setAction("com.symbol.datawedge.api.ACTION");
        intent.putExtra("com.symbol.datawedge.api.SCANNER_INPUT_PLUGIN", "DISABLE_PLUGIN");
        intent.putExtra("SEND_RESULT", "false");
        intent.putExtra("COMMAND_IDENTIFIER", "RFID_DATAWEDGE_DISABLE_SCANNER");
        mActivity.sendBroadcast(intent);
    }

    /**
     * Only the first code is searched. An empty or null list does nothing.
     */
    public void onRfidResult(List<String> code) {
        if(!ValueHelper.isEmpty(code)){
            onScan(code.get(0));
        }
    }

    /**
     * The trigger drives the RFID reader directly: press starts an inventory and release stops it.
     * Both do nothing when rfidHandler is null.
     */
    @Override
    public void handleTriggerPress(boolean pressed) {

        if(pressed){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });

            if(rfidHandler != null) {
                rfidHandler.performInventory();
            }

        }else {
            if(rfidHandler != null) {
                rfidHandler.stopInventory();
            }
        }
    }

    /**
     * Builds every profile once, with the settings from the warehouse config. Which profiles a
     * screen actually searches is decided later by setSearchProfile.
     */
    private void initSearchProfile() {
        FragmentActivity context = getActivity();
        IWarehouseConfig config = Config.Warehouse.configFactory.config(context);
        BarcodeSettings productSettings = config.getWarehouseProductSettings();
        // With the multiple-barcodes preference on, products are looked up with the multi-barcode
        // settings instead of the single-barcode ones.
        if (ErpPreference.isMultipeBarcodes(mActivity)) {
            productSettings = config.getWarehouseProductMultiSettings();
        }
        mProductProfile = new ItemSearchTask.SearchProfile(
                REQUEST_CODE_SCAN_PRODUCT,
                "product.product",
                ProductVariant.getFields(),
                productSettings);

        mSourceProfile = new ItemSearchTask.SearchProfile(
                REQUEST_CODE_SCAN_SOURCE_LOCATION,
                "stock.location",
                StockLocation.getFields(),
                config.getWarehouseSourceSettings()
        );

        mDestinationProfile = new ItemSearchTask.SearchProfile(
                REQUEST_CODE_SCAN_DEST_LOCATION,
                "stock.location",
                StockLocation.getFields(),
                config.getWarehouseDestinationSettings()
        );

        // Both package profiles search stock.quant.package with the lot settings. Only their
        // request codes differ, and that code is what tells the subclass which slot a package
        // fills.
        mDestinationPackageProfile = new ItemSearchTask.SearchProfile(
                REQUEST_CODE_SCAN_DESTINATION_PACKAGE,
                "stock.quant.package",
                StockQuantPackage.getFields(),
                config.getLotSettings()
        );

        mSourcePackageProfile = new ItemSearchTask.SearchProfile(
                REQUEST_CODE_SCAN_SOURCE_PACKAGE,
                "stock.quant.package",
                StockQuantPackage.getFields(),
                config.getLotSettings()
        );

        mLotProfile = new ItemSearchTask.SearchProfile(
                REQUEST_CODE_SCAN_LOT,
                StockProductionLot.getModel(),
                StockProductionLot.getFields(),
                config.getLotSettings()
        );
        // Two packaging-type profiles exist, one per model, with distinct codes (181 and 18). A
        // subclass registers the one that fits its server.
        mPackagingTypeOdoo15Profile = new ItemSearchTask.SearchProfile(
                REQUEST_CODE_SCAN_PACKAGING_TYPE_ODOO_15,
                "stock.package.type",
                ProductPackaging.getFields("stock.package.type"),
                config.getWarehousePackagingTypeSettings()
        );
        mPackagingTypeProfile = new ItemSearchTask.SearchProfile(
                REQUEST_CODE_SCAN_PACKAGING_TYPE,
                "product.packaging",
                ProductPackaging.getFields("product.packaging"),
                config.getWarehousePackagingTypeSettings()
        );
        mProductOwnerProfile = new ItemSearchTask.SearchProfile(
                REQUEST_CODE_SCAN_PRODUCT_OWNER,
                "res.partner",
                Customer.getFields(),
                config.getInventoryProductOwnerSettings()
        );
        // This profile and mStockPickingProfileByName share request code 20 and differ only in
        // their barcode settings. processScanResult cannot tell them apart by code.
        mStockPickingProfile = new ItemSearchTask.SearchProfile(
                REQUEST_CODE_SCAN_STOCK_PICKING,
                "stock.picking",
                StockPicking.getFields(),
                config.getWaveStockPickingSettings()
        );
        mStockPickingProfileByName = new ItemSearchTask.SearchProfile(
                REQUEST_CODE_SCAN_STOCK_PICKING,
                "stock.picking",
                StockPicking.getFields(),
                config.getWaveStockPickingByNameSettings()
        );
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mScanner is null in RFID mode, so the view hook is skipped there.
        if (mScanner != null) {
            mScanner.onViewCreated(view);
        }
        btnScan = view.findViewById(R.id.btn_scan);
        if (btnScan != null) {
            // The on-screen camera button appears only on devices without a hardware scanner.
            // onPrepareOptionsMenu then hides the menu item, so the camera is not offered twice.
            btnScan.setVisibility(DeviceUtil.isHaveScanner(mActivity) ? View.GONE : View.VISIBLE);
            btnScan.setOnClickListener(view1 -> scanWithCamera());
        }
        // Read on each view creation, so a changed sound preference takes effect when the view is
        // next created.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
        isSoundMode = sp.getBoolean("activate_sound",false);
    }

    /**
     * Plays the success sound when sound mode is on. Each call creates a new MediaPlayer, and the
     * completion listener releases it after playback.
     */
    public void successScan() {
        if (isSoundMode) {
            mediaPlayer = MediaPlayer.create(mActivity, R.raw.scan_pip);
            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
            mediaPlayer.start();
        }
    }

    /**
     * Vibrates on every call. The error sound plays only when sound mode is on, with a fresh
     * MediaPlayer that is released on completion.
     */
    public void wrongScan() {
        VibrationUtil.vibrate(mActivity, true);
        if (isSoundMode) {
            mediaPlayer = MediaPlayer.create(mActivity, R.raw.wrong_scan);
            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
            mediaPlayer.start();
        }
    }

    /**
     * Lets a subclass shut the barcode scanner down early. onDestroy calls mScanner.onDestroy
     * again later.
     */
    protected void destroyScanner() {
        if (mScanner != null) {
            mScanner.onDestroy();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not an ErpBaseActivity.
        mActivity = (ErpBaseActivity) context;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mScanner != null) {
            mScanner.onPause();
        }
            // The RFID handler is paused separately, because in RFID mode mScanner is null.
            if(rfidHandler != null) {
                rfidHandler.onPause();
            }

    }

    /**
     * A search still running when the fragment stops is cancelled and forgotten. Its dialog is
     * hidden in onCancelled, and its result is never processed.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mSearchTask != null) {
            mSearchTask.cancel(true);
            mSearchTask = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the title on every resume, unless shouldRewriteTitle returns false.
        updateActionBar();

        if (mScanner != null) {
            mScanner.onResume();
        }

        Log.d("RFID_SAMPLE", "onResume");
        // While RFID is active, the barcode input plugin is disabled on each resume. onDestroy
        // turns it back on.
        if (rfidHandler != null) {
            rfidHandler.onResume();
            disableScanner();
        }

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (mScanner != null) {
            mScanner.onDestroy();
        }
        Log.d("RFID_SAMPLE", "onDestroy");
        // Turns the barcode input plugin back on after the RFID handler is destroyed, undoing the
        // disable from onResume.
        if (rfidHandler != null) {
            rfidHandler.onDestroy();
            enableScanner();
        }

    }

    /**
     * Entry point for codes from every source: hardware scanners, the camera result and RFID.
     */
    @Override
    public void onScan(String code) {
        // Drops the leading "]C1" so the searched value does not include that prefix, e.g.
        // "]C10101234" becomes "0101234".
        if (code.startsWith("]C1")) {
            code = code.replaceFirst("]C1", "");
        }
        // A code is dropped silently when a search is in flight, a subclass flagged itself busy,
        // no profiles are registered, or the fragment is detached. The soft-scan profiles also
        // need mProfiles to be non-empty to get past this check.
        if (mSearchTask == null && !isSearchThreadBusy && mProfiles != null && mProfiles.length != 0 && getActivity()!=null) {
            String finalCode = code;

            // The code is copied into a final local so the lambda can capture it.
            getActivity().runOnUiThread(() -> handleScannedCode(finalCode));
        }
    }

    private void updateActionBar() {
        if (!shouldRewriteTitle()) {
            return;
        }

        mActivity.setActionBarTitle(getActionBarTitle());
    }

    protected String getActionBarTitle() {
        return getString(R.string.app_name);
    }

    public boolean shouldRewriteTitle() {
        return true;
    }

    /**
     * Replaces the profile list for later scans. The order is kept and passed unchanged to
     * ItemSearchTask.
     */
    public void setSearchProfile(ItemSearchTask.SearchProfile... profiles) {
        mProfiles = profiles;
    }

    /**
     * Shows the given message as a short toast when the network is down, and returns the same
     * availability flag to the caller.
     */
    public boolean isNetworkAvailable(Context context, int msgResource) {
        boolean isNetworkAvailable = LoadHelper.isNetworkAvailable(context);
        if (!isNetworkAvailable) {
            Toast.makeText(context, msgResource, Toast.LENGTH_SHORT).show();
        }
        return isNetworkAvailable;
    }

    /**
     * Returns false here, so the barcode path is used. A subclass returns true to make onCreate
     * set up the RFID handler instead.
     */
    protected boolean isRfidEnabled() {
        return false;
    }

    /**
     * A code counts as GS1 only when the GS1 preference is on, the parse is complete (not
     * partial), and the code is longer than 13 characters. A 13-digit code such as an EAN-13
     * therefore always goes through the plain search.
     */
    protected boolean isGS1Barcode(String barcode) {
        return ErpPreference.isGS1Enable(requireActivity()) && !ElementStrings.parse(barcode).isPartial() && barcode.length() > 13;
    }

    /**
     * The command hooks default to false, which means not handled. The command text then falls
     * through to an ordinary search.
     */
    protected boolean handleValidateAction() {
        return false;
    }

    protected boolean handleCancelAction() {
        return false;
    }

    protected boolean handlePutInPackAction() {
        return false;
    }

    /**
     * The only hook that handles its command by default: it opens the warehouse home screen. It
     * returns true even when mActivity is null and nothing is started.
     */
    protected boolean handleMainMenuAction() {
        if (mActivity != null) {
            Intent intent = new Intent(mActivity, WarehouseHomeActivity.class);
            // CLEAR_TOP removes the activities above an existing home screen instead of stacking a
            // new one on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        return true;
    }

    /**
     * Empty by default. Subclasses receive every GS1 search result here instead of through
     * processScanResult.
     */
    protected void processGS1BarcodeResult(String barcode, GS1BarcodeWrapper results) {
    }

    /**
     * Runs on the UI thread. It checks the network, handles the command barcodes, chooses the
     * profiles to search and starts one ItemSearchTask.
     */
    protected void handleScannedCode(String barcode) {
        // Returns before the command codes are checked, so even the main-menu command does nothing
        // while offline.
        if (!isNetworkAvailable(mActivity, R.string.toast_no_internet)) {
            return;
        }
        // Each command is accepted with or without the dot, e.g. "O-BTN.validate" and
        // "O-BTNvalidate".
        if (barcode.equals("O-BTN.validate") || barcode.equals("O-BTNvalidate")) {
            if (handleValidateAction()) return;
        }

        if (barcode.equals("O-BTN.cancel") || barcode.equals("O-BTNcancel")) {
            if (handleCancelAction()) return;
        }

        if (barcode.equals("O-BTN.pack") || barcode.equals("O-BTNpack")) {
            if (handlePutInPackAction()) return;
        }

        if (barcode.equals("O-CMD.MAIN-MENU") || barcode.equals("O-CMDMAIN-MENU")) {
            if (handleMainMenuAction()) return;
        }

        // Computed once and reused below, both to filter profiles and to choose the GS1 result
        // path in onPostExecute.
        final boolean isGS1Barcode = isGS1Barcode(barcode);
        ItemSearchTask.SearchProfile[] profiles = mProfiles;
        // Profile choice, in order: one-shot soft-scan profiles, then the GS1 filter, then
        // mProfiles unchanged.
        if (mSoftSearchProfile != null) {
            profiles = mSoftSearchProfile;
            mSoftSearchProfile = null;
        } else if (isGS1Barcode) {
            ElementStrings.ParseResult parseResult = ElementStrings.parse(barcode);
            List<ItemSearchTask.SearchProfile> filteredProfiles = new ArrayList<>();
            // Package profiles are added only if the screen registered them, compared by equals
            // against the entries of mProfiles.
            if (parseResult.contains(ApplicationIdentifier.SSCC)) {
                Optional<ItemSearchTask.SearchProfile> sourcePackProfile = Stream.of(mProfiles)
                        .filter(profile -> profile.equals(mSourcePackageProfile))
                        .findFirst();
                Optional<ItemSearchTask.SearchProfile> destPackProfile = Stream.of(mProfiles)
                        .filter(profile -> profile.equals(mDestinationPackageProfile))
                        .findFirst();
                if (sourcePackProfile.isPresent()) {
                    filteredProfiles.add(mSourcePackageProfile);
                }
                if (destPackProfile.isPresent()) {
                    filteredProfiles.add(mDestinationPackageProfile);
                }
            }
            // Packaging type is added along with product whenever product is registered, even if
            // the packaging profile itself is not.
            if (parseResult.contains(ApplicationIdentifier.GTIN) || parseResult.contains(ApplicationIdentifier.CONTAINED_GTIN)) {
                Optional<ItemSearchTask.SearchProfile> profile = Stream.of(mProfiles)
                        .filter(p -> p.equals(mProductProfile))
                        .findFirst();
                if (profile.isPresent()) {
                    filteredProfiles.add(mProductProfile);
                    filteredProfiles.add(mPackagingTypeProfile);
                }
            }
            // When a GTIN is present, the lot search is narrowed to lots of the product with that
            // barcode. With the barcode_ids field available, a leading "|" ORs the barcode_ids
            // match with the barcode match.
            if (parseResult.contains(ApplicationIdentifier.BATCH_OR_LOT_NUMBER) || parseResult.contains(ApplicationIdentifier.SERIAL_NUMBER)) {
                GS1BarcodeWrapper wrapper = new GS1BarcodeWrapper(parseResult);
                ItemSearchTask.SearchProfile lotProfile = mLotProfile;
                if (wrapper.getProductField() != null) {
                    List<Object> domain = new ArrayList<>();
                    if (FieldsProvider.getInstance().isContainsField("product.product", "barcode_ids")) {
                        domain.add("|");
                        domain.add(OEDomain.eq("product_id.barcode_ids", wrapper.getProductField()));
                    }
                    domain.add(OEDomain.eq("product_id.barcode", wrapper.getProductField()));
                    // These settings apply to this scan only; mLotProfile keeps its own settings.
                    lotProfile = new ItemSearchTask.SearchProfile(
                            REQUEST_CODE_SCAN_LOT,
                            StockProductionLot.getModel(),
                            StockProductionLot.getFields(),
                            new BarcodeSettings(BarcodeType.UNKNOWN, "name", domain.toArray()));
                }

                filteredProfiles.add(lotProfile);
            }
            // The owner profile is added for any consignment number, whether or not the screen
            // registered it.
            if (parseResult.contains(ApplicationIdentifier.CONSIGNMENT_NUMBER)) {
                filteredProfiles.add(mProductOwnerProfile);
            }

            // A GS1 code whose identifiers match none of these cases ends up with an empty profile
            // array.
            profiles = filteredProfiles.toArray(new ItemSearchTask.SearchProfile[0]);
        }

        // The progress dialog is hidden on every completion path: after the result arrives, and on
        // cancel.
        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_search_scan_results, mActivity);
        String finalBarcode = barcode;
        mSearchTask = new ItemSearchTask(mActivity, barcode, mIsNameSearch, isGS1Barcode, profiles) {
            @Override
            protected void onPostExecute(ItemSearchTask.SearchResult result) {
                DialogUtil.hideDialog(dialog);
                // If the field no longer points at this task, the result is dropped.
                if (mSearchTask != this) {
                    // task was cancelled
                    return;
                }
                mSearchTask = null;

                // A null result is reported to the subclass with code 0 and no record.
                if (result == null) {
                    // Search failed
                    processScanResult(finalBarcode, 0, null);
                } else {
                    List<ErpRecord> records = result.records;
                    // Shared by both branches below: the dialog passes the chosen index, and the
                    // single-record branch passes 0.
                    Consumer<Integer> consumer = i -> processScanResult(barcode, result.code, records.get(i));

                    // GS1 results skip the record chooser, and the subclass receives every hit
                    // through processGS1BarcodeResult.
                    if (isGS1Barcode) {
                        processGS1BarcodeResult(finalBarcode, new GS1BarcodeWrapper(ElementStrings.parse(finalBarcode), result));
                    } else {
                        // With several matches, the user picks one from a dialog. Cancelling that
                        // dialog does nothing, and no result is processed.
                        if (records.size() > 1) {
                            buildChooseRecordDialog(getRecordNames(records, result.code), finalBarcode, consumer);
                        } else {
                            consumer.accept(0);
                        }
                    }
                }
            }

            @Override
            protected void onCancelled() {
                DialogUtil.hideDialog(dialog);
            }
        }.execute();
    }


    /**
     * Receives the raw barcode, the request code of the profile that matched (or 0 after a failed
     * search), and the record, which may be null.
     */
    protected abstract void processScanResult(String barcode, int code, ErpRecord record);

    protected void setNameSearch(boolean mIsNameSearch) {
        this.mIsNameSearch = mIsNameSearch;
    }

    /**
     * The list order matches the records list, so the index the user picks selects the same record
     * in the consumer.
     */
    private void buildChooseRecordDialog(List<String> records, String barcode, final Consumer<Integer> consumer) {
        DialogUtil.showChooseOneDialog(
                mActivity,
                getString(R.string.format_found_records_for_search, barcode),
                records,
                consumer,
                () -> {
                }
        );
    }

    /**
     * Builds one trimmed label per record. Lot records also show their product on a second line,
     * because lot names alone can be ambiguous across products.
     */
    private List<String> getRecordNames(List<ErpRecord> mFoundRecords, int code) {
        List<String> names = new ArrayList<>();
        for (ErpRecord record : mFoundRecords) {
            String name = record.getDisplayName().trim();
            if (code == REQUEST_CODE_SCAN_LOT && record.getErpIdPair("product_id") != null) {
                name = record.getDisplayName().trim() + "\n" + record.getErpIdPair("product_id").getValue();
            }
            names.add(name);
        }
        return names;
    }

    /**
     * Stores the profiles for the next code only, then asks the scanner to start a
     * software-triggered scan. In RFID mode only the profiles are stored.
     */
    @Override
    public void launchSoftScan(ItemSearchTask.SearchProfile... profiles) {
        mSoftSearchProfile = profiles;
        if (mScanner != null) {
            mScanner.launchSoftScan();
        }
    }

    @Override
    public void connected() {

    }

    /**
     * Returns false while the search view is expanded, so keys reach the text field instead of the
     * scanner. Otherwise the scanner gets the event first, then the number-pad hook.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (searchView != null && !searchView.isIconified()) {
            return false;
        }
        return (mScanner != null && mScanner.dispatchKeyEvent(event)) || handleNumPadKeyEvent(event);
    }

    protected boolean handleNumPadKeyEvent(KeyEvent event) {
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Keeps a reference to the search view, which dispatchKeyEvent checks before passing keys
        // to the scanner.
        inflater.inflate(R.menu.operations_scan, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
        }
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem scanMenuItem = menu.findItem(R.id.id_menu_scan);
        if (scanMenuItem != null) {
            // With no camera button in the layout, the menu item takes its place, shown only on
            // devices without a hardware scanner.
            if (btnScan == null) {
                scanMenuItem.setVisible(!DeviceUtil.isHaveScanner(mActivity));
            } else {
                // The layout has its own camera button, so the menu item is hidden to avoid a
                // duplicate.
                scanMenuItem.setVisible(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.id_menu_scan) {
            scanWithCamera();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Cancelled results and results without data are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            String code = data.getStringExtra("SCAN_RESULT");
            String format = data.getStringExtra("SCAN_RESULT_FORMAT");

            if (requestCode == REQUEST_CODE_SCAN) {
                if (code != null) {
                    // For CODE_128 results the prefix is stripped here as well. onScan would also
                    // strip it for any format.
                    if (format != null && format.equals(BarcodeFormat.CODE_128.name()) && code.startsWith("]C1")) {
                        code = code.replaceFirst("]C1", "");
                    }
                    onScan(code);
                }
            } else {
                // Results for the other request codes can carry a ready record, which goes
                // straight to processScanResult under the request code, skipping the search.
                ErpRecord record = (ErpRecord) data.getSerializableExtra("com.bririzo.merp.ui.scan.RESULT_EXTRA_FOUND_RECORD");
                if (!ValueHelper.isEmpty(code) || record != null) {
                    // Called when either a code or a record is present. The code may be null or
                    // empty when only a record came back.
                    processScanResult(code, requestCode, record);
                }
            }

        }
    }

    public void dismissSnackbar() {
        if (mSnackbar != null) {
            mSnackbar.dismiss();
        }
    }

    public void showConfirmSnackbar(int textId) {
        showConfirmSnackbar(getString(textId));
    }

    public void showConfirmSnackbar(String text) {
        // LENGTH_INDEFINITE is overridden by setDuration(5000), so the snackbar closes after five
        // seconds. Its OK action only logs, and dismisses the bar.
        mSnackbar = Snackbar
                .make(mActivity.getWindow().getDecorView().findViewById(android.R.id.content),
                        text, Snackbar.LENGTH_INDEFINITE)
                .setDuration(5000).setTextColor(Color.WHITE)
                .setAction(R.string.ok, view -> Log.d("mERP", "ok action on confirm"));
        mSnackbar.show();

    }

    public void showSnackbar(int textId) {
        showSnackbar(getString(textId));
    }

    public void showSnackbar(String text) {
        mSnackbar = Snackbar
                .make(mActivity.getWindow().getDecorView().findViewById(android.R.id.content),
                        text, Snackbar.LENGTH_INDEFINITE)
                .setDuration(5000).setTextColor(Color.WHITE);
        mSnackbar.show();
    }

    public void showWrongScan(int stringRes) {
        showWrongScan(getString(stringRes));
    }

    /**
     * Combines the error feedback from wrongScan with a toast showing the message.
     */
    public void showWrongScan(String text) {
        wrongScan();
        DialogUtil.showWrongToast(mActivity, text);
    }

    /**
     * The activity starts the camera scanner, so the result arrives under REQUEST_CODE_SCAN and
     * goes through onScan like a hardware scan.
     */
    protected void scanWithCamera() {
        Events.eventScanning("scan_toolbar");
        mActivity.startActivityForResult(CameraScannerActivity.newInstance(mActivity), REQUEST_CODE_SCAN);
    }

    /**
     * Holds the parsed GS1 identifiers together with the search hits for them. The getters read
     * either the hits (GS1BarcodeResult) or raw values taken from the parse.
     */
    public static class GS1BarcodeWrapper {
        public ElementStrings.ParseResult parseResult;
        public List<GS1BarcodeResult> gs1Results;

        /**
         * Adds one entry per search hit first, then quantity entries built from the barcode alone.
         */
        public GS1BarcodeWrapper(ElementStrings.ParseResult parseResult, ItemSearchTask.SearchResult searchResult) {
            this.parseResult = parseResult;
            gs1Results = new ArrayList<>();
            for (ItemSearchTask.SearchResult result : searchResult.gs1Results) {
                gs1Results.add(new GS1BarcodeResult(result, parseResult));
            }

            // Quantity comes from the barcode, not from a search: a count of items (30) or of
            // trade items (37). "12" becomes 12.0f, and non-numeric text throws
            // NumberFormatException.
            for (ApplicationIdentifier count : Arrays.asList(ApplicationIdentifier.VARIABLE_COUNT, ApplicationIdentifier.COUNT_OF_TRADE_ITEMS)) {
                if (parseResult.contains(count)) {
                    gs1Results.add(new GS1BarcodeResult(
                            count.getKey(),
                            parseResult.getString(count),
                            Float.valueOf(parseResult.getString(count.getKey()))
                    ));
                }
            }
        }

        /**
         * Built with no search hits, so handleScannedCode can read getProductField before any
         * search runs.
         */
        public GS1BarcodeWrapper(ElementStrings.ParseResult parseResult) {
            this.parseResult = parseResult;
            gs1Results = new ArrayList<>();
        }

        /**
         * Linear search that returns the first entry whose appId equals the identifier's key, or
         * null. When two hits share a key, e.g. product and packaging both under GTIN, list order
         * decides.
         */
        public GS1BarcodeResult getResultByKey(ApplicationIdentifier applicationIdentifier) {
            for (GS1BarcodeResult result : gs1Results) {
                if (applicationIdentifier.getKey().equals(result.appId)) {
                    return result;
                }
            }
            return null;
        }

        /**
         * Uses GTIN when a GTIN hit exists, otherwise CONTAINED_GTIN. The hit counts as a product
         * only if it came from the product profile, since packaging hits also use the GTIN key.
         */
        public GS1BarcodeResult getProduct() {
            ApplicationIdentifier identifier = getResultByKey(ApplicationIdentifier.GTIN) != null
                    ? ApplicationIdentifier.GTIN
                    : ApplicationIdentifier.CONTAINED_GTIN;
            GS1BarcodeResult result = getResultByKey(identifier);
            if (result != null && result.requestCode == REQUEST_CODE_SCAN_PRODUCT) {
                return result;
            }

            return null;
        }

        /**
         * Reads the raw GTIN from the parse, falling back to CONTAINED_GTIN, and returns null when
         * neither is present. It does not depend on any search.
         */
        public String getProductField() {
            if (parseResult.getString(ApplicationIdentifier.GTIN) != null) {
                return parseResult.getString(ApplicationIdentifier.GTIN);
            } else {
                return parseResult.getString(ApplicationIdentifier.CONTAINED_GTIN);
            }
        }

        /**
         * Returns the first GTIN hit only when its request code is 18. A product hit listed first
         * therefore hides a packaging hit.
         */
        public GS1BarcodeResult getPackaging() {
            if (getResultByKey(ApplicationIdentifier.GTIN) != null && getResultByKey(ApplicationIdentifier.GTIN).requestCode == REQUEST_CODE_SCAN_PACKAGING_TYPE) {
                return getResultByKey(ApplicationIdentifier.GTIN);
            }
            return null;
        }

        public GS1BarcodeResult getOwner() {
            return getResultByKey(ApplicationIdentifier.CONSIGNMENT_NUMBER);
        }

        public GS1BarcodeResult getLot() {
            return getResultByKey(ApplicationIdentifier.BATCH_OR_LOT_NUMBER);
        }

        public GS1BarcodeResult getSerialNumber() {
            return getResultByKey(ApplicationIdentifier.SERIAL_NUMBER);
        }

        /**
         * These *Field getters return the raw parsed strings, even when no record was found for
         * them.
         */
        public String getSerialNumberField() {
            return parseResult.getString(ApplicationIdentifier.SERIAL_NUMBER.getKey());
        }

        public String getPackageField() {
            return parseResult.getString(ApplicationIdentifier.SSCC.getKey());
        }

        public String getLotField() {
            return parseResult.getString(ApplicationIdentifier.BATCH_OR_LOT_NUMBER.getKey());
        }

        /**
         * Falls back to the sell-by date when the barcode has no expiration date.
         */
        public Date getExpirationDate() {
            if (parseResult.getDate(ApplicationIdentifier.EXPIRATION_DATE) != null) {
                return parseResult.getDate(ApplicationIdentifier.EXPIRATION_DATE);
            }

            return parseResult.getDate(ApplicationIdentifier.SELL_BY_DATE);
        }

        public GS1BarcodeResult getPackage() {
            return getResultByKey(ApplicationIdentifier.SSCC);
        }

        public Date getBestBeforeDate() {
            return parseResult.getDate(ApplicationIdentifier.BEST_BEFORE_DATE);
        }

        /**
         * Prefers the count of items (30) and falls back to the count of trade items (37).
         */
        public GS1BarcodeResult getQty() {
            return getResultByKey(ApplicationIdentifier.VARIABLE_COUNT) != null
                    ? getResultByKey(ApplicationIdentifier.VARIABLE_COUNT)
                    : getResultByKey(ApplicationIdentifier.COUNT_OF_TRADE_ITEMS);
        }

        /**
         * Returns the first identifier in this list that has a decimal value. A barcode with only
         * a width, for example, returns that width.
         */
        public BigDecimal getWeight() {
            List<ApplicationIdentifier> parsedDimensionsAI = Arrays.asList(
                    ApplicationIdentifier.ITEM_NET_WEIGHT_KG,
                    ApplicationIdentifier.ITEM_LENGTH_METRES,
                    ApplicationIdentifier.ITEM_WIDTH_METRES,
                    ApplicationIdentifier.ITEM_HEIGHT_METRES,
                    ApplicationIdentifier.ITEM_NET_VOLUME_LITRES,
                    ApplicationIdentifier.ITEM_NET_VOLUME_CUBIC_METRES,
                    ApplicationIdentifier.ITEM_NET_WEIGHT_POUNDS,
                    ApplicationIdentifier.ITEM_LENGTH_INCHES,
                    ApplicationIdentifier.ITEM_LENGTH_FEET,
                    ApplicationIdentifier.ITEM_LENGTH_YARDS,
                    ApplicationIdentifier.ITEM_WIDTH_INCHES,
                    ApplicationIdentifier.ITEM_WIDTH_FEET,
                    ApplicationIdentifier.ITEM_WIDTH_YARDS,
                    ApplicationIdentifier.ITEM_HEIGHT_INCHES,
                    ApplicationIdentifier.ITEM_HEIGHT_FEET,
                    ApplicationIdentifier.ITEM_HEIGHT_YARDS
            );
            for (ApplicationIdentifier dimension : parsedDimensionsAI) {
                if (parseResult.getDecimal(dimension) != null) {
                    return parseResult.getDecimal(dimension);
                }
            }
            return null;
        }

        public boolean contains(ApplicationIdentifier applicationIdentifier) {
            return parseResult.contains(applicationIdentifier);
        }
    }

    /**
     * One search hit, or one quantity, tied to the GS1 application identifier it came from.
     */
    public static class GS1BarcodeResult {
        public String appId;
        public String barcode;
        /**
         * Request code of the profile that found the record. It stays 0 for quantity entries.
         */
        public int requestCode;
        /**
         * Filled only by the quantity constructor. Search hits keep 0.
         */
        public float qty;
        public ErpRecord record;

        public GS1BarcodeResult(String appId, String barcode, float qty) {
            this.appId = appId;
            this.barcode = barcode;
            this.qty = qty;
        }

        /**
         * Maps the model of the searched record back to the identifier that found it, e.g.
         * stock.quant.package to SSCC.
         */
        public GS1BarcodeResult(ItemSearchTask.SearchResult result, ElementStrings.ParseResult parseResult) {
            // For a partial parse, or for a model not listed, appId and barcode stay null, so
            // getResultByKey never returns this entry.
            if (!parseResult.isPartial()) {
                switch (result.modelName) {
                    case "stock.quant.package":
                        appId = ApplicationIdentifier.SSCC.getKey();
                        barcode = parseResult.getString(ApplicationIdentifier.SSCC);
                        break;
                    case "product.product":
                    case "product.packaging":
                        appId = ApplicationIdentifier.GTIN.getKey();
                        barcode = parseResult.getString(ApplicationIdentifier.GTIN);
                        break;
                    // Both lot model names are covered. A serial number takes priority over a
                    // batch or lot number when both are present.
                    case "stock.lot":
                    case "stock.production.lot":
                        if (parseResult.contains(ApplicationIdentifier.SERIAL_NUMBER)) {
                            appId = ApplicationIdentifier.SERIAL_NUMBER.getKey();
                            barcode = parseResult.getString(ApplicationIdentifier.SERIAL_NUMBER);
                        } else {
                            appId = ApplicationIdentifier.BATCH_OR_LOT_NUMBER.getKey();
                            barcode = parseResult.getString(ApplicationIdentifier.BATCH_OR_LOT_NUMBER);
                        }
                        break;
                    case "res.partner":
                        appId = ApplicationIdentifier.CONSIGNMENT_NUMBER.getKey();
                        barcode = parseResult.getString(ApplicationIdentifier.CONSIGNMENT_NUMBER);
                        break;
                }
            }
            // Keeps only the first record of the hit.
            record = result.records.get(0);
            requestCode = result.code;
        }
    }
}
