/*
 * Robolectric tests that drive the settings screens by clicks and then check where each value ends
 * up: the server user record 2's `ventor_user_settings` JSON, its `printnode_printer` field, or
 * the local user account. Each test signs in first. A screen reached by a click is started from
 * the Intent that `nextStarted` hands back, and `leave` closes a screen before its stored result
 * is checked. Server values are read inside `idleUntil` and not just once.
 */
package com.bririzo.merp.ui.warehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.bririzo.merp.R;
import com.bririzo.merp.orm.UserService;
import com.bririzo.merp.ui.settings.NewSettingsActivity;
import com.bririzo.merp.ui.warehouse.framents.PickingWaveCreationFragment;
import com.bririzo.merp.ui.warehouse.util.ListType;
import com.bririzo.merp.util.ErpPreference;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.Map;

/**
 * Settings: a warehouse zone's settings, saved to the user on the server and read by the job of
 * the zone; the device settings kept in the local database; the printer kept on the user.
 */
public class SettingsJobTest extends JobTest {

    @Test
    public void aZonesSettingGoesToTheUserOnTheServerAndReachesItsJob() {
        signIn();
        SettingsZoneActivity zones = start(SettingsZoneActivity.class, new Intent());
        ListView list = zones.findViewById(R.id.list);
        View cluster = row(list, app.getString(R.string.cluster_picking_zone));
        // The row's index among the list's children is passed as its position; this click starts
        // the zone's settings screen that `nextStarted` then returns.
        list.performItemClick(cluster, list.indexOfChild(cluster), 0);
        WarehouseSettingsActivity settings = start(WarehouseSettingsActivity.class, nextStarted(WarehouseSettingsActivity.class));
        assertEquals(app.getString(R.string.action_settings), String.valueOf(settings.getSupportActionBar().getTitle()));
        View screen = settings.getWindow().getDecorView();
        RecyclerView rows = first(screen, RecyclerView.class);
        // several boxes for one transfer are refused while the boxes are added before the cluster
        assertFalse(row(rows, app.getString(R.string.multiple_boxes_for_one_transfer_title)).isEnabled());
        // Order matters: the multiple-boxes row starts disabled, and this tap turns "add boxes
        // before cluster" off (the server later holds false), which lets the next tap change it.
        tap(row(rows, app.getString(R.string.add_boxes_before_cluster_title)));
        tap(row(rows, app.getString(R.string.multiple_boxes_for_one_transfer_title)));
        leave(settings);
        // Waits until the first value has reached the server, so the second can then be read in a
        // single check.
        idleUntil(() -> Boolean.FALSE.equals(clusterSetting("add_boxes_before_cluster")));
        assertEquals(true, clusterSetting("multiple_boxes_for_one_transfer"));
        // the cluster picking job now creates clusters without boxes
        PickingWaveCreationActivity create = start(PickingWaveCreationActivity.class, new Intent()
                .putExtra(PickingWaveCreationFragment.SET_MODE, 1).putExtra("PickingWaveCreationActivity.ARGS_LIST_TYPE", ListType.CLUSTER_PICKING));
        // Mode 1 with the `CLUSTER_PICKING` list type opens cluster creation; with boxes no longer
        // added first, the location search is hidden and the transfer search shown.
        assertFalse(create.findViewById(R.id.btn_search_location).isShown());
        assertTrue(create.findViewById(R.id.btn_search_transfer).isShown());
    }

    /** A cluster picking setting as the user's settings on the server hold it. */
    private Object clusterSetting(String name) {
        // Gson parses the stored JSON string into nested maps, so flags come back as `Boolean`; a
        // missing `cluster_picking` section makes the next line throw a `NullPointerException`.
        Map<String, Object> settings = new Gson().fromJson((String) server.record("res.users", 2).get("ventor_user_settings"), Map.class);
        return ((Map<String, Object>) settings.get("cluster_picking")).get(name);
    }

    @Test
    public void putawaySettingsLeftAsTheyWereAreNotSavedAndAChangedOneIs() {
        signIn();
        WarehouseSettingsActivity settings = zoneSettings(R.string.title_putaway);
        // Leaving by back with nothing changed is the case checked next: no putaway section may
        // appear in the user's settings.
        settings.onBackPressed();
        leave(settings);
        // the user's settings, which have no putaway section, are kept as they were
        assertNull(ErpPreference.getUserVentorSetting(app).getPutawaySettings());
        // and so are they after the internal transfer settings, which have no section either
        settings = zoneSettings(R.string.internal_transfer_menu);
        settings.onBackPressed();
        leave(settings);
        assertNull(ErpPreference.getUserVentorSetting(app).getInternalTransfersSettings());
        settings = zoneSettings(R.string.title_putaway);
        // Tapping "apply all items" makes one real change, so this pass has something to save.
        tap(row(first(settings.getWindow().getDecorView(), RecyclerView.class), app.getString(R.string.apply_all_items)));
        settings.onBackPressed();
        leave(settings);
        // Polls until the stored JSON contains a `putaway` key, before it is parsed.
        idleUntil(() -> server.record("res.users", 2).get("ventor_user_settings").toString().contains("putaway"));
        Map<String, Object> user = new Gson().fromJson((String) server.record("res.users", 2).get("ventor_user_settings"), Map.class);
        assertEquals(false, ((Map<String, Object>) user.get("putaway")).get("set_auto_validate"));
    }

    /**
     * Opens a zone's settings from the zone list; the list is closed before the settings screen is
     * started from the Intent its click produced.
     */
    private WarehouseSettingsActivity zoneSettings(int zone) {
        SettingsZoneActivity zones = start(SettingsZoneActivity.class, new Intent());
        ListView list = zones.findViewById(R.id.list);
        View row = row(list, app.getString(zone));
        list.performItemClick(row, list.indexOfChild(row), 0);
        leave(zones);
        return start(WarehouseSettingsActivity.class, nextStarted(WarehouseSettingsActivity.class));
    }

    @Test
    public void deviceSettingsAreKeptInTheLocalDatabaseAndThePrinterOnTheServer() {
        signIn();
        NewSettingsActivity settings = start(NewSettingsActivity.class, new Intent());
        RecyclerView headers = first(settings.getWindow().getDecorView(), RecyclerView.class);
        tap(row(headers, app.getString(R.string.pref_header_warehouse_title)));
        CommonSettingsActivity common = start(CommonSettingsActivity.class, nextStarted(CommonSettingsActivity.class));
        tap(row(first(common.getWindow().getDecorView(), RecyclerView.class), app.getString(R.string.pref_upc_mode_title)));
        leave(common);
        // The UPC flag is read from the user account's warehouse settings, where the screen keeps
        // device settings.
        assertTrue(UserService.getUserAccount(app).getWHSettings().ismAllowUPCMode());
        // the screen shows it again from the database
        CommonSettingsActivity again = start(CommonSettingsActivity.class, new Intent());
        View upc = row(first(again.getWindow().getDecorView(), RecyclerView.class), app.getString(R.string.pref_upc_mode_title));
        // The switch being checked on a freshly started screen shows the value was loaded back
        // from the database.
        assertTrue(first(upc, CompoundButton.class).isChecked());
        leave(again);

        // The printer header is tapped on the same settings activity; its list is then looked up
        // again because the shown rows change.
        tap(row(headers, app.getString(R.string.pref_header_printer_title)));
        RecyclerView printers = first(settings.getWindow().getDecorView(), RecyclerView.class);
        idleUntil(() -> shows(printers, app.getString(R.string.pref_default_printer_title)));
        tap(row(printers, app.getString(R.string.pref_default_printer_title)));
        // Waits for the printer chooser dialog to list the printer before tapping its row.
        idleUntil(() -> question() != null && shows(question().getWindow().getDecorView(), "Zebra ZT410"));
        tap(row(first(question().getWindow().getDecorView(), RecyclerView.class), "Zebra ZT410 (Shipping)"));
        // `Integer.valueOf(1).equals` stays false while the field is unset, so polling does not
        // throw before the choice is saved.
        idleUntil(() -> Integer.valueOf(1).equals(server.record("res.users", 2).get("printnode_printer")));
        // the printer screen reads the user's printer back from the server
        idleUntil(() -> shows(row(first(settings.getWindow().getDecorView(), RecyclerView.class), app.getString(R.string.pref_default_printer_title)), "Zebra ZT410 (Shipping)"));
    }
}
