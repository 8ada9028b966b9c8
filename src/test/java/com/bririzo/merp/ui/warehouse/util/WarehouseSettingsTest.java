/*
 * Checks how WHTransferSettings builds putaway and scrap settings from three sources: per-zone
 * switches in the default shared preferences, tracking-group flags kept under ErpPreference keys,
 * and operation type settings saved as JSON through ErpPreference.setUserVentorSetting. Each test
 * writes preferences first and then asks getInstance for a fresh settings object, so every change
 * is followed by a new lookup before anything is asserted. setUp has to sign in before any key is
 * built, because key() takes its prefix from the signed-in session. tearDown stops the OdooServer
 * after every test.
 */
package com.bririzo.merp.ui.warehouse.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.bririzo.merp.StandInSession;
import com.bririzo.merp.model.OperationTypeSetting;
import com.bririzo.merp.util.ErpPreference;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import odoo.standin.OdooServer;

@RunWith(RobolectricTestRunner.class)
public class WarehouseSettingsTest {

    private Context context;
    private SharedPreferences preferences;

    private OdooServer server;

    @Before
    public void setUp() throws ReflectiveOperationException {
        context = RuntimeEnvironment.getApplication();
        // The switches are stored per user, server and database
        server = OdooServer.start();
        StandInSession.signIn(context, server);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The key under which a settings screen stores a switch of its zone. */
    private String key(StockPickingZone zone, String name) {
        // The parts are joined with no separator, so this layout has to match exactly what
        // WHTransferSettings reads, or the switches written below are never seen.
        return WHTransferSettings.getUniquePrefixKeyForUser(context) + zone.getValue() + name;
    }

    @Test
    public void putawaySettingsReadTheScreensSwitchesUnlessTheServerSettingsSayOtherwise() {
        // Auto-validate is off and the package switch is on, while GROUP_TRACKING_PACKAGES is
        // still unset at this point.
        preferences.edit()
                .putBoolean(key(StockPickingZone.PUTAWAY, "set_auto_validate"), false)
                .putBoolean(key(StockPickingZone.PUTAWAY, "package_button_key"), true)
                .apply();

        PutawaySettings settings = WHTransferSettings.getInstance(context, StockPickingZone.PUTAWAY).getPutawaySettings(context);
        // False here comes straight from the switch, because no server settings are stored yet.
        assertFalse(settings.isAutoValidate());
        // Packages are offered only while the server tracks packages
        assertFalse(settings.isPackageEnable(context));
        // Only the group flag changes, and the result flips, which shows that the switch and the
        // tracking group are both needed.
        preferences.edit().putBoolean(ErpPreference.GROUP_TRACKING_PACKAGES, true).apply();
        assertTrue(WHTransferSettings.getInstance(context, StockPickingZone.PUTAWAY).getPutawaySettings(context).isPackageEnable(context));

        // Operation type settings stored from the server win over the switches
        OperationTypeSetting server = new OperationTypeSetting();
        OperationTypeSetting.Putaway putaway = new OperationTypeSetting.Putaway();
        putaway.setSetAutoValidate(true);
        putaway.setManagePackages(false);
        server.setPutaway(putaway);
        // The server values are the opposite of the switches (auto-validate true against false,
        // packages false against true), so each assertion shows which source was read.
        ErpPreference.setUserVentorSetting(context, new Gson().toJson(server));
        settings = WHTransferSettings.getInstance(context, StockPickingZone.PUTAWAY).getPutawaySettings(context);
        assertTrue(settings.isAutoValidate());
        // False although the package switch and GROUP_TRACKING_PACKAGES are both still true: the
        // stored managePackages false wins.
        assertFalse(settings.isPackageEnable(context));
    }

    @Test
    public void scrapButtonsNeedTheirSwitchAndTheTrackingGroup() {
        // Both tracking groups are on, so only the switches differ: the package switch is true and
        // the owner switch is false.
        preferences.edit()
                .putBoolean(key(StockPickingZone.SCRAP, "package_button_key"), true)
                .putBoolean(key(StockPickingZone.SCRAP, "owner_button_key"), false)
                .putBoolean(ErpPreference.GROUP_TRACKING_PACKAGES, true)
                .putBoolean(ErpPreference.GROUP_TRACKING_OWNER, true)
                .apply();

        ScrapManagementSettings settings = WHTransferSettings.getInstance(context, StockPickingZone.SCRAP).getScrapManagementSettings(context);
        assertTrue(settings.isPackageButtonVisible());
        assertFalse(settings.isOwnerButtonVisible());

        // The server's scrap settings come as they are, and tracking still gates the buttons
        OperationTypeSetting server = new OperationTypeSetting();
        OperationTypeSetting.ScrapManagement scrap = new OperationTypeSetting.ScrapManagement();
        // Owner true is set against the false owner switch, so the result shows whether the server
        // value replaces the switch.
        scrap.setManageProductOwner(true);
        scrap.setManagePackages(true);
        server.setScrapManagementSettings(scrap);
        ErpPreference.setUserVentorSetting(context, new Gson().toJson(server));
        // Package tracking is turned off after the JSON is stored, so the package button has to
        // hide even though the server says managePackages true.
        preferences.edit().putBoolean(ErpPreference.GROUP_TRACKING_PACKAGES, false).apply();
        settings = WHTransferSettings.getInstance(context, StockPickingZone.SCRAP).getScrapManagementSettings(context);
        // Shown although its switch is false, because the server value replaces the switch and
        // owner tracking is still on.
        assertTrue(settings.isOwnerButtonVisible());
        assertFalse(settings.isPackageButtonVisible());
    }
}
