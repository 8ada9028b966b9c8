/*
 * Base activity for signed-in screens that wires a toolbar, a drawer toggle and a NavigationView
 * side menu whenever a subclass sets its layout. Both setContentView overrides run setContent,
 * which looks up the drawer views by id and calls initNavigationView; that method shows or hides
 * side menu items from the shared static flags and routes each selection to an activity, an
 * analytics event or logout. From onStart to onStop two broadcast receivers are registered: one
 * closes the drawer, the other asks the user to confirm and then logs out. Key events go first to
 * escape handling, then to a scanner fragment in id_content, then to the default handling.
 */
package com.bririzo.merp.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;
import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.ui.about.AboutActivity;
import com.bririzo.merp.ui.home.MenuDrawer;
import com.bririzo.merp.ui.home.adapters.DropdownRootMenuAdapter;
import com.bririzo.merp.ui.home.fragments.DropDownMenuRootFragment;
import com.bririzo.merp.ui.settings.NewSettingsActivity;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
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
import com.bririzo.merp.ui.warehouse.StockPickingDetailsActivity;
import com.bririzo.merp.ui.warehouse.WarehouseTransferActivity;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.framents.ListFragment;
import com.bririzo.merp.ui.warehouse.model.OrderType;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.util.ListType;
import com.bririzo.merp.util.AnalyticsUtil;
import com.bririzo.merp.util.BroadcastUtil;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.LoadHelper;
import com.bririzo.merp.util.NotificationUtil;

import java.util.ArrayList;
import java.util.Collections;

public abstract class ErpBaseUserActivity extends ErpBaseActivity {
    /**
     * Set to this in the constructor so subclasses and inner classes can use the activity as a
     * Context.
     */
    protected Context mContext;
    /**
     * Assigned only when the drawer_layout view contains a menuDrawer child; it stays null
     * otherwise.
     */
    private MenuDrawer mDrawerContent;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Drawer found by the drawer_layout id; it is the one the close-menu broadcast closes, and the
     * one the toggle in setContent controls.
     */
    private DrawerLayout mMenuDrawer;
    private Toolbar mToolbar;
    /**
     * Drawer that hosts navigation_view; for ListActivity, onStart replaces this, navigationView
     * and mToolbar with the views inside the ListFragment.
     */
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    /**
     * Created again on every onStart and unregistered in onStop, so each is registered only while
     * the activity is started.
     */
    private BroadcastReceiver mMenuCloseReceiver, mLogoutReceiver;
    // Side menu entry visibility; an entry is shown while its flag is View.VISIBLE
    protected static int woVisible;
    protected static int pmVisible;
    protected static int handlingUnitsVisible;
    protected static int pwVisible;
    protected static int clpVisible;
    protected static int scrpMVisible;
    protected static int itVisible;
    protected static int exVisible;
    protected static int iiVisible;
    protected static int iaVisible;
    protected static int soVisible;
    protected static int poVisible;
    protected static int ptVisible;
    protected static int infoVisible;
    protected static int rfidVisible;
    protected static int moVisible;
    protected static int checkingModeVisible;
    /**
     * When true, onCreate skips the dark contrast theme even if contrast mode is on.
     */
    private boolean isMainTheme = false;

    public ErpBaseUserActivity() {
        mContext = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isMainTheme && ErpPreference.isContrastMode(this)) {
            this.setTheme(R.style.BririzoMaterialThemeDark);
        }

    }

    @Override
    public void setContentView(View v) {
        super.setContentView(v);
        setContent();
    }

    /**
     * Both the toolbar and drawer_layout must exist for the toggle to be built; a toolbar alone
     * only becomes the support action bar, and a missing toolbar leaves the action bar unset.
     */
    private void setContent() {
        mMenuDrawer = findViewById(R.id.drawer_layout);
        mToolbar = findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
        if (mMenuDrawer != null && mToolbar != null) {
            if (mMenuDrawer.findViewById(R.id.menuDrawer) != null) {
                mDrawerContent = mMenuDrawer.findViewById(R.id.menuDrawer);
            }
            // Invalidating the options menu on each open and close makes the menu be rebuilt for
            // the new drawer state.
            mDrawerToggle = new ActionBarDrawerToggle(
                    this, mMenuDrawer, mToolbar,
                    R.string.drawer_open, R.string.drawer_close
            ) {
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                    supportInvalidateOptionsMenu();
                }

                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    supportInvalidateOptionsMenu();
                }
            };
            // setDrawerListener replaces any listener already set on this drawer rather than
            // adding one.
            mMenuDrawer.setDrawerListener(mDrawerToggle);
            mDrawerToggle.setDrawerIndicatorEnabled(true);
        }
        // These ids are looked up separately from drawer_layout; if navigation_view is absent,
        // initNavigationView does nothing.
        drawerLayout = findViewById(R.id.drawer);
        navigationView = findViewById(R.id.navigation_view);
        initNavigationView();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setContent();
    }

    /**
     * Called from setContent and again from onStart for ListActivity once the fragment's views are
     * known.
     */
    public void initNavigationView() {
        if (navigationView != null) {
            // StockPickingDetailsActivity and WarehouseTransferActivity get no hamburger toggle
            // here; every other screen with a navigation_view needs a drawer view with the drawer
            // id, since drawerLayout is used without a null check.
            if (!(this instanceof StockPickingDetailsActivity) && !(this instanceof WarehouseTransferActivity)) {
                ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, mToolbar, R.string.drawer_open, R.string.drawer_close);
                drawerLayout.addDrawerListener(toggle);
                toggle.syncState();
            }

            // Every id below must exist in the navigation menu. The returns entry is always hidden
            // regardless of any flag, and feedback, settings, about and logout are not touched, so
            // they keep their menu-resource visibility.
            Menu nav_Menu = navigationView.getMenu();
            nav_Menu.findItem(R.id.warehouse_operations).setVisible(woVisible == View.VISIBLE);
            nav_Menu.findItem(R.id.handling_units).setVisible(handlingUnitsVisible == View.VISIBLE);
            nav_Menu.findItem(R.id.package_management).setVisible(pmVisible == View.VISIBLE);
            nav_Menu.findItem(R.id.picking_wave).setVisible(pwVisible == View.VISIBLE);
            nav_Menu.findItem(R.id.cluster_picking).setVisible(clpVisible == View.VISIBLE);
            nav_Menu.findItem(R.id.scrap).setVisible(scrpMVisible == View.VISIBLE);
            nav_Menu.findItem(R.id.internal_transfer).setVisible(itVisible == View.VISIBLE);
            nav_Menu.findItem(R.id.external_transfer).setVisible(exVisible == View.VISIBLE);
            nav_Menu.findItem(R.id.instant_inventory).setVisible(iiVisible == View.VISIBLE);
            nav_Menu.findItem(R.id.inventory_adjustments).setVisible(iaVisible == View.VISIBLE);
            nav_Menu.findItem(R.id.manufacturing).setVisible(moVisible == View.VISIBLE);
            nav_Menu.findItem(R.id.purchase_orders).setVisible(poVisible == View.VISIBLE);
            nav_Menu.findItem(R.id.sale_orders).setVisible(soVisible == View.VISIBLE);
            nav_Menu.findItem(R.id.putaway).setVisible(ptVisible == View.VISIBLE);
            nav_Menu.findItem(R.id.quick_info).setVisible(infoVisible == View.VISIBLE);
            nav_Menu.findItem(R.id.rfid).setVisible(rfidVisible == View.VISIBLE);
            nav_Menu.findItem(R.id.returns).setVisible(false);
            nav_Menu.findItem(R.id.checking_mode).setVisible(checkingModeVisible == View.VISIBLE);

            // Items that set intent are started after the drawer closes, with
            // FLAG_ACTIVITY_CLEAR_TOP; items that call startActivity directly (inventory
            // adjustments, manufacturing, returns, scrap, rfid) start at once without that flag.
            // Returning true displays the tapped item as selected.
            navigationView.setNavigationItemSelectedListener(item -> {
                Intent intent = null;
                String label = "";

                if (item.getItemId() == R.id.warehouse_operations) {
                    label = "Warehouse_Operation";
                    Events.eventSideMenu(label);
                    intent = WarehouseService.createWarehouseOperationsActivity(this);
                } else if (item.getItemId() == R.id.handling_units) {
                    label = "handling_units";
                    Events.eventSideMenu(label);
                    intent = new Intent(this, HandlingUnitsActivity.class);
                } else if (item.getItemId() == R.id.package_management) {
                    label = "Packing_Process";
                    Events.eventSideMenu(label);
                    intent = new Intent(this, PackingActivity.class);
                } else if (item.getItemId() == R.id.picking_wave) {
                    label = "Batch_Picking";
                    Events.eventSideMenu(label);
                    intent = ListActivity.newInstance(this, ListType.BATCH_PICKING);
                } else if (item.getItemId() == R.id.cluster_picking) {
                    label = "Cluster_Picking";
                    Events.eventSideMenu(label);
                    intent = ListActivity.newInstance(this, ListType.CLUSTER_PICKING);
                } else if (item.getItemId() == R.id.internal_transfer) {
                    label = "Internal_Transfer";
                    Events.eventSideMenu(label);
                    intent = new Intent(this, InternalTransferActivity.class);
                } else if (item.getItemId() == R.id.external_transfer) {
                    label = "External_Transfer";
                    Events.eventSideMenu(label);
                    intent = new Intent(this, ExternalTransferActivity.class);
                } else if (item.getItemId() == R.id.instant_inventory) {
                    label = "Instant_Inventory";
                    Events.eventSideMenu(label);
                    intent = new Intent(this, InstantInventoryActivity.class);
                } else if (item.getItemId() == R.id.inventory_adjustments) {
                    label = "Inventory_Adjustments";
                    Events.eventSideMenu(label);
                    // The server version picks the screen: version 15 or later opens the
                    // INVENTORY_ODOO_15 list, anything older opens the single-location inventories
                    // activity.
                    if (ErpService.getInstance().isV15AndHigher()) {
                        startActivity(ListActivity.newInstance(this, ListType.INVENTORY_ODOO_15));
                    } else {
                        startActivity(new Intent(this, OneLocationInventoriesActivity.class));
                    }

                } else if (item.getItemId() == R.id.sale_orders) {
                    label = "Sales_Orders";
                    Events.eventSideMenu(label);
                    intent = new Intent(this, SalesOrdersListActivity.class);
                    intent.putExtra("SalesOrdersListActivity.EXTRA_ORDER_TYPE", OrderType.SALES);
                } else if (item.getItemId() == R.id.purchase_orders) {
                    label = "Purchase_Orders";
                    Events.eventSideMenu(label);
                    intent = new Intent(this, SalesOrdersListActivity.class);
                    intent.putExtra("SalesOrdersListActivity.EXTRA_ORDER_TYPE", OrderType.PURCHASE);
                } else if (item.getItemId() == R.id.quick_info) {
                    label = "Quick_Info";
                    Events.eventSideMenu(label);
                    intent = new Intent(this, InfoActivity.class);
                } else if (item.getItemId() == R.id.manufacturing) {
                    label = "Manufacturing";
                    Events.eventSideMenu(label);
                    // A manufacturing picking stored statically on WarehouseHomeActivity takes
                    // priority and is passed both as the one-item list and as the selected
                    // picking. Without it only a V8 server opens the generic manufacturing list;
                    // on other versions nothing starts, though the drawer still closes.
                    if (WarehouseHomeActivity.mStockPickingManufacturing != null) {
                        label = "Manufacturing";
                        Events.eventMainMenu(label);
                        startActivity(ListActivity
                                .newInstance(this, ListType.MANUFACTURING,
                                        new ArrayList<>(Collections.singletonList(WarehouseHomeActivity.mStockPickingManufacturing)), WarehouseHomeActivity.mStockPickingManufacturing));
                    } else if (ErpService.getInstance().isV8()) {
                        startActivity(ListActivity.newInstance(this, ListType.MANUFACTURING));
                    }
                } else if (item.getItemId() == R.id.returns) {
                    label = "return";
                    Events.eventSideMenu(label);
                    startActivity(ListActivity.newInstance(this, ListType.RETURNS));
                } else if (item.getItemId() == R.id.scrap) {
                    // Scrap reuses the instant inventory screen with the boolean argument set to
                    // true; neither this branch nor rfid logs an analytics event.
                    startActivity(InstantInventoryActivity.newInstance(this, true));
                } else if (item.getItemId() == R.id.rfid) {
                    startActivity(new Intent(this, ProcessingRFIDActivity.class));
                } else if (item.getItemId() == R.id.putaway) {
                    label = "Putaway_Process";
                    Events.eventSideMenu(label);
                    intent = new Intent(this, PutawayActivity.class);
                } else if (item.getItemId() == R.id.checking_mode) {
                    label = "Checking_mode_menu";
                    Events.eventSideMenu(label);
                    intent = new Intent(this, CheckingModeActivity.class);
                } else if (item.getItemId() == R.id.feedback) {
                    label = "feedback";
                    Events.eventSideMenu(label);
                    intent = new Intent(this, FeedbackActivity.class);
                } else if (item.getItemId() == R.id.settings) {
                    label = "Settings";
                    Events.eventSideMenu(label);
                    intent = new Intent(this, NewSettingsActivity.class);
                } else if (item.getItemId() == R.id.about) {
                    label = "About";
                    Events.eventSideMenu(label);
                    intent = new Intent(this, AboutActivity.class);
                } else if (item.getItemId() == R.id.logout) {
                    label = "logout";
                    Events.eventSideMenu(label);
                    // Logout leaves intent null, so only the drawer close below runs after it.
                    onLogout();
                }

                // The drawer is closed for every item, including ones that matched no branch.
                if (drawerLayout != null) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                return true;
            });
        }
    }

    /**
     * May return null when the layout has no toolbar; for ListActivity it returns the fragment's
     * toolbar once onStart has run.
     */
    public Toolbar getToolBar() {
        return mToolbar;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onStart() {
        super.onStart();
        mMenuCloseReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                closeMenuDrawer();
            }
        };
        BroadcastUtil.registerCloseMenuReceiver(this, mMenuCloseReceiver);
        mLogoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                buildDialogCancelTransfer(context);
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            }
        };
        BroadcastUtil.registerLogoutReceiver(this, mLogoutReceiver);

        // For ListActivity the drawer, navigation view and toolbar live inside the ListFragment in
        // id_content, so that fragment must exist and already have its view by the time onStart
        // runs.
        if (this instanceof ListActivity) {
            FragmentManager fm = getSupportFragmentManager();
            ListFragment listFragment = (ListFragment) fm.findFragmentById(R.id.id_content);
            drawerLayout = listFragment.getView().findViewById(R.id.drawer);
            navigationView = listFragment.getView().findViewById(R.id.navigation_view);
            mToolbar = listFragment.getView().findViewById(R.id.toolbar);
            initNavigationView();
        }
    }

    /**
     * The OK action runs onLogout; no cancel action is set here, so dismissing the dialog keeps
     * the session.
     */
    public void buildDialogCancelTransfer(Context context) {
        DialogUtil.confirmDialog(this)
                .setTitle(R.string.insecure_connection)
                .setMessage(R.string.close_connection_mess)
                .setOkAction(R.string.close, this::onLogout)
                .show();

    }

    /**
     * The close-menu broadcast goes out first so open drawers close before the progress dialog
     * appears.
     */
    private void onLogout() {
        BroadcastUtil.sendCloseMenuBroadcast(this);
        AnalyticsUtil.shared().logEvent("BEHAVIOR",
                "Logout", "Home/Logout");
        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_logout, this);
        // All cleanup is in onFinish and onSuccess is empty, so nothing depends on the response
        // body: the dialog is hidden, the session is cleared through LoadHelper, and notification
        // 1 is cancelled.
        ErpService.getInstance().getAuthService().logout(new JsonResponseHandler<ErpBaseResponse>() {
            @Override
            public void onFinish() {
                DialogUtil.hideDialog(dialog);
                LoadHelper.cleanSessionAndLogout(ErpBaseUserActivity.this);
                NotificationUtil.cancelNotification(ErpBaseUserActivity.this, 1);
            }

            @Override
            public void onSuccess(ErpBaseResponse response) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Closes only the drawer_layout drawer; the navigation drawer is closed by the item listener
     * instead.
     */
    private void closeMenuDrawer() {
        if (mMenuDrawer != null) {
            mMenuDrawer.closeDrawers();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        BroadcastUtil.unRegisterReceiver(this, mMenuCloseReceiver);
        BroadcastUtil.unRegisterReceiver(this, mLogoutReceiver);
    }


    /**
     * Refreshes the drop-down menu list in menu_content; it does nothing when that fragment or its
     * list view is absent, and it requires the list adapter to be a DropdownRootMenuAdapter.
     */
    public void notifyDrawerAdapter() {
        DropDownMenuRootFragment fragment = (DropDownMenuRootFragment) getSupportFragmentManager().findFragmentById(R.id.menu_content);
        if (fragment != null) {
            if (fragment.getListView() != null) {
                DropdownRootMenuAdapter adapter = (DropdownRootMenuAdapter) fragment.getListView().getAdapter();
                adapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                this.onBackPressed();
            }
            return true;
        }
        // A scanner fragment in id_content gets the event before the default handling; if it
        // returns false, the event continues to the superclass.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.id_content);
        if (fragment instanceof BaseScannerFragment) {
            BaseScannerFragment scannerFragment = (BaseScannerFragment) fragment;
            if (scannerFragment.dispatchKeyEvent(event)) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Only read in onCreate, so it must be called before onCreate runs to have any effect on the
     * theme.
     */
    public void setMainTheme(boolean isMainTheme) {
        this.isMainTheme = isMainTheme;
    }
}
