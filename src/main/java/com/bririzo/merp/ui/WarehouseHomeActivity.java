/*
 * Builds and drives the warehouse home screen: a grid of feature tiles whose visibility is decided
 * by the modules installed on the server and the current user's access groups, plus a toolbar with
 * billing, switch-user, logout, search and a daily dashboard. In onCreate every tile is built and
 * most are hidden. checkModules loads the installed modules and runs a first group check, then
 * checkMerpModulesOdoo11 runs a second one. setButtonVisibility turns those results into tile
 * visibility and stored permission flags, then reaches showHomeMenu, which fills mMenuButtons and
 * attaches it to the grid. Shared state runs through the HomeMenuItem fields, the role booleans,
 * the loaded picking types and ErpPreference flags.
 */
package com.bririzo.merp.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.bririzo.merp.R;
import com.bririzo.merp.emdk.MerpEMDKProvider;
import com.bririzo.merp.enterprise.DeviceUtil;
import com.bririzo.merp.enterprise.IPolicyManager;
import com.bririzo.merp.enterprise.PolicyManager;
import com.bririzo.merp.enterprise.VentorLicensePreference;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.orm.DatabaseHelper;
import com.bririzo.merp.orm.DatabaseTools;
import com.bririzo.merp.orm.entity.UserAccountEntity;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.ErpStringListResponse;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.dto.response.model.ErpVersionInfo;
import com.bririzo.merp.remote.tasks.CheckUserGroupTask;
import com.bririzo.merp.ui.about.AboutActivity;
import com.bririzo.merp.ui.about.fragments.FeedbackDialogFragment;
import com.bririzo.merp.ui.home.HomeActivity;
import com.bririzo.merp.ui.login.SwitchUserActivity;
import com.bririzo.merp.ui.rfid.RFIDActivity;
import com.bririzo.merp.ui.settings.NewSettingsActivity;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.LoadingView;
import com.bririzo.merp.ui.warehouse.CheckingModeActivity;
import com.bririzo.merp.ui.warehouse.ExternalTransferActivity;
import com.bririzo.merp.ui.warehouse.FeedbackActivity;
import com.bririzo.merp.ui.warehouse.HandlingUnitsActivity;
import com.bririzo.merp.ui.warehouse.InfoActivity;
import com.bririzo.merp.ui.warehouse.InstantInventoryActivity;
import com.bririzo.merp.ui.warehouse.InternalTransferActivity;
import com.bririzo.merp.ui.warehouse.ListActivity;
import com.bririzo.merp.ui.warehouse.OneLocationInventoriesActivity;
import com.bririzo.merp.ui.warehouse.PackingActivity;
import com.bririzo.merp.ui.warehouse.ProcessingRFIDActivity;
import com.bririzo.merp.ui.warehouse.PutawayActivity;
import com.bririzo.merp.ui.warehouse.SalesOrdersListActivity;
import com.bririzo.merp.ui.warehouse.adapters.DragAndDropTouchHelperCallback;
import com.bririzo.merp.ui.warehouse.adapters.MainMenuAdapter;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.framents.GlobalSearchListFragment;
import com.bririzo.merp.ui.warehouse.model.OrderType;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;
import com.bririzo.merp.ui.warehouse.remote.WHSettingsService;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;
import com.bririzo.merp.ui.warehouse.util.ListType;
import com.bririzo.merp.ui.warehouse.util.StockPickingCode;
import com.bririzo.merp.ui.warehouse.util.StockPickingState;
import com.bririzo.merp.util.AnalyticsUtil;
import com.bririzo.merp.util.BroadcastUtil;
import com.bririzo.merp.util.Config;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.LoadHelper;
import com.bririzo.merp.util.NotificationUtil;
import com.bririzo.merp.util.ValueHelper;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class WarehouseHomeActivity extends ErpBaseUserActivity {

    /**
     * The access keys from here down to ACCESS_APPLY_ALL_QUANTITY are group names sent to
     * CheckUserGroupTask in checkMerpModulesOdoo11. setButtonVisibility reads each result back
     * under the same string, and setPermission stores many of them as boolean preferences keyed by
     * that same string.
     */
    protected static final String ACCESS_PICKING_WAVE = "merp_menu_picking_wave";
    protected static final String ACCESS_CLUSTER_PICKING = "merp_cluster_picking_menu";
    protected static final String ACCESS_SCRAP_MANAGEMENT = "merp_scrap_management";
    protected static final String ACCESS_ORDER_RECHECK = "merp_order_recheck_menu";
    protected static final String ACCESS_OPERATIONS = "merp_menu_warehouse_operations";
    protected static final String ACCESS_PACKAGE_MANAGEMENT = "merp_package_management";
    protected static final String ACCESS_PUTAWAY = "merp_putaway";
    protected static final String ACCESS_INFO = "merp_menu_info";
    protected static final String ACCESS_ADJUSTMENT = "merp_menu_inventory_adjustments";
    protected static final String ACCESS_INSTANT_MOVE = "merp_menu_instant_move";
    protected static final String ACCESS_INSTANT_INVENTORY = "merp_menu_instant_inventory";
    protected static final String ACCESS_SALES_ORDERS = "merp_menu_create_sales_order";
    protected static final String ACCESS_PURCHASE_ORDERS = "merp_menu_create_purchase_order";
    protected static final String ACCESS_MANUFACTURING = "merp_menu_manufacturing";
    protected static final String ACCESS_EXTERNAL_MANAGEMENT = "merp_external_management";
    protected static final String ACCESS_RECEIVING = "merp_menu_receiving_wave";
    /**
     * Module technical names. They are matched against the module list returned by loadModules and
     * passed to CheckUserGroupTask as the modules to check.
     */
    public static final String MERP_MODULE = "merp_custom_access_rights";
    public static final String VENTOR_BASE = "ventor_base";
    protected static final String MERP_PICKING_WAVE_MODULE = "merp_picking_wave_access_rights";
    protected static final String MERP_RECEIVING_WAVE_MODULE = "merp_receiving_wave_access_rights";
    public static final String MERP_BASE = "merp_base";
    protected static final String MERP_STOCK = "stock";
    protected static final String MERP_PRODUCT = "product";
    protected static final String PRODUCT_EXPIRY = "product_expiry";
    protected static final String ACCESS_RECEIVING_DONE = "merp_receiving_wave_allow_done";
    protected static final String MERP_RFID_MENU = "merp_rfid_menu";
    protected static final String ACCESS_PICKING_WAVE_DONE = "merp_picking_wave_allow_done";
    protected static final String ACCESS_INVENTORY_AVAILABLE_STATE = "merp_inventory_allow_ready_state";
    protected static final String ACCESS_ALLOW_UPDATE_PRODUCT_ON_HAND = "merp_menu_allow_update_product_on_hand";
    protected static final String ACCESS_ALLOW_SETTINGS_CHANGE = "merp_menu_allow_changing_settings";
    protected static final String ACCESS_USE_DEVICE_SETTINGS = "merp_menu_use_local_user_device_settings";
    protected static final String ACCESS_LOT_LICENSE = "group_expiry_date_on_delivery_slip";
    protected static final String ACCESS_GROUP_STOCK_PACKAGING = "group_stock_packaging";
    protected static final String ACCESS_GROUP_PRODUCTION_LOT = "group_production_lot";
    protected static final String ACCESS_GROUP_TRACKING_OWNER = "group_tracking_owner";
    protected static final String ACCESS_GROUP_TRACKING_LOT = "group_tracking_lot";
    protected static final String ACCESS_GROUP_DELIVERY_SIGN = "group_stock_sign_delivery";
    protected static final String ACCESS_APPLY_ALL_QUANTITY = "merp_allow_applying_all_qty_of_product";
    /**
     * Static, so one value is shared by every instance. loadStockTypes sets it to the first
     * picking type whose isManufacture() is true, and sets it to null when the request fails. The
     * manufacturing tile reads it to choose a filtered list.
     */
    public static StockPickingType mStockPickingManufacturing;
    /**
     * Not a real group but an extra entry in the permission list of checkModules. If it comes back
     * false or missing for a user who is not a stock user, the session is reloaded instead of
     * showing the permissions error.
     */
    public static final String SUCCESSFUL_RESPONSE = "successful_response";
    private TextView mWarningLabel;
    private HomeMenuItem mWarehouse;
    private HomeMenuItem mPacking;
    private HomeMenuItem mBatchPicking;
    private HomeMenuItem mClusterPicking;
    private HomeMenuItem mInfo;
    private HomeMenuItem mInternalTransfer;
    private HomeMenuItem mExternalTransfer;
    private HomeMenuItem mHandlingUnits;
    private HomeMenuItem mInventoryAdjustments;
    private HomeMenuItem mInstantInventory;
    private HomeMenuItem mSalesOrders;
    private HomeMenuItem mPurchaseOrder;
    private HomeMenuItem mPutaway;
    private HomeMenuItem mIncoming;
    private HomeMenuItem mOutgoing;
    /**
     * Becomes true when more than one user account is stored locally. onPrepareOptionsMenu uses it
     * to show the switch-user action.
     */
    private boolean hasExistUsers = false;
    /**
     * The three role flags are set from the first group check in checkModules and combined with
     * the custom access flags in setButtonVisibility.
     */
    private boolean hasSalesRole = false;
    private boolean hasPurchaseRole = false;
    private boolean hasManufacturingRole = false;
    private SearchView mSearchView;
    private FrameLayout fragmentContent;
    private GlobalSearchListFragment searchFragment;
    private HomeMenuItem mScrap;
    private HomeMenuItem mReturns;
    private HomeMenuItem mCheckingMode;
    private HomeMenuItem mRfidProcessing;
    private HomeMenuItem mRfid;
    private HomeMenuItem mLeaveFeedback;
    /**
     * Becomes true when the stock module is absent. The toolbar logout action is then shown
     * because the grid, with its own logout tile, is never built.
     */
    private boolean warehouseModuleMissing = false;
    private RecyclerView menuLayout;
    private HomeMenuItem mManufacturing;
    private LoadingView loadingView;

    private HomeMenuItem mSettings;
    private HomeMenuItem mAbout;
    private HomeMenuItem mLogOut;
    /**
     * Ordered content of the grid, titles included. The span lookup in showHomeMenu indexes it by
     * adapter position, so it must match what MainMenuAdapter shows.
     */
    private List<HomeMenuItem> mMenuButtons = new ArrayList<>();
    /**
     * Picking types from the last successful loadStockTypes call. It stays empty until then, so
     * the in and out tiles do nothing if tapped before the load finishes.
     */
    private List<StockPickingType> types = new ArrayList<>();

    /**
     * Panel toggled by the dashboard action. The three counters below it are filled by the
     * loadDoneTransfers chain.
     */
    private View dashboard;
    private TextView tvOrdersDoneTodayCount;
    private TextView tvLinesDoneTodayCount;
    private TextView tvOrdersToDoCount;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: the tiles must exist and the views must be looked up before
        // checkModules starts, because its callbacks change tile visibility and show the grid.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home_launcher);

        AnalyticsUtil.shared().setOdooVersionKey();
        AnalyticsUtil.validateSignature(this);

        ErpService service = ErpService.getInstance();
        // Tiles built with a string key are movable: addItemsIfNeed sorts them by the priority
        // stored for that key. Tiles built without a key keep the fixed order given in
        // showHomeMenu.
        mWarehouse = new HomeMenuItem(R.string.label_warehouse_main_menu,
                R.drawable.page_wh__state_default, "warehouse_operations", () -> {
                    Events.eventMainMenu("Warehouse_Operation");
                    startActivity(WarehouseService.createWarehouseOperationsActivity(WarehouseHomeActivity.this));
                });
        mPacking = new HomeMenuItem(R.string.title_package_main_menu,
                R.drawable.page_packing__state_default, "package_management", () ->{
                    Events.eventMainMenu("Packing_Process");
                    startActivity(new Intent(WarehouseHomeActivity.this, PackingActivity.class));
        });
        mPutaway = new HomeMenuItem(R.string.title_putaway, R.drawable.page_putaway, "putaway", () -> {
            Events.eventMainMenu("Putaway_Process");
            startActivity(new Intent(WarehouseHomeActivity.this, PutawayActivity.class));
        });
        mBatchPicking = new HomeMenuItem(R.string.title_picking_waves_main_menu,
                R.drawable.page_batch__state_default, "picking_wave", () ->{
                    Events.eventMainMenu("Batch_Picking");
                    startActivity(ListActivity.newInstance(WarehouseHomeActivity.this, ListType.BATCH_PICKING));
        });
        mClusterPicking = new HomeMenuItem(R.string.title_cluster_picking_main_menu,
                R.drawable.page_batch__state_default, "cluster_picking", () ->{
                    Events.eventMainMenu("Cluster_picking");
                    startActivity(ListActivity.newInstance(WarehouseHomeActivity.this, ListType.CLUSTER_PICKING));
        });
        mInfo = new HomeMenuItem(R.string.title_quick_info_main_menu, R.drawable.page_quick__state_default, "info", () -> {
            Events.eventMainMenu("Quick_Info");
            startActivity(new Intent(WarehouseHomeActivity.this, InfoActivity.class));
        });
        // Built without a key, so it is not sorted with the movable tiles. showHomeMenu adds it in
        // its own group after the other-warehouses title.
        mLeaveFeedback = new HomeMenuItem(R.string.title_leave_feedback_main_menu, R.drawable.page_feedback__state_default,
                () -> {
                    Events.eventMainMenu("Quick_Info");
                    startActivity(new Intent(WarehouseHomeActivity.this, FeedbackActivity.class));
        });

        // Opens the picking list limited to incoming types, with the first one preselected.
        // Nothing happens while the type list is empty, for example before loadStockTypes has
        // returned.
        mIncoming = new HomeMenuItem(R.string.in, R.drawable.page_wh__state_default, "warehouse_incoming", () -> {
            ArrayList<StockPickingType> incomingTypes = getTypesByCode(StockPickingCode.INCOMING);
            if (!ValueHelper.isEmpty(incomingTypes)) {
                startActivity(ListActivity.newInstance(WarehouseHomeActivity.this, ListType.STOCK_PICKING, incomingTypes,
                        incomingTypes.get(0)));
            }
        });
        mOutgoing = new HomeMenuItem(R.string.out, R.drawable.page_wh__state_default, "warehouse_outgoing", () -> {
            ArrayList<StockPickingType> outgoingTypes = getTypesByCode(StockPickingCode.OUTGOING);
            if (!ValueHelper.isEmpty(outgoingTypes)) {
                startActivity(ListActivity.newInstance(WarehouseHomeActivity.this, ListType.STOCK_PICKING, outgoingTypes,
                        outgoingTypes.get(0)));
            }
        });
        // Reuses InstantInventoryActivity, built through its newInstance factory with true instead
        // of the plain intent used by the instant inventory tile.
        mScrap = new HomeMenuItem(R.string.scrap_management, R.drawable.page_scrap, "scrap", () -> {
            startActivity(InstantInventoryActivity.newInstance(WarehouseHomeActivity.this, true));
        });
        mRfid = new HomeMenuItem(R.string.title_rfid, R.drawable.page_wh__state_default, () -> {
            Events.eventMainMenu("Quick_Info");
            startActivity(new Intent(WarehouseHomeActivity.this, RFIDActivity.class));
        });
        mRfidProcessing = new HomeMenuItem(R.string.title_rfid_processing, R.drawable.page_wh__state_default, () -> {
            Events.eventMainMenu("Quick_Info");
            startActivity(new Intent(WarehouseHomeActivity.this, ProcessingRFIDActivity.class));
        });
        // The settings, about and logout tiles use the keyless constructor, so they start visible
        // and showHomeMenu always adds them at the end.
        mSettings = new HomeMenuItem(R.string.menu_drawer_settings, R.drawable.page_setting__state_default,
                this::openSettingsDialog);
        mAbout = new HomeMenuItem(R.string.menu_drawer_about, R.drawable.page_about__state_default,
                this::onAbout);
        mLogOut = new HomeMenuItem(R.string.menu_drawer_logout, R.drawable.page_logout__state_default,
                this::onLogout);
        mManufacturing = new HomeMenuItem(R.string.title_mo_and_work_orders_main_menu, R.drawable.page_manufacturing,
                "manufacturing", () ->{
                    // When a manufacture picking type was loaded, the list is filtered to that
                    // single type. Otherwise only a server reported as v8 gets the unfiltered
                    // list. Any other server gets no action.
                    if (mStockPickingManufacturing != null) {
                        Events.eventMainMenu("Manufacturing");
                        startActivity(ListActivity.newInstance(WarehouseHomeActivity.this,
                                ListType.MANUFACTURING, new ArrayList<>(Collections.singletonList(mStockPickingManufacturing)), mStockPickingManufacturing));
                    } else if (ErpService.getInstance().isV8()) {
                        startActivity(ListActivity.newInstance(WarehouseHomeActivity.this, ListType.MANUFACTURING));
                    }
        });
        // Manufacturing starts hidden. Only setButtonVisibility shows it, when the user has the
        // manufacturing role and the access check agrees.
        moVisible = View.GONE;
        mManufacturing.setVisibility(View.GONE);
        mInstantInventory = new HomeMenuItem(R.string.label_instant_inventory_main_menu,
                R.drawable.page_ii__state_default, "instant_inventory", () -> {
                    Events.eventMainMenu("Instant_Inventory");
                    startActivity(new Intent(WarehouseHomeActivity.this, InstantInventoryActivity.class));
        });
        mInventoryAdjustments = new HomeMenuItem(R.string.title_inventory_adjustments_main_menu,
                R.drawable.page_inventory__state_default, "inventory_adjustment", () -> {
                    Events.eventMainMenu("Inventory_Adjustments");
                    // Servers at v15 or higher use the list-based adjustment screen. Older ones
                    // open the one-location inventories screen.
                    if (ErpService.getInstance().isV15AndHigher()) {
                        startActivity(ListActivity.newInstance(WarehouseHomeActivity.this, ListType.INVENTORY_ODOO_15));
                    } else {
                        startActivity(new Intent(WarehouseHomeActivity.this, OneLocationInventoriesActivity.class));
                    }
        });
        mSalesOrders = new HomeMenuItem(R.string.create_SO, R.drawable.page_sales__state_default, "sales_order", () -> {
            Events.eventMainMenu("Sales_Orders");
            Intent intent = new Intent(WarehouseHomeActivity.this, SalesOrdersListActivity.class);
            // Sales and purchase tiles open the same activity and differ only in the order type
            // passed in this extra.
            intent.putExtra("SalesOrdersListActivity.EXTRA_ORDER_TYPE", OrderType.SALES);
            startActivity(intent);
        });
        mPurchaseOrder = new HomeMenuItem(R.string.create_PO, R.drawable.page_purchase__state_default, "purchase_order", () -> {
            Events.eventMainMenu("Purchase_Orders");
            Intent intent = new Intent(WarehouseHomeActivity.this, SalesOrdersListActivity.class);
            intent.putExtra("SalesOrdersListActivity.EXTRA_ORDER_TYPE", OrderType.PURCHASE);
            startActivity(intent);
        });
        mInternalTransfer = new HomeMenuItem(R.string.internal_transfer_main_menu, R.drawable.page_internal__state_default,
                "internal_transfer", () -> {
                    Events.eventMainMenu("Internal_Transfer");
                    startActivity(new Intent(WarehouseHomeActivity.this, InternalTransferActivity.class));
                });
        mExternalTransfer = new HomeMenuItem(R.string.external_transfer_main_menu, R.drawable.page_external__state_default,
                "external_transfer", () -> {
                    Events.eventMainMenu("External_Transfer");
                    startActivity(new Intent(WarehouseHomeActivity.this, ExternalTransferActivity.class));
                });
        mHandlingUnits = new HomeMenuItem(R.string.title_handling_units, R.drawable.page_wh__state_default,
                "handling_units", () -> startActivity(new Intent(WarehouseHomeActivity.this, HandlingUnitsActivity.class)));

        mReturns = new HomeMenuItem(R.string.returns_menu, R.drawable.page_wh__state_default,
                        "returns", () -> startActivity(ListActivity.newInstance(WarehouseHomeActivity.this,ListType.RETURNS)));

        mCheckingMode = new HomeMenuItem(R.string.checking_mode_menu, R.drawable.page_checking_mode, "checking_mode", () -> {
            Events.eventMainMenu("Checking_mode_menu");
            startActivity(new Intent(WarehouseHomeActivity.this, CheckingModeActivity.class));
        });
        // Nothing in this class sets the returns tile visible again, so addItemsIfNeed always
        // leaves it out of the grid.
        mReturns.setVisibility(View.GONE);
        mWarningLabel = findViewById(R.id.warning_label);
        fragmentContent = findViewById(R.id.id_fragment_content);
        menuLayout = findViewById(R.id.list);
        // The grid stays hidden until the second group check in checkMerpModulesOdoo11 completes,
        // or until a search closes.
        menuLayout.setVisibility(View.GONE);
        menuLayout.setFocusable(false);
        dashboard = findViewById(R.id.dashboard_layout);
        tvOrdersDoneTodayCount = findViewById(R.id.tv_orders_done_today_count);
        tvLinesDoneTodayCount = findViewById(R.id.tv_lines_done_today_count);
        tvOrdersToDoCount = findViewById(R.id.tv_orders_todo_count);
        //all main menu should be hidden by default
        mWarehouse.setVisibility(View.GONE);
        mPacking.setVisibility(View.GONE);
        mPutaway.setVisibility(View.GONE);
        mInventoryAdjustments.setVisibility(View.GONE);
        mInfo.setVisibility(View.GONE);
        loadingView = findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);
        // Internal and external transfers start visible. setButtonVisibility hides them only when
        // the custom modules are installed and the matching access is denied.
        mInternalTransfer.setVisibility(View.VISIBLE);
        mExternalTransfer.setVisibility(View.VISIBLE);
        // Servers older than v8 never get the module check, so the grid is never built and only
        // the version warning shows.
        if (service.isV8AndHigher()) {
            checkModules(); // Initialize menu on completion
        } else {
            showVersionError();
        }
        checkExistUser();

        checkExpireDate();

        // Seeds the flag as allowed. setButtonVisibility overwrites it with the server-derived
        // value once the group check returns.
        setPermission(ACCESS_ALLOW_UPDATE_PRODUCT_ON_HAND, true);
    }

    /**
     * Invoked when the Activity is about to create its menu.
     * Allows to customize the menu items before they are actually displayed
     *
     * @param menu the menu that is about to be inflated
     * @return the result of the superclass call
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);

        // The billing action is shown unless a subscription is already activated
        boolean hasBillingPlan = true;

        // Only a PolicyManager instance is initialised and asked about the subscription. Any other
        // manager implementation leaves the billing action visible.
        IPolicyManager policyManager = Config.License.policyManager.createManager();
        if (policyManager instanceof PolicyManager) {
            policyManager.init(this, null);

            hasBillingPlan = !((PolicyManager) policyManager).isSubscriptionActivated();
        }

        // Visibility of three actions is recomputed each time the menu is prepared.
        // invalidateOptionsMenu in checkExistUser and checkModules triggers this after their flags
        // change.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.action_billing) {
                item.setVisible(hasBillingPlan);
            }
            if (item.getItemId() == R.id.action_switch_user) {
                item.setVisible(hasExistUsers);
            }
            if (item.getItemId() == R.id.action_logout) {
                item.setVisible(warehouseModuleMissing);
            }
        }

        return result;
    }

    /**
     * Resulting menu items are handled with
     * {@link #onOptionsItemSelected(MenuItem)} by item's id
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.wh_settings, menu);

        // The search action is hidden, but its listeners are still wired so that setSearchText and
        // the expand/collapse callbacks can drive the search fragment.
        MenuItem item = menu.findItem(R.id.action_search);
        item.setVisible(false);
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            // Collapsing the action closes the search fragment and brings the grid back.
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                openSearchFragment(false, null);
                return true;
            }
        });
        mSearchView = (SearchView) item.getActionView();
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Empty or null text is ignored, so clearing the query leaves the fragment open.
                // Only collapsing closes it.
                if (newText != null && newText.length() > 0) {
                    openSearchFragment(true, newText);
                }
                return true;
            }
        });

        // Tapping the search icon opens the fragment with no filter.
        mSearchView.setOnSearchClickListener(v -> openSearchFragment(true, null));

        menu.findItem(R.id.dashboard);


        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Lets other code put a query into the search field without submitting it. The text change
     * goes through the query listener, which opens or filters the search fragment.
     */
    public void setSearchText(String text) {
        if (mSearchView != null) {
            mSearchView.setFocusable(true);
            mSearchView.requestFocusFromTouch();
            mSearchView.setQuery(text, false);
        }
    }

    private void showFieldsAccessErrorDialog(){
        // Only servers at v15 or higher are checked. There, stored access to ir.model.fields is
        // required, and without it the user is told and then logged out.
        if(ErpService.getInstance().isV15AndHigher() && !ErpPreference.hasOdoo15Access(mContext, "ir.model.fields")){
            Snackbar snackbar = Snackbar.make(menuLayout,
                    "You need to login as admin at your very first attempting", Snackbar.LENGTH_INDEFINITE);
            TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.WHITE);
            tv.setMaxLines(2);
            snackbar.setAction(R.string.ok, v -> {});
            // The fixed 5000 ms duration replaces the indefinite length given to make, so the bar
            // dismisses itself.
            snackbar.setDuration(5000);
            // Every dismissal, whether by timeout or the empty OK action, triggers logout.
            snackbar.addCallback(new Snackbar.Callback(){
                @Override
                public void onDismissed(Snackbar transientBottomBar, int event) {
                    onLogout();
                }
            });

            snackbar.show();
        }


    }

    /**
     * Linear filter over the loaded types that keeps input order. It returns an empty list when
     * types is empty or nothing matches the code.
     */
    private ArrayList<StockPickingType> getTypesByCode(StockPickingCode code) {
        ArrayList<StockPickingType> incomingTypes = new ArrayList<>();
        for (StockPickingType type : types) {
            if (code.equals(type.getPickingTypeCode())) {
                incomingTypes.add(type);
            }
        }
        return incomingTypes;
    }

    private void openSearchFragment(boolean isOpen, String search) {
        // A non-empty search opens the fragment even when isOpen is false. A false isOpen with an
        // empty or null search takes the closing branch.
        if (isOpen || (search != null && search.length() > 0)) {
            menuLayout.setVisibility(View.GONE);
            fragmentContent.setVisibility(View.VISIBLE);
            // The fragment is created once with the first search text and then reused.
            if (searchFragment == null) {
                searchFragment = GlobalSearchListFragment.newInstance(search);
            }
            // The first open adds the fragment. Later calls only pass the new filter, which can be
            // null when the search icon is tapped again.
            if (!searchFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.id_fragment_content, searchFragment, "GlobalSearchListFragment")
                        .commitAllowingStateLoss();
            } else {
                searchFragment.setFilteredData(search);
            }
        } else if (searchFragment != null && searchFragment.isAdded()) {
            // Closing runs only if the fragment is attached. It clears the filter, pops the back
            // stack and swaps the fragment area back to the grid.
            searchFragment.clearSearch();
            getSupportFragmentManager().popBackStack();
            menuLayout.setVisibility(View.VISIBLE);
            fragmentContent.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the top menu actions according to the id of the item
     *
     * @param item the selected menu item
     * @return always false
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Always returns false after handling the action, so unmatched ids fall through without
        // being consumed.
        switch (item.getItemId()) {
            case R.id.action_billing:
                onPurchases();
                break;
            case R.id.action_logout:
                onLogout();
                break;
            case R.id.action_navigate_to_merp:
                startActivity(new Intent(this, HomeActivity.class));
                Events.eventMainTopMenu("Mobile_ERP");
                break;
            case R.id.action_switch_user:
                onSwitchUser();
                break;
            case R.id.dashboard:
                onDashboardClick();
                break;

        }

        return false;
    }

    private void onDashboardClick() {
        // Opening the panel blanks the three counters first, so no stale numbers show while the
        // chained loads run. Closing just hides it.
        if(dashboard.getVisibility() == View.GONE){
            dashboard.setVisibility(View.VISIBLE);
            tvOrdersToDoCount.setText("");
            tvLinesDoneTodayCount.setText("");
            tvOrdersDoneTodayCount.setText("");
            loadDoneTransfers();
        } else {
            dashboard.setVisibility(View.GONE);
        }
    }

    /**
     * First of three chained requests. It counts outgoing pickings done today by the current user
     * and then calls loadToDoTransfers, which calls loadDoneLines. One progress dialog is shared,
     * and it is hidden on the first failure or when the last request finishes.
     */
    private void loadDoneTransfers(){

        ErpDataService dataService = ErpService.getInstance().getDataService();

        String timeZone = ErpService.getInstance().getSession().getStringTimeZone();

        // Start of today in the user's time zone, shifted to server (UTC) time
        LocalDate today = LocalDate.now(ZoneId.of(timeZone));
        // Example: in a zone at UTC+2, today's 00:00:00 minus 7200 seconds becomes the previous
        // day 22:00:00. That is the start of the local day in UTC, which is what the date_done
        // filter compares against.
        LocalDateTime todayBeginTime = LocalDateTime.of(today, LocalDateTime.MIN.toLocalTime());
        ZoneOffset offset = ZoneId.of(timeZone).getRules().getOffset(todayBeginTime);
        int mSec = offset.getTotalSeconds();

        LocalDateTime odooTimeDate = todayBeginTime.minusSeconds(mSec);

        List<Object> criteria = new ArrayList<>();
        criteria.add(OEDomain.eq("picking_type_id.code", "outgoing"));
        criteria.add(OEDomain.eq("state", StockPickingState.DONE.getValue()));
        criteria.add(OEDomain.eq("assigned_user", ErpService.getInstance().getSession().getUserId()));
        // Strictly greater than, so a picking finished exactly at local midnight is not counted.
        criteria.add(OEDomain.gt("date_done", odooTimeDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))));

        // The dialog is not hidden on success here. It is handed down the chain and closed by the
        // last request or by any failure handler.
        ProgressDialog progress = DialogUtil.showProgress(R.string.progress_loading, this);

        dataService.loadSearchData("stock.picking", new HashSet<>(), null, criteria,
                new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse response) {
                // Counts the records returned rather than a server-side count, so the number is
                // limited to what this search returns.
                List<StockPicking> pickings = ValueHelper.convertRecords(response.getResult().getRecords(), StockPicking::new);
                tvOrdersDoneTodayCount.setText(String.valueOf(pickings.size()));
                loadToDoTransfers(progress);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DialogUtil.hideDialog(progress);
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                DialogUtil.hideDialog(progress);
            }

        }, true);


    }

    /**
     * Second request in the chain. It counts outgoing pickings with no tags, in assigned or
     * partially available state, scheduled no later than the start of tomorrow. Unlike the other
     * two requests, it is not limited to the current user.
     */
    private void loadToDoTransfers(ProgressDialog dialog){
        ErpDataService dataService = ErpService.getInstance().getDataService();

        String timeZone = ErpService.getInstance().getSession().getStringTimeZone();

        LocalDate today = LocalDate.now(ZoneId.of(timeZone));
        LocalDateTime todayBeginTime = LocalDateTime.of(today, LocalDateTime.MIN.toLocalTime());
        ZoneOffset offset = ZoneId.of(timeZone).getRules().getOffset(todayBeginTime);
        int mSec = offset.getTotalSeconds();

        LocalDateTime odooTimeDate = todayBeginTime.minusSeconds(mSec);

        // Example: with the UTC+2 case above, nextDate is today 22:00:00 in UTC, which is the
        // start of the next local day.
        LocalDateTime nextDate = odooTimeDate.plusDays(1);

        List<Object> criteria = new ArrayList<>();
        criteria.add(OEDomain.eq("picking_type_id.code", "outgoing"));
        criteria.add(OEDomain.eq("tag_ids", false));
        criteria.add(OEDomain.in("state", Arrays.asList(StockPickingState.ASSIGNED.getValue(),
                StockPickingState.PARTIALLY_AVAILABLE.getValue())));
        // Less than or equal, so pickings scheduled at exactly the start of the next local day are
        // included.
        criteria.add(OEDomain.lte("min_date", nextDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))));

        dataService.loadSearchData("stock.picking", new HashSet<>(), null, criteria,
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        List<StockPicking> pickings = ValueHelper.convertRecords(response.getResult().getRecords(), StockPicking::new);
                        tvOrdersToDoCount.setText(String.valueOf(pickings.size()));

                        loadDoneLines(dialog);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        DialogUtil.hideDialog(dialog);
                    }

                    @Override
                    public void onFail(ErpBaseResponse response) {
                        DialogUtil.hideDialog(dialog);
                    }

                }, true);
    }

    /**
     * Last request in the chain. It counts today's move lines with a done quantity on the current
     * user's finished outgoing pickings, using the same UTC start-of-day bound as
     * loadDoneTransfers.
     */
    private void loadDoneLines(ProgressDialog dialog){
        ErpDataService dataService = ErpService.getInstance().getDataService();

        String timeZone = ErpService.getInstance().getSession().getStringTimeZone();

        LocalDate today = LocalDate.now(ZoneId.of(timeZone));
        LocalDateTime todayBeginTime = LocalDateTime.of(today, LocalDateTime.MIN.toLocalTime());
        ZoneOffset offset = ZoneId.of(timeZone).getRules().getOffset(todayBeginTime);
        int mSec = offset.getTotalSeconds();

        LocalDateTime odooTimeDate = todayBeginTime.minusSeconds(mSec);

        List<Object> criteria = new ArrayList<>();
        criteria.add(OEDomain.eq("picking_id.picking_type_id.code", "outgoing"));
        criteria.add(OEDomain.eq("picking_id.assigned_user", ErpService.getInstance().getSession().getUserId()));
        criteria.add(OEDomain.gt("picking_id.date_done", odooTimeDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))));
        criteria.add(OEDomain.gt("qty_done", 0));

        // Unlike the two picking queries, which pass an empty field set, this one requests the
        // PackOperation field list.
        dataService.loadSearchData(PackOperation.getModel(), PackOperation.fields(PackOperation.getFields()), null, criteria,
                new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse response) {
                // Uses the length reported in the result rather than converting the records.
                tvLinesDoneTodayCount.setText(String.valueOf(response.getResult().getLength()));
            }

            @Override
            public void onFinish() {
                DialogUtil.hideDialog(dialog);
            }
        }, true);

    }

    /**
     * Closes any open menu through the broadcast, then lets the license policy manager show its
     * billing screen.
     */
    private void onPurchases() {
        BroadcastUtil.sendCloseMenuBroadcast(this);

        Config.License.policyManager.showBillingScreen(this);
    }

    /**
     * Opens FeedbackActivity, the same screen the feedback tile opens.
     */
    private void onFeedback() {
        new FeedbackDialogFragment();
        Intent feedbackIntent = new Intent(this, FeedbackActivity.class);
        startActivity(feedbackIntent);
    }

    private void onAbout() {
        BroadcastUtil.sendCloseMenuBroadcast(this);

        startActivity(new Intent(this, AboutActivity.class));
        Events.eventMainTopMenu("About");
    }

    private void onSwitchUser() {
        BroadcastUtil.sendCloseMenuBroadcast(this);

        startActivity(new Intent(this, SwitchUserActivity.class));
        Events.eventMainTopMenu("Switch_User");
    }

    private void openSettingsDialog() {
        startActivity(new Intent(this, NewSettingsActivity.class));
        Events.eventMainTopMenu("Settings");
    }

    /**
     * Reads every stored account from the local database. Only a count above one enables the
     * switch-user action, so a single account never shows it.
     */
    public void checkExistUser() {
        List<UserAccountEntity> list = OpenHelperManager.getHelper(this, DatabaseHelper.class).getUserAccountDao().getAll();

        if (list != null && list.size() > 1) {
            hasExistUsers = true;
            invalidateOptionsMenu();
        }
    }

    /**
     * The local session is cleared in onFinish, so logout completes on the device whether or not
     * the server call succeeds.
     */
    private void onLogout() {
        BroadcastUtil.sendCloseMenuBroadcast(this);
        AnalyticsUtil.shared().logEvent("BEHAVIOR", "Logout", "Home/Logout");

        final ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_logout, this);

        Events.eventMainTopMenu("Logout");

        ErpService.getInstance().getAuthService().logout(
                new JsonResponseHandler<ErpBaseResponse>() {
                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(progressDialog);

                        LoadHelper.cleanSessionAndLogout(WarehouseHomeActivity.this);
                        hideDemoNotification();
                    }

                    @Override
                    public void onSuccess(ErpBaseResponse response) {
                    }
                }
        );
    }

    /**
     * Removes the notification posted under id 1.
     */
    private void hideDemoNotification() {
        NotificationUtil.cancelNotification(this, 1);
    }

    /**
     * Entry point of the permission flow. A server without the stock module shows the module error
     * and ends there. Otherwise a first group check decides the stock tiles and roles and then
     * hands over to checkMerpModulesOdoo11.
     */
    private void checkModules() {
        mWarningLabel.setVisibility(View.GONE);

        ErpService.getInstance().getMenuService().loadModules(new JsonResponseHandler<ErpStringListResponse>() {
            @Override
            public void onSuccess(ErpStringListResponse response) {
                final List<String> modules = response.getResult();
                if (modules.contains(MERP_STOCK)) {
                    // Standard groups for stock, sales, purchase, product expiry, manufacturing
                    // and HR, plus the SUCCESSFUL_RESPONSE marker that tells an empty answer apart
                    // from a real denial.
                    final String[] permissions = {
                            "group_stock_manager",
                            "group_stock_user",
                            "group_sale_manager",
                            "group_sale_salesman",
                            "group_sale_salesman_all_leads",
                            "group_purchase_manager",
                            "group_purchase_user",
                            "group_expiry_date_on_delivery_slip",
                            "group_mrp_manager",
                            "group_mrp_user",
                            "group_hr_manager",
                            "group_hr_user",
                            SUCCESSFUL_RESPONSE,
                    };
                    final ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_check_permission, WarehouseHomeActivity.this);
                    new CheckUserGroupTask(WarehouseHomeActivity.this, new String[]{MERP_STOCK, "sales_team", "purchase", "mrp", "base", PRODUCT_EXPIRY, "hr"}, permissions) {
                        @Override
                        protected void onPostExecute(Map<String, Boolean> result) {
                            boolean isStockManager = getResultFromMap(result, "group_stock_manager");
                            boolean isStockUser = getResultFromMap(result, "group_stock_user");
                            boolean accessHrEmployee = getResultFromMap(result, "group_hr_manager");
                            boolean accessHrUser = getResultFromMap(result, "group_hr_user");
                            // A user holds a role if they have any of the listed groups, for
                            // example the salesman group alone is enough for hasSalesRole.
                            hasSalesRole = getResultFromMap(result, "group_sale_manager") || getResultFromMap(result, "group_sale_salesman")
                                    || getResultFromMap(result, "group_sale_salesman_all_leads");
                            hasPurchaseRole = getResultFromMap(result, "group_purchase_manager") || getResultFromMap(result, "group_purchase_user");
                            hasManufacturingRole = getResultFromMap(result, "group_mrp_manager") || getResultFromMap(result, "group_mrp_user");

                            // Without either HR group, the barcode field of res.users is dropped
                            // from the field list, so later reads of that model do not request it.
                            if(!accessHrUser && !accessHrEmployee){
                                FieldsProvider.getInstance().removeField("res.users", "barcode");
                            }

                            // Stock managers and stock users get the five core tiles. Anyone else
                            // either has the session reloaded or sees the permissions error.
                            if (isStockManager || isStockUser) {
                                mWarehouse.setVisibility(View.VISIBLE);
                                mPacking.setVisibility(View.VISIBLE);
                                mPutaway.setVisibility(View.VISIBLE);
                                mInventoryAdjustments.setVisibility(View.VISIBLE);
                                mInfo.setVisibility(View.VISIBLE);
                            } else {
                                // With no marker result the group check is treated as failed: the
                                // session is reloaded and the flow stops, leaving the grid hidden.
                                // With the marker present, the permissions error shows and the
                                // flow continues.
                                if (!getResultFromMap(result, SUCCESSFUL_RESPONSE)) {
                                    reloadUser();
                                    DialogUtil.hideDialog(progressDialog);
                                    return;
                                } else {
                                    showPermissionsError();
                                }
                            }
                            // Stores the manager group name for stock managers and an empty string
                            // for everyone else, including plain stock users.
                            ErpPreference.setWarehouseRole(WarehouseHomeActivity.this, isStockManager ? "group_stock_manager" : "");
                            // Each optional feature flag is stored as whether its module name
                            // appears in the loaded module list.
                            ErpPreference.setExpireModuleEnable(WarehouseHomeActivity.this, modules.contains(PRODUCT_EXPIRY));
                            ErpPreference.setPrintNodeModuleEnable(WarehouseHomeActivity.this, modules.contains("printnode_base"));
                            ErpPreference.setAccountingEnable(WarehouseHomeActivity.this, modules.contains("stock_account"));
                            ErpPreference.setBatchEnable(WarehouseHomeActivity.this, modules.contains("stock_picking_batch"));
                            ErpPreference.setHandlingUnitsEnable(WarehouseHomeActivity.this, modules.contains("handling_unit_transfer"));
                            checkMerpModulesOdoo11(modules);

                            DialogUtil.hideDialog(progressDialog);

                            // Runs after the second check has started, so the ir.model.fields
                            // warning can appear while that check is still in progress.
                            showFieldsAccessErrorDialog();
                        }
                    }.execute();
                } else {
                    warehouseModuleMissing = true;
                    invalidateOptionsMenu();
                    showModulesError();
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                super.onFailure(e, response);
                Toast.makeText(WarehouseHomeActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                reloadUser();
            }
        });
    }

    private void checkOdooFields(boolean hideBatch) {
        // Without a session or user context the field lookups below cannot work, so the user is
        // logged out and the menu is not built.
        if (ErpService.getInstance().getSession() == null || ErpService.getInstance().getSession().getUserContext() == null) {
            onLogout();
            return;
        }
        FieldsProvider fp = FieldsProvider.getInstance();

        // Batch membership is looked up on batch_id from v11 on and on wave_id on older servers.
        String batchField = ErpService.getInstance().isV11AndHigher() ? "batch_id" : "wave_id";
        boolean accessLotValidDate = fp.isContainsField(StockProductionLot.getModel(), "use_date");
        boolean accessBatch = fp.isContainsField("stock.picking", batchField);
        boolean accessHandlingUnit = ErpPreference.handlingUnitsEnabled(this);
        boolean accessMultiBarcode = fp.isContainsField("product.barcode.multi", "name");
        setPermission("expiration_date_for_lot", accessLotValidDate);
        setPermission("product_multiple_barcodes ", accessMultiBarcode);

        // Batch and cluster picking are shown only when the caller does not ask to hide them and
        // stock.picking has the batch field. This overrides what setButtonVisibility set for both
        // tiles.
        if (!hideBatch && accessBatch) {
            mBatchPicking.setVisibility(View.VISIBLE);
            mClusterPicking.setVisibility(View.VISIBLE);
        } else {
            mBatchPicking.setVisibility(View.GONE);
            mClusterPicking.setVisibility(View.GONE);
        }

        // Handling units show only on a server reported as v12 with the handling unit module
        // enabled. This overrides the v12-and-higher choice made in setButtonVisibility.
        if (accessHandlingUnit && ErpService.getInstance().isV12()) {
            handlingUnitsVisible = View.VISIBLE;
            mHandlingUnits.setVisibility(View.VISIBLE);
        } else {
            handlingUnitsVisible = View.GONE;
            mHandlingUnits.setVisibility(View.GONE);
        }

        // Starts the picking type load and then builds the grid right away. The type list fills in
        // later, when the load returns.
        loadStockTypes();
        showHomeMenu();
    }

    private void showHomeMenu() {

        // Cluster picking is dropped below v11, whatever earlier checks decided.
        if(!ErpService.getInstance().isV11AndHigher()){
            mClusterPicking.setVisibility(View.GONE);
        }

        // The applications heading is added only if at least one of the seven main warehouse tiles
        // is visible.
        if(getVisibility(mWarehouse, mPacking, mBatchPicking, mClusterPicking, mInternalTransfer, mExternalTransfer, mPutaway)){
            mMenuButtons.add(new HomeMenuItem(R.string.applications, R.drawable.ic_vector_21));
        }
        // Appends to mMenuButtons without clearing it first. The movable tiles are sorted by
        // stored priority, and only the visible ones are kept.
        addItemsIfNeed(mMenuButtons, true, mWarehouse, mPacking, mBatchPicking, mClusterPicking, mInternalTransfer,
                mExternalTransfer, mHandlingUnits, mPutaway, mInstantInventory,
                mInventoryAdjustments, mInfo, mManufacturing, mSalesOrders, mPurchaseOrder, mReturns, mScrap, mRfidProcessing, mCheckingMode);
        // The other-warehouses heading is always added, followed by feedback and then settings,
        // about and logout in fixed order.
        mMenuButtons.add(new HomeMenuItem(R.string.title_other_warehouses, R.drawable.ic_products_main_menu));
        addItemsIfNeed(mMenuButtons, false, mLeaveFeedback);
        addItemsIfNeed(mMenuButtons, false, mSettings, mAbout, mLogOut);
        float density = getResources().getDisplayMetrics().density;
        // Example: density 2.0 is above 1.5, so the grid has 4 columns. Density 1.5 gives 3.
        int numColumn = density > 1.5 ? 4 : 3;
        GridLayoutManager layoutManager = new GridLayoutManager(this, numColumn);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                HomeMenuItem item = mMenuButtons.get(position);
                // Titles and version labels span the whole row. Every other tile takes one cell.
                return item.isTitle || item.isVersionLabel ? numColumn : 1;
            }
        });
        menuLayout.setLayoutManager(layoutManager);
        MainMenuAdapter adapter = new MainMenuAdapter(this, mMenuButtons);
        // The drag-and-drop callback works on the same adapter, so tiles can be dragged to new
        // positions in the grid.
        DragAndDropTouchHelperCallback callback = new DragAndDropTouchHelperCallback(adapter);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        menuLayout.setAdapter(adapter);
        helper.attachToRecyclerView(menuLayout);

        // From v13 on, the stock.picking field list must be present. Without it the event is
        // logged and the user is logged out after the grid is built.
        if(ErpService.getInstance().isV13AndHigher()){
            boolean isContain = FieldsProvider.getInstance().isContains("stock.picking");
            if(!isContain){
                AnalyticsUtil.shared().log("Missing stock.picking model fields");
                onLogout();
                return;
            }
        }

        // A stored version code below 123 forces a single re-login
        int versionCode = ErpPreference.getVersionCode(WarehouseHomeActivity.this);
        // Example: a stored code of 0 or 122 is raised to 123 and forces one logout. From then on
        // the check passes and the scanner check runs.
        if(versionCode < 123){
            ErpPreference.storeVersionCode(WarehouseHomeActivity.this, 123);
            onLogout();
            return;
        }

        // Reached only when neither logout check fired.
        checkGsmAvailable();
    }

    private void checkGsmAvailable(){
        // Runs once per install: the flag set at the end stops later calls from changing the
        // scanner mode.
        if(!ErpPreference.getChooseScannerDialogFlag(this)) {
            TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
            boolean activateScanner;
            // Scan mode is switched on for EMDK or N2 scanner devices, when no telephony manager
            // is available, or on any phone type other than GSM. A GSM phone without one of those
            // scanners gets it switched off.
            if(MerpEMDKProvider.isEMDKSupported() || DeviceUtil.isN2ScannerEnabled() || tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_GSM){
                activateScanner =  true;
            } else {
                activateScanner = false;
            }
            ErpPreference.setBarcodeScanMode(this, activateScanner);
            // The same value is written to the default shared preferences under the settings key,
            // so the settings screen shows the chosen mode.
            PreferenceManager.getDefaultSharedPreferences(this)
                    .edit().putBoolean("activate_barcode_scan_mode_key", activateScanner).apply();

            ErpPreference.setChooseScannerDialogFlag(this, true);
        }
    }

    /**
     * Copies the varargs into a new list before sorting, so the caller's order is left untouched.
     * Only tiles whose isVisible is true are appended.
     */
    private void addItemsIfNeed(List<HomeMenuItem> list, boolean isMovable, HomeMenuItem... items){
        final List<HomeMenuItem> homeMenuItems = new ArrayList<>(Arrays.asList(items));
        if(isMovable){
            // Ascending priority. Example: priorities 2 and 5 give a negative result, so the tile
            // with 2 comes first. The sort is stable, so tiles with equal priority keep their
            // given order.
            Collections.sort(homeMenuItems, (o1, o2) -> ErpPreference.getPriority(this, o1.getKey()) - ErpPreference.getPriority(this, o2.getKey()));
        }
        for (HomeMenuItem item: homeMenuItems) {
            if(item.isVisible){
                list.add(item);
            }
        }
    }

    /**
     * Returns true as soon as any given tile is visible, and false for none or an empty argument
     * list.
     */
    private boolean getVisibility(HomeMenuItem... items){
        for (HomeMenuItem item: items) {
            if(item.isVisible){
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Removes the notification posted under id 5 before the activity is torn down.
        NotificationUtil.cancelNotification(this, 5);
        super.onDestroy();
    }

    /**
     * Second group check. It finds out whether the custom modules are installed, asks for every
     * custom access group, and then passes the result to setButtonVisibility before showing the
     * grid.
     */
    private void checkMerpModulesOdoo11(final List<String> modules) {
        // Picking wave management is switched on here for every server, before the group check.
        WHSettingsService.getInstance().setIsManagePickingWaveEnabled(true);

        // Either the custom access module or the base module counts as installed.
        // setButtonVisibility treats the absence of both as no restrictions.
        boolean hasMerpModules = modules.contains(MERP_MODULE) || modules.contains(VENTOR_BASE);
        ErpPreference.setIsVentorBaseModuleInstalled(this, hasMerpModules);

        final String[] permissions = new String[]{ACCESS_ADJUSTMENT, ACCESS_INFO, ACCESS_OPERATIONS, ACCESS_PICKING_WAVE,
                ACCESS_CLUSTER_PICKING, ACCESS_SCRAP_MANAGEMENT, ACCESS_ORDER_RECHECK, ACCESS_RECEIVING,
                ACCESS_RECEIVING_DONE, ACCESS_INSTANT_MOVE, ACCESS_INSTANT_INVENTORY,
                ACCESS_SALES_ORDERS, ACCESS_PURCHASE_ORDERS, ACCESS_MANUFACTURING, ACCESS_ALLOW_SETTINGS_CHANGE,
                ACCESS_USE_DEVICE_SETTINGS, ACCESS_GROUP_STOCK_PACKAGING, ACCESS_GROUP_PRODUCTION_LOT, ACCESS_GROUP_TRACKING_OWNER,
                ACCESS_GROUP_TRACKING_LOT, ACCESS_GROUP_DELIVERY_SIGN, ACCESS_PUTAWAY, ACCESS_EXTERNAL_MANAGEMENT,
                ACCESS_PACKAGE_MANAGEMENT, ACCESS_PICKING_WAVE_DONE, ACCESS_INVENTORY_AVAILABLE_STATE, ACCESS_ALLOW_UPDATE_PRODUCT_ON_HAND,
                ACCESS_LOT_LICENSE, ACCESS_APPLY_ALL_QUANTITY, MERP_RFID_MENU};
        final ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_check_permission, WarehouseHomeActivity.this);
        boolean finalHasMerpModules1 = hasMerpModules;
        new CheckUserGroupTask(WarehouseHomeActivity.this,
                new String[]{VENTOR_BASE, MERP_MODULE, MERP_PICKING_WAVE_MODULE, MERP_RECEIVING_WAVE_MODULE, MERP_STOCK, MERP_PRODUCT, PRODUCT_EXPIRY}, permissions) {
            @Override
            protected void onPostExecute(Map<String, Boolean> result) {
                // setButtonVisibility ends by building the grid, so the grid is filled before it
                // is made visible here.
                setButtonVisibility(result, finalHasMerpModules1);
                DialogUtil.hideDialog(progressDialog);
                menuLayout.setVisibility(View.VISIBLE);
                loadingView.stopLoading();
            }
        }.execute();
    }

    /**
     * A missing key counts as not granted.
     */
    private boolean getResultFromMap(Map<String, Boolean> result, String key) {
        return getResultFromMap(result, key, false);
    }

    /**
     * Returns defaultValue only when the key is absent. A present key returns its stored value.
     */
    private boolean getResultFromMap(Map<String, Boolean> result, String key, boolean defaultValue) {
        if (result.containsKey(key)) {
            return result.get(key);
        } else {
            return defaultValue;
        }
    }

    /**
     * Turns the second group check into stored permission flags and tile visibility, then hands
     * over to grid building. Most flags only restrict users when the custom modules are installed.
     */
    private void setButtonVisibility(Map<String, Boolean> result, boolean hasMerpModules) {
        boolean accessInfo = getResultFromMap(result, ACCESS_INFO);
        boolean accessBatchPicking = getResultFromMap(result, ACCESS_PICKING_WAVE);
        // These keys default to true when missing from the result: cluster picking, scrap,
        // checking mode, putaway, external, packing, both settings flags and RFID processing. The
        // rest default to false.
        boolean accessClusterPicking = getResultFromMap(result, ACCESS_CLUSTER_PICKING, true);
        boolean accessScrap = getResultFromMap(result, ACCESS_SCRAP_MANAGEMENT, true);
        boolean accessCheckingMode = getResultFromMap(result, ACCESS_ORDER_RECHECK, true);
        boolean accessOperations = getResultFromMap(result, ACCESS_OPERATIONS);
        boolean accessAdjustment = getResultFromMap(result, ACCESS_ADJUSTMENT);
        boolean accessInternal = getResultFromMap(result, ACCESS_INSTANT_MOVE);
        boolean accessInventory = getResultFromMap(result, ACCESS_INSTANT_INVENTORY);
        boolean accessSO = getResultFromMap(result, ACCESS_SALES_ORDERS);
        boolean accessPO = getResultFromMap(result, ACCESS_PURCHASE_ORDERS);
        boolean accessMRP = getResultFromMap(result, ACCESS_MANUFACTURING);
        boolean accessPutaway = getResultFromMap(result, ACCESS_PUTAWAY, true);
        boolean accessExternal = getResultFromMap(result, ACCESS_EXTERNAL_MANAGEMENT, true);
        boolean accessPacking = getResultFromMap(result, ACCESS_PACKAGE_MANAGEMENT, true);
        boolean accessMerpSettings = getResultFromMap(result, ACCESS_ALLOW_SETTINGS_CHANGE, true);
        boolean accessDeviceSettings = getResultFromMap(result, ACCESS_USE_DEVICE_SETTINGS, true);
        boolean accessRfidProcessing = getResultFromMap(result, MERP_RFID_MENU, true);
        // The pattern !hasMerpModules || flag means that without the custom modules the permission
        // is always stored as allowed, and with them it follows the group result.
        setPermission(ACCESS_ALLOW_SETTINGS_CHANGE, !hasMerpModules || accessMerpSettings);
        setPermission(ACCESS_USE_DEVICE_SETTINGS, !hasMerpModules || accessDeviceSettings);
        setPermission(ACCESS_GROUP_TRACKING_OWNER, getResultFromMap(result, ACCESS_GROUP_TRACKING_OWNER));
        setPermission(ACCESS_GROUP_PRODUCTION_LOT, getResultFromMap(result, ACCESS_GROUP_PRODUCTION_LOT));
        setPermission(ACCESS_GROUP_STOCK_PACKAGING, getResultFromMap(result, ACCESS_GROUP_STOCK_PACKAGING));
        setPermission(ACCESS_GROUP_DELIVERY_SIGN, getResultFromMap(result, ACCESS_GROUP_DELIVERY_SIGN));
        setPermission(ACCESS_GROUP_TRACKING_LOT, getResultFromMap(result, ACCESS_GROUP_TRACKING_LOT));
        // Stored as granted whenever the key is present in the result at all, whatever its value.
        setPermission(ACCESS_LOT_LICENSE, result.containsKey(ACCESS_LOT_LICENSE));
        setPermission(ACCESS_PICKING_WAVE_DONE, !hasMerpModules || getResultFromMap(result, ACCESS_PICKING_WAVE_DONE));
        setPermission(ACCESS_INVENTORY_AVAILABLE_STATE, !hasMerpModules || getResultFromMap(result, ACCESS_INVENTORY_AVAILABLE_STATE));
        setPermission(ACCESS_ALLOW_UPDATE_PRODUCT_ON_HAND, !hasMerpModules || getResultFromMap(result, ACCESS_ALLOW_UPDATE_PRODUCT_ON_HAND));
        setPermission(ACCESS_APPLY_ALL_QUANTITY, !hasMerpModules || getResultFromMap(result, ACCESS_APPLY_ALL_QUANTITY, true));
        setPermission(ACCESS_INSTANT_MOVE, getResultFromMap(result, ACCESS_INSTANT_MOVE, true));
        setPermission(ACCESS_INSTANT_INVENTORY, getResultFromMap(result, ACCESS_INSTANT_INVENTORY, true));
        // With the custom modules, each tile is hidden when its access is denied. Batch, cluster,
        // RFID, scrap and checking mode are also shown again when granted. The other tiles keep
        // whatever the stock role check gave them.
        if (hasMerpModules) {
            if (!accessInfo) {
                infoVisible = View.GONE;
                mInfo.setVisibility(View.GONE);
            }
            if (!accessBatchPicking) {
                pwVisible = View.GONE;
                mBatchPicking.setVisibility(View.GONE);
            } else{
                pwVisible = View.VISIBLE;
                mBatchPicking.setVisibility(View.VISIBLE);
            }
            if (!accessClusterPicking) {
                clpVisible = View.GONE;
                mClusterPicking.setVisibility(View.GONE);
            } else {
                clpVisible = View.VISIBLE;
                mClusterPicking.setVisibility(View.VISIBLE);
            }
            if (!accessRfidProcessing) {
                rfidVisible = View.GONE;
                mRfidProcessing.setVisibility(View.GONE);
            } else {
                rfidVisible = View.VISIBLE;
                mRfidProcessing.setVisibility(View.VISIBLE);
            }
            if (!accessScrap) {
                scrpMVisible = View.GONE;
                mScrap.setVisibility(View.GONE);
            } else {
                scrpMVisible = View.VISIBLE;
                mScrap.setVisibility(View.VISIBLE);
            }
            if (!accessCheckingMode) {
                checkingModeVisible = View.GONE;
                mCheckingMode.setVisibility(View.GONE);
            } else {
                checkingModeVisible = View.VISIBLE;
                mCheckingMode.setVisibility(View.VISIBLE);
            }
            if (!accessOperations) {
                woVisible = View.GONE;
                mWarehouse.setVisibility(View.GONE);
            }
            if (!accessPacking) {
                pmVisible = View.GONE;
                mPacking.setVisibility(View.GONE);
            }
            if (!accessPutaway) {
                ptVisible = View.GONE;
                mPutaway.setVisibility(View.GONE);
            }
            if (!accessAdjustment) {
                iaVisible = View.GONE;
                mInventoryAdjustments.setVisibility(View.GONE);
            }
            if (!accessInternal) {
                itVisible = View.GONE;
                mInternalTransfer.setVisibility(View.GONE);
            }
            if (!accessExternal) {
                exVisible = View.GONE;
                mExternalTransfer.setVisibility(View.GONE);
            }
            if (!accessInventory) {
                iiVisible = View.GONE;
                mInstantInventory.setVisibility(View.GONE);
            }
        } else {
            // Without the custom modules, batch and cluster picking follow the stored batch module
            // flag.
            if (ErpPreference.batchEnabled(this)) {
                pwVisible = View.VISIBLE;
                mBatchPicking.setVisibility(View.VISIBLE);
                clpVisible = View.VISIBLE;
                mClusterPicking.setVisibility(View.VISIBLE);
            } else {
                pwVisible = View.GONE;
                mBatchPicking.setVisibility(View.GONE);
                clpVisible = View.GONE;
                mClusterPicking.setVisibility(View.GONE);
            }
        }
        // The tile shows when the user has the sales role and the access flag equals
        // hasMerpModules. Example: no custom modules and flag false gives visible; custom modules
        // and flag true gives visible; custom modules and flag false gives hidden.
        if (hasSalesRole && hasMerpModules == accessSO) {
            soVisible = View.VISIBLE;
            mSalesOrders.setVisibility(View.VISIBLE);
        } else {
            soVisible = View.GONE;
            mSalesOrders.setVisibility(View.GONE);
        }
        if (hasPurchaseRole && hasMerpModules == accessPO) {
            poVisible = View.VISIBLE;
            mPurchaseOrder.setVisibility(View.VISIBLE);
        } else {
            poVisible = View.GONE;
            mPurchaseOrder.setVisibility(View.GONE);
        }
        // Manufacturing is only ever shown here, never hidden, so it keeps the hidden state from
        // onCreate when the condition fails.
        if (hasManufacturingRole && hasMerpModules == accessMRP) {
            moVisible = View.VISIBLE;
            mManufacturing.setVisibility(View.VISIBLE);
        }
        // Packing is hidden whenever package tracking is off, whatever the access result.
        if(!ErpPreference.isTrackingPackage(this)){
            mPacking.setVisibility(View.GONE);
        }
        if (ErpService.getInstance().isV12AndHigher()) {
            handlingUnitsVisible = View.VISIBLE;
            mHandlingUnits.setVisibility(View.VISIBLE);
        } else {
            handlingUnitsVisible = View.GONE;
            mHandlingUnits.setVisibility(View.GONE);
        }

        // From v15 on, handling units are hidden and the field check in checkOdooFields is
        // skipped. Older servers go through checkOdooFields, which also loads the types and builds
        // the grid.
        if (ErpService.getInstance().isV15AndHigher()) {
            handlingUnitsVisible = View.GONE;
            mHandlingUnits.setVisibility(View.GONE);
            loadStockTypes();
            showHomeMenu();
        } else {
            // Batch tiles are hidden there only when the custom modules are installed and batch
            // picking access was denied.
            checkOdooFields(hasMerpModules && !accessBatchPicking);
        }
    }

    /**
     * Loads every crm.lead.tag with id and name, unpaged and unsorted. It stores the id of any tag
     * whose name is "handover" in any case, so the last match wins if several exist.
     */
    private void loadTags() {
        ErpPageController pageController = ErpPageController.unlimitedUnsorted();
        ErpService.getInstance().getDataService()
                .loadData("crm.lead.tag", new HashSet<>(Arrays.asList( "id", "name")), null, null, pageController, new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        List<ErpRecord> records = response.getResult().getRecords();
                        for(ErpRecord record : records){
                            if(record.getName().toLowerCase().equals("handover")){
                                ErpPreference.setHandoverTagId(record.getId().longValue(), WarehouseHomeActivity.this);
                            }
                        }
                    }
                });
    }

    /**
     * Writes the flag into ErpPreference under the given key, overwriting any earlier value.
     */
    private void setPermission(String key, boolean value) {
        ErpPreference.putBoolean(this, key, value);
    }

    /**
     * Replaces types with the loaded picking types on success. When no type is a manufacture type,
     * the static manufacturing field keeps its previous value.
     */
    private void loadStockTypes() {
        WarehouseService.shared().loadStockTypes(new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse response) {
                types = ValueHelper.convertRecords(response.getResult().getRecords(), StockPickingType.converter());
                for (StockPickingType type : types) {
                    // Only the first manufacture type is kept.
                    if (type.isManufacture()) {
                        mStockPickingManufacturing = type;
                        break;
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                // Both failure paths clear the manufacturing type, so the manufacturing tile falls
                // back to its version check.
                mStockPickingManufacturing = null;
            }

            @Override
            public void onFail(ErpBaseResponse response) {
                mStockPickingManufacturing = null;
            }
        }, true);
    }

    /**
     * Shows the grid and stops the loading view, then reports that the picking wave option could
     * not be checked.
     */
    private void showError() {
        menuLayout.setVisibility(View.VISIBLE);
        loadingView.stopLoading();
        Toast.makeText(this, "Cant verify manage picking wave option", Toast.LENGTH_SHORT).show();
    }

    /**
     * Puts the server's version name into the warning label shown to servers below v8.
     */
    private void showVersionError() {
        ErpVersionInfo versionInfo = ErpService.getInstance().getVersionInfoSilent();
        mWarningLabel.setVisibility(View.VISIBLE);
        mWarningLabel.setText(getString(R.string.waring_warehouse_odoo_version, versionInfo.getPrettyName()));
    }

    /**
     * Hides the grid and shows the missing-module warning in its place.
     */
    private void showModulesError() {
        menuLayout.setVisibility(View.GONE);
        mWarningLabel.setVisibility(View.VISIBLE);
        mWarningLabel.setText(R.string.waring_warehouse_no_module);
    }

    /**
     * Hides the grid and shows the missing-permissions warning in its place.
     */
    private void showPermissionsError() {
        menuLayout.setVisibility(View.GONE);
        mWarningLabel.setVisibility(View.VISIBLE);
        mWarningLabel.setText(R.string.waring_warehouse_no_permissions);
    }

    /**
     * Cleans the session of the current active user (if any) and logs out with a session-expired message
     *
     * <p>Errors are posted onto the analytics utility with a proper message
     */
    private void reloadUser() {
        try {
            String activeUserHash = ErpPreference.getActiveUserHash(this);
            UserAccountEntity user = DatabaseTools.getHelper().getUserAccountDao().getActiveUser(activeUserHash);

            // A missing active user is turned into a throwable so that it lands in the same
            // logging path as database errors, and no logout happens then.
            if (user == null) {
                throw new Throwable("Unable to reload existing instance");
            }

            Toast.makeText(this, R.string.session_has_expired, Toast.LENGTH_LONG).show();

            LoadHelper.cleanSessionAndLogout(this);

        } catch (Throwable e) {
            AnalyticsUtil.shared().logError("Unable to reload existing instance.", e);
        }
    }

    /**
     * Shows the license expiry date from the license preferences in an indefinite bar of up to
     * four lines. Nothing shows when no date is stored, and the OK action only dismisses the bar.
     */
    private void checkExpireDate(){
        String expireDate = VentorLicensePreference.getExpireDate(mContext);
        if(!ValueHelper.isEmpty(expireDate)){
            Snackbar snack = Snackbar.make(menuLayout, getString(R.string.license_will_expired, expireDate), Snackbar.LENGTH_INDEFINITE);
            TextView tv = snack.getView().findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.WHITE);
            tv.setMaxLines(4);
            snack.setAction(R.string.ok, v -> {});
            snack.show();
        }
    }

    /**
     * One grid entry, which can be a tappable tile, a section title or a version label. Which
     * constructor is used decides the kind, and showHomeMenu reads the flags to size cells.
     */
    public class HomeMenuItem {
        private int resId;
        private boolean isTitle;
        private boolean isVersionLabel;
        /**
         * Defaults to a no-op, so titles and version labels have a listener too.
         */
        private Runnable listener = () -> {};
        /**
         * Titles use iconResId, while tappable tiles use itemIconResId. Each constructor fills
         * only one of them.
         */
        private int iconResId;
        private String version = "";
        private boolean isVisible;
        private int itemIconResId;
        private boolean isMovable = false;
        private String key;

        /**
         * Title constructor. isVisible stays false and there is no key, so titles must be added to
         * the list directly rather than through addItemsIfNeed.
         */
        HomeMenuItem(int resId, int iconResId) {
            this.resId = resId;
            this.iconResId = iconResId;
            this.isTitle = true;
        }

        /**
         * Plain tile: starts visible, is not movable and has no key.
         */
        HomeMenuItem(int resId, int itemIconResId, Runnable listener) {
            this.resId = resId;
            this.listener = listener;
            this.isVisible = true;
            this.itemIconResId = itemIconResId;
        }

        /**
         * Version label, which gets a full-row span in the grid.
         */
        HomeMenuItem(String version) {
            this.version = version;
            this.isVersionLabel = true;
        }

        /**
         * Keyed tile: like the plain one, but movable, with the key used to look up its stored
         * sort priority.
         */
        HomeMenuItem(int resId, int itemIconResId, String key, Runnable listener){
            this(resId, itemIconResId, listener);
            this.key = key;
            this.isMovable = true;
        }

        /**
         * Both GONE and INVISIBLE count as hidden. Only VISIBLE, or any other value, marks the
         * tile visible.
         */
        public void setVisibility(int visibility) {
            this.isVisible = !(visibility == View.GONE || visibility == View.INVISIBLE);
        }

        public void setResId(int resId) {
            this.resId = resId;
        }

        public boolean isVisible() {
            return isVisible;
        }

        public int getResId() {
            return resId;
        }

        public boolean isTitle() {
            return isTitle;
        }

        public boolean isVersionLabel() {
            return isVersionLabel;
        }

        public Runnable getListener() {
            return listener;
        }

        public int getIconResId() {
            return iconResId;
        }

        public String getVersion() {
            return version;
        }

        public int getItemIconResId() {
            return itemIconResId;
        }

        public boolean isMovable() {
            return isMovable;
        }

        public String getKey() {
            return key;
        }
    }


}
