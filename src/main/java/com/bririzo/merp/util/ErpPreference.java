/*
 * Keeps the app's persistent settings in the default SharedPreferences of the given Context, with
 * each setting exposed as a static getter and setter over a fixed string key. Simple flags and
 * strings are read with a hard-coded default when the key is absent. Objects such as the session,
 * version info, favorite filters and operation-type settings are stored as JSON strings and parsed
 * back on each read. A few keys are built at run time: sync flags carry a model prefix, Odoo 15
 * access flags carry a per-user prefix taken from the live ErpService session, and main-menu
 * priorities use each menu item's own key. Custom behavior is written both to preferences and to
 * the ErpService singleton so the two stay in step.
 */
package com.bririzo.merp.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.bririzo.merp.model.OperationTypeSetting;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.ErpSession;
import com.bririzo.merp.remote.dto.response.model.ErpVersionInfo;
import com.bririzo.merp.ui.WarehouseHomeActivity;
import com.bririzo.merp.ui.warehouse.views.InventoryFilter;
import com.bririzo.merp.ui.warehouse.views.StockPickingFilter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every member is static and every call looks up the default preferences again, so the class holds
 * no state of its own. A value written with apply() is visible to later reads in the same process
 * at once, while the disk write happens in the background.
 */
public class ErpPreference {
    public static final String ODOO_15_VENTOR_PREFERENCES = "ErpPreference.ODOO_15_VENTOR_PREFERENCES";
    private static final String SERVER_URL = "com.bririzo.merp.util.ErpPreference.SERVER_URL";
    private static final String SESSION = "com.bririzo.merp.util.ErpPreference.SESSION";
    private static final String CSRF_TOKEN = "com.bririzo.merp.util.ErpPreference.CSRF_TOKEN";
    /**
     * Prefix for per-model sync flags: setSyncModelEnabled appends the model name, so model
     * "res.partner" is stored under "SYNC_MODEL:res.partner". resetSyncConfig removes every key
     * that starts with this prefix or either of the next two.
     */
    private static final String SYNC_MODEL = "SYNC_MODEL:";
    private static final String SYNC_USER_MODELS = "SYNC_USER_MODELS:";
    private static final String SYNC_FIELD = "SYNC_FIELD:";
    /**
     * These two are full keys, not prefixes; they are meant to be passed as the key argument of
     * setSyncInProgress and isSyncInProgress.
     */
    public static final String SYNC_CONTACTS_IN_PROGRESS = "SYNC_CONTACTS_IN_PROGRESS";
    public static final String SYNC_CALENDAR_IN_PROGRESS = "SYNC_CALENDAR_IN_PROGRESS";
    /**
     * The user hash and the SaaS hash are kept apart: setActiveUserHash clears the SaaS hash in
     * the same edit, but setActiveSaasHash leaves the user hash as it is.
     */
    private static final String ACTIVE_USER_HASH = "ACTIVE_USER_HASH";
    private static final String ACTIVE_SAAS_HASH = "ACTIVE_SAAS_HASH";
    private static final String LOGO_NAME = "logo_name";
    public static final String DEFAULT_PRINTER_ADDRESS = "default_printer";
    public static final String DEFAULT_PRINTER_NAME = "default_printer_name";
    private static final String LOGO_WD = "logo_write_date";
    public static final String WAREHOUSE_ROLE = "warehouse_role";
    private static final String BARCODE_SCAN_MODE = "barcode_scan_mode";
    private static final String MANUAL_INPUT = "manual_input";
    private static final String IGNORE_SSL_CERTIFICATES = "ignore_ssl_certificates";
    /**
     * The public GROUP_* and access keys have getters here but no dedicated setters, so other code
     * writes them through putBoolean using these constants.
     */
    public static final String GROUP_TRACKING_OWNER = "group_tracking_owner";
    private static final String TRACKING_OWNER = "tracking_owner";
    public static final String GROUP_TRACKING_PACKAGES = "group_tracking_lot";
    private static final String TRACKING_LOT = "tracking_lot";
    public static final String GROUP_STOCK_PRODUCTION = "group_production_lot";
    public static final String GROUP_STOCK_PACKAGING = "group_stock_packaging";
    public static final String GROUP_STOCK_SIGN_DELIVERY = "group_stock_sign_delivery";
    public static final String PRODUCT_MULTIPLE_BARCODES = "product_multiple_barcodes ";
    public static final String ACCESS_ALLOW_CHANGING_SETTINGS = "merp_menu_allow_changing_settings";
    public static final String IS_VENTOR_BASE_MODULE_INSTALLED = "is_ventor_base_module_installed";

    public static final String ALLOW_EXPIRATION_DATES = "group_expiry_date_on_delivery_slip";
    public static final String ALLOW_UPDATE_PRODUCT_ON_HAND_SETTING = "merp_menu_allow_update_product_on_hand";
    public static final String ALLOW_APPLYING_ALL_QTY_OF_PRODUCT_SETTING = "merp_allow_applying_all_qty_of_product";
    public static final String ALLOW_DONE_PICKING_WAVE_SETTING = "merp_picking_wave_allow_done";
    public static final String ALLOW_INVENTORY_READY_STATE_SETTING = "merp_inventory_allow_ready_state";

    public static final String USE_LOCAL_USER_DEVICE_SETTINGS = "merp_menu_use_local_user_device_settings";
    /**
     * Both keys hold JSON for OperationTypeSetting; getVentorSetting decides which of the two is
     * in effect.
     */
    private static final String VENTOR_GLOBAL_SETTINGS = "ventor_global_settings";
    private static final String VENTOR_USER_SETTINGS = "ventor_user_settings";
    private static final String LAST_OPENED_MENU = "LAST_OPENED_MENU";
    public static final String EXPIRATION_DATE_FOR_LOT = "expiration_date_for_lot";
    private static final String ENABLE_NOTIFIC = "ENABLE_NOTIFIC";
    private static final String FAVORITE_FILTER = "favorite_filter";
    private static final String FAVORITE_FILTER_PACKAGING = "favorite_filter_packaging";
    private static final String FAVORITE_FILTER_CHECKING_MODE = "favorite_filter_checking_mode";
    private static final String FAVORITE_FILTER_MANUFACTURING = "favorite_filter_manufacturing";
    private static final String FAVORITE_FILTER_BATCH = "favorite_filter_batch";
    private static final String FAVORITE_FILTER_INVENTORY = "favorite_filter_inventory";
    private static final String BASIC_AUTH = "basic_auth";
    public static final String VENTOR_BASE_MODULE_VERSION = "ventor_base_module_version";
    public static final String CUSTOM_BEHAVIOR = "custom_behavior";
    private static final String HANDOVER_TAG_ID = "handover_tag_id";
    public static final String MAIN_MENU_LAYOUT = "main_menu_layout";

    public static final String HAS_ALLOWED_WAREHOUSE_OPERATIONS = "has_allowed_warehouse_operations";

    public static final String ACCESS_INSTANT_MOVE = "merp_menu_instant_move";
    public static final String ACCESS_INSTANT_INVENTORY = "merp_menu_instant_inventory";

    /**
     * Still read by getUniquePrefixKeyForUser, so a change to the stored URL changes the prefix of
     * every per-user Odoo 15 key, and values stored under the old prefix are no longer found.
     */
    @Deprecated
    public static String getServerUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(SERVER_URL, null);
    }

    @Deprecated
    public static void setServerUrl(String serverUrl, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(SERVER_URL, serverUrl)
                .apply();
    }

    /**
     * A null session is written as a null string, which SharedPreferences treats as removing the
     * key, so a later getSession returns null. A non-null session is stored as JSON through
     * GsonHelper, the same Gson source getSession parses with, so the round trip uses one
     * configuration.
     */
    public static void persistSession(ErpSession session, Context context) {
        String serialized = null;
        if (session != null) {
            serialized = GsonHelper.getGson().toJson(session);
        }
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(SESSION, serialized)
                .apply();
    }

    /**
     * A null token removes the key, after which getCSRFToken returns null.
     */
    public static void persistCSRF(String csrf, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(CSRF_TOKEN, csrf)
                .apply();
    }

    public static String getCSRFToken(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(CSRF_TOKEN, null);
    }

    /**
     * Returns an empty string rather than null when nothing is stored, so callers can compare the
     * result without a null check.
     */
    public static String getCustomBehavior(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(CUSTOM_BEHAVIOR, "");
    }

    /**
     * The preference and the ErpService singleton are updated together; changing only one would
     * leave the running service on a behavior that differs from the stored value.
     */
    public static void setCustomBehavior(String customBehavior, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(CUSTOM_BEHAVIOR, customBehavior)
                .apply();

        ErpService.getInstance().setCustomBehavior(customBehavior);
    }

    /**
     * Removes the key and resets the service in the same call, the counterpart of
     * setCustomBehavior.
     */
    public static void resetCustomBehavior(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .remove(CUSTOM_BEHAVIOR)
                .apply();

        ErpService.getInstance().resetCustomBehavior();
    }

    /**
     * Returns null when no session is stored or it was cleared by persistSession(null). Each call
     * parses the JSON anew into a new ErpSession, so changes made to the returned object are not
     * stored until persistSession is called with it.
     */
    public static ErpSession getSession(Context context) {
        String serialized = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(SESSION, null);
        if (serialized == null) {
            return null;
        }

        Log.d("mERP", "Fetching session from preference");
        return GsonHelper.getGson().fromJson(serialized, ErpSession.class);
    }

    /**
     * VERSION holds the ErpVersionInfo JSON written by persistVersionInfo; UPDATE_APP has a reader
     * here but no writer in this class.
     */
    private static final String VERSION = "VERSION";
    private static final String UPDATE_APP = "UPDATE_APP";

    /**
     * A missing UPDATE_APP key reads as true.
     */
    public static boolean isUpdateApp(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(UPDATE_APP, true);
    }

    public static boolean isMultipeBarcodes(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PRODUCT_MULTIPLE_BARCODES, false);
    }

    /**
     * -1 is returned until setLastOpenedMenu has stored a value, so callers can tell "nothing
     * stored" from any real menu index.
     */
    public static int getLastOpenedMenu(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(LAST_OPENED_MENU, -1);
    }

    public static void setLastOpenedMenu(int menuItem, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(LAST_OPENED_MENU, menuItem).apply();
    }

    public static void setHandoverTagId(long tagId, Context context){
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putLong(HANDOVER_TAG_ID, tagId)
                .apply();
    }

    /**
     * -1 is returned when no handover tag id has been stored.
     */
    public static long getHandoverTagId(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(HANDOVER_TAG_ID, -1);
    }

    /**
     * Same null handling as persistSession: a null info removes the VERSION key, and
     * getVersionInfo then returns null. Serialization goes through GsonHelper, matching the parser
     * in getVersionInfo.
     */
    public static void persistVersionInfo(ErpVersionInfo info, Application application) {
        String serialized = null;
        if (info != null) {
            serialized = GsonHelper.getGson().toJson(info);
        }
        PreferenceManager.getDefaultSharedPreferences(application)
                .edit()
                .putString(VERSION, serialized)
                .apply();
    }

    public static ErpVersionInfo getVersionInfo(Context context) {
        String serialized = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(VERSION, null);
        if (serialized == null) {
            return null;
        }

        Log.d("mERP", "Fetching version from preference: " + serialized);
        return GsonHelper.getGson().fromJson(serialized, ErpVersionInfo.class);
    }

    /**
     * Uses commit(), which writes synchronously on the calling thread, so the flag is on disk
     * before this method returns; most setters in this class use apply() instead.
     */
    public static void setSyncModelEnabled(Context context, String model, boolean enabled) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(SYNC_MODEL + model, enabled);
        editor.commit();
    }

    public static boolean isSyncModelEnabled(Context context, String model) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SYNC_MODEL + model, false);
    }

    /**
     * The model argument is used as the complete key with no SYNC_MODEL prefix, so these
     * in-progress flags are not among the keys resetSyncConfig removes.
     */
    public static void setSyncInProgress(Context context, String model, boolean inProgress) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(model, inProgress);
        editor.commit();
    }

    public static boolean isSyncInProgress(Context context, String model) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(model, false);
    }

    /**
     * Reads a snapshot of all entries, queues a removal for each key carrying one of the three
     * sync prefixes, and applies them in one edit. In-progress flags and every other setting stay
     * in place; with no matching keys the edit applies nothing.
     */
    public static void resetSyncConfig(Context context) {
        Map<String, ?> preferences = PreferenceManager.getDefaultSharedPreferences(context).getAll();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        for (String key : preferences.keySet()){
            if(key.startsWith(SYNC_MODEL) || key.startsWith(SYNC_USER_MODELS) || key.startsWith(SYNC_FIELD)){
                editor.remove(key);
            }
        }

        editor.apply();
    }

    public static String getActiveUserHash(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(ACTIVE_USER_HASH, null);
    }

    /**
     * Passing null for activeUserHash removes ACTIVE_USER_HASH as well, since a null string counts
     * as removal.
     */
    public static void setActiveUserHash(Context context, String activeUserHash) {
        SharedPreferences.Editor setHashEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        setHashEditor.putString(ACTIVE_USER_HASH, activeUserHash);
        // clear out the saas hash, just to make sure that there isn't one set when setting a user hash.
        setHashEditor.putString(ACTIVE_SAAS_HASH, null);
        setHashEditor.apply();
    }

    public static void setLogoName(Context context, String logoName) {
        SharedPreferences.Editor setLogoNameEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        setLogoNameEditor.putString(LOGO_NAME, logoName);
        setLogoNameEditor.apply();
    }

    public static String getLogoName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(LOGO_NAME, null);
    }

    /**
     * Joins the three parts into one string with " : " between them; type "Basic", login "ann" and
     * password "pw" are stored as "Basic : ann : pw". Anything reading BASIC_AUTH back has to
     * split on that separator.
     */
    public static void setBasicAuth(Context context, String type, String login, String password) {
        SharedPreferences.Editor basicAuthEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        basicAuthEditor.putString(BASIC_AUTH, type + " : " + login + " : " + password);
        basicAuthEditor.apply();
    }

    /**
     * Removes the stored credentials only when the whole stored string contains login anywhere, a
     * plain substring test; with stored "Basic : ann : pw", login "ann" matches and the key is
     * removed. When nothing is stored, nothing happens.
     */
    public static void resetBasicAuth(Context context, String login) {
        String basicAuth = getBasicAuth(context);
        if (basicAuth != null && basicAuth.contains(login)) {
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .remove(BASIC_AUTH)
                    .apply();
        }
    }

    public static String getBasicAuth(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(BASIC_AUTH, null);
    }

    public static String getDefaultPrinter(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(DEFAULT_PRINTER_ADDRESS, null);
    }

    public static String getDefaultPrinterName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(DEFAULT_PRINTER_NAME, null);
    }

    public static void setDefaultPrinter(Context context, String address) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(DEFAULT_PRINTER_ADDRESS, address)
                .apply();
    }

    public static void setDefaultPrinterName(Context context, String printerName) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(DEFAULT_PRINTER_NAME, printerName)
                .apply();
    }

    /**
     * Clears both the printer address and its display name, so neither is left stored without the
     * other; the two apply() calls are queued in order.
     */
    public static void resetDefaultPrinter(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .remove(DEFAULT_PRINTER_ADDRESS)
                .apply();
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .remove(DEFAULT_PRINTER_NAME)
                .apply();
    }


    public static void setLogoWriteDate(Context context, String logoWriteDate) {
        SharedPreferences.Editor logoWriteDateEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        logoWriteDateEditor.putString(LOGO_WD, logoWriteDate);
        logoWriteDateEditor.apply();
    }

    public static String getLogoWriteDate(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(LOGO_WD, null);
    }

    /**
     * Returns null when no role has been stored.
     */
    public static String getWarehouseRole(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(WAREHOUSE_ROLE, null);
    }

    public static void setWarehouseRole(Context context, String role) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(WAREHOUSE_ROLE, role)
                .apply();
    }

    public static void setBarcodeScanMode(Context context, boolean preference) {
        SharedPreferences.Editor barcodeScanModeEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        barcodeScanModeEditor.putBoolean(BARCODE_SCAN_MODE, preference);
        barcodeScanModeEditor.apply();
    }

    /**
     * Defaults to false until setBarcodeScanMode stores a value.
     */
    public static boolean getBarcodeScanMode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(BARCODE_SCAN_MODE, false);
    }

    /**
     * Defaults to true; this class has no setter for MANUAL_INPUT, so the value comes from
     * elsewhere or stays at the default.
     */
    public static boolean getManualInput(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(MANUAL_INPUT, true);
    }

    /**
     * Defaults to false; only setIgnoreSSL(true) makes this return true.
     */
    public static boolean getIgnoreSSL(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(IGNORE_SSL_CERTIFICATES, false);
    }

    public static void setIgnoreSSL(Context context, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(IGNORE_SSL_CERTIFICATES, value).apply();
    }

    public static boolean isTrackingOwner(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(GROUP_TRACKING_OWNER, false);
    }

    /**
     * Generic writer for the public keys that have only a getter here, such as the GROUP_* flags;
     * the key is stored exactly as passed.
     */
    public static void putBoolean(Context context, String key, boolean need) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, need).apply();
    }

    public static boolean isTrackingPackage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(GROUP_TRACKING_PACKAGES, false);
    }

    /**
     * Defaults to true when the key has never been written.
     */
    public static boolean isAllowChangingSetting(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(ACCESS_ALLOW_CHANGING_SETTINGS, true);
    }

    /**
     * Reads the GROUP_STOCK_PRODUCTION key, "group_production_lot", not the TRACKING_LOT key.
     */
    public static boolean isTrackingLot(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(GROUP_STOCK_PRODUCTION, false);
    }

    public static boolean isProductPackaging(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(GROUP_STOCK_PACKAGING, false);
    }

    public static boolean isDeliverySignEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(GROUP_STOCK_SIGN_DELIVERY, false);
    }

    /**
     * Delegates to expireDateEnable, so it is true when either the delivery-slip expiry flag or
     * the module flag is set.
     */
    public static boolean isProductExpirationAvailable(Context context) {
        return expireDateEnable(context);
    }

    /**
     * This and the next two access flags default to true when nothing has been stored.
     */
    public static boolean isAllowUpdateQtyOnHand(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(ALLOW_UPDATE_PRODUCT_ON_HAND_SETTING, true);
    }

    public static boolean isUseVentorUserSettings(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(USE_LOCAL_USER_DEVICE_SETTINGS, true);
    }

    public static boolean isAllowApplyingAllQtyOfProductSetting(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(ALLOW_APPLYING_ALL_QTY_OF_PRODUCT_SETTING, true);
    }

    public static boolean isAllowCloseBatchPicking(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(ALLOW_DONE_PICKING_WAVE_SETTING, false);
    }

    /**
     * From here on several keys are inline string literals rather than constants, so whatever
     * writes them has to use exactly the same text.
     */
    public static boolean getAutoValidate(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("activate_validate_all_transfers_automatically", true);
    }
    public static boolean isVisibilityKeyboard(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("activate_software_keyboard", true);
    }

    public static boolean isOpenDetails(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("open_transfer_details", false);
    }

    public static boolean isGS1Enable(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("gs1_support", false);
    }

    public static boolean isContrastMode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("activate_contrast_mode", false);
    }

    public static boolean isKeyboardSetting(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("activate_keyboard_setting", false);
    }
    public static boolean isShowImageSetting(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("show_image_setting", false);
    }

    /**
     * Returns null when no SaaS hash is stored, including after setActiveUserHash has cleared it.
     */
    public static String getActiveSaasHash(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(ACTIVE_SAAS_HASH, null);
    }

    public static void setActiveSaasHash(Context context, String activeSaasHash) {
        SharedPreferences.Editor setSaasHashEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        setSaasHashEditor.putString(ACTIVE_SAAS_HASH, activeSaasHash);
        setSaasHashEditor.apply();
    }

    /**
     * Favorite filters are stored one key per screen as JSON from a new Gson instance; a null
     * filter becomes the JSON text "null", which the matching getter parses back to null.
     */
    public static void setFavoriteFilterPackaging(Context context, StockPickingFilter stockPickingFilter) {
        Gson gson = new Gson();
        String stockPickingFilterString = gson.toJson(stockPickingFilter);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(FAVORITE_FILTER_PACKAGING, stockPickingFilterString).apply();
    }

    /**
     * Reads with "" as the default, so a never-saved filter goes through ValueHelper.isEmpty and
     * the method returns null without calling Gson.
     */
    public static StockPickingFilter getFavoriteFilterPackaging(Context context){
        String stockPickingFilter = PreferenceManager.getDefaultSharedPreferences(context).getString(FAVORITE_FILTER_PACKAGING, "");
        if(!ValueHelper.isEmpty(stockPickingFilter)) {
            Gson gson = new Gson();
            return gson.fromJson(stockPickingFilter, StockPickingFilter.class);
        }
        return null;
    }

    public static void resetFavoriteFilterPackaging(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(FAVORITE_FILTER_PACKAGING).apply();
    }

    public static void setFavoriteFilterCheckingMode(Context context, StockPickingFilter stockPickingFilter) {
        Gson gson = new Gson();
        String stockPickingFilterString = gson.toJson(stockPickingFilter);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(FAVORITE_FILTER_CHECKING_MODE, stockPickingFilterString).apply();
    }

    public static StockPickingFilter getFavoriteFilterCheckingMode(Context context) {
        String stockPickingFilter = PreferenceManager.getDefaultSharedPreferences(context).getString(FAVORITE_FILTER_CHECKING_MODE, "");
        if(!ValueHelper.isEmpty(stockPickingFilter)) {
            Gson gson = new Gson();
            return gson.fromJson(stockPickingFilter, StockPickingFilter.class);
        }
        return null;
    }

    public static void resetFavoriteFilterCheckingMode(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(FAVORITE_FILTER_CHECKING_MODE).apply();
    }

    public static void setFavoriteFilterManufacturing(Context context, StockPickingFilter stockPickingFilter) {
        Gson gson = new Gson();
        String stockPickingFilterString = gson.toJson(stockPickingFilter);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(FAVORITE_FILTER_MANUFACTURING, stockPickingFilterString).apply();
    }

    public static StockPickingFilter getFavoriteFilterManufacturing(Context context){
        String stockPickingFilter = PreferenceManager.getDefaultSharedPreferences(context).getString(FAVORITE_FILTER_MANUFACTURING, "");
        if(!ValueHelper.isEmpty(stockPickingFilter)) {
            Gson gson = new Gson();
            return gson.fromJson(stockPickingFilter, StockPickingFilter.class);
        }
        return null;
    }

    public static void resetFavoriteFilterManufacturing(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(FAVORITE_FILTER_MANUFACTURING).apply();
    }

    public static void setFavoriteFilter(Context context, StockPickingFilter stockPickingFilter){
        Gson gson = new Gson();
        String stockPickingFilterString = gson.toJson(stockPickingFilter);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(FAVORITE_FILTER, stockPickingFilterString).apply();
    }

    /**
     * Clears the general favorite filter and the batch filter together in one edit; the packaging,
     * checking-mode, manufacturing and inventory filters each have their own reset.
     */
    public static void resetFavoriteFilter(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove(FAVORITE_FILTER)
                .remove(FAVORITE_FILTER_BATCH)
                .apply();
    }

    public static StockPickingFilter getFavoriteFilter(Context context){
        String stockPickingFilter = PreferenceManager.getDefaultSharedPreferences(context).getString(FAVORITE_FILTER, "");
        if(!ValueHelper.isEmpty(stockPickingFilter)) {
            Gson gson = new Gson();
            return gson.fromJson(stockPickingFilter, StockPickingFilter.class);
        }
        return null;
    }

    /**
     * Stored as InventoryFilter, not StockPickingFilter, and read back as the same type by
     * getFavoriteFilterInventory.
     */
    public static void setFavoriteFilterInventory(Context context, InventoryFilter StockpickingFilterInventory){
        Gson gson = new Gson();
        String StockpickingFilterInventoryString = gson.toJson(StockpickingFilterInventory);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(FAVORITE_FILTER_INVENTORY, StockpickingFilterInventoryString).apply();
    }

    public static void resetFavoriteFilterInventory(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove(FAVORITE_FILTER_INVENTORY)
                .apply();
    }

    public static InventoryFilter getFavoriteFilterInventory(Context context){
        String StockpickingFilterInventory = PreferenceManager.getDefaultSharedPreferences(context).getString(FAVORITE_FILTER_INVENTORY, "");
        if(!ValueHelper.isEmpty(StockpickingFilterInventory)) {
            Gson gson = new Gson();
            return gson.fromJson(StockpickingFilterInventory, InventoryFilter.class);
        }
        return null;
    }

    public static void setBatchFavoriteFilter(Context context, StockPickingFilter batchFavoriteFilter) {
        Gson gson = new Gson();
        String favoriteFilterString = gson.toJson(batchFavoriteFilter);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(FAVORITE_FILTER_BATCH, favoriteFilterString).apply();
    }

    /**
     * Unlike the other filter getters this one reads with null as its default and passes that to
     * ValueHelper.isEmpty.
     */
    public static StockPickingFilter getBatchFavoriteFilter(Context context) {
        String favoriteFilterString = PreferenceManager.getDefaultSharedPreferences(context).getString(FAVORITE_FILTER_BATCH, null);
        if(!ValueHelper.isEmpty(favoriteFilterString)) {
            Gson gson = new Gson();
            return gson.fromJson(favoriteFilterString, StockPickingFilter.class);
        }
        return null;
    }

    /**
     * Stores already-serialized JSON unchanged; it must parse as OperationTypeSetting for
     * getGlobalVentorSetting to return it.
     */
    public static void setGlobalVentorSetting(Context context, String ventorSettingJsonString) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(VENTOR_GLOBAL_SETTINGS, ventorSettingJsonString).apply();
    }

    public static void setGlobalVentorSetting(Context context, OperationTypeSetting ventorSetting) {
        Gson gson = new Gson();
        String ventorSettingJsonString = gson.toJson(ventorSetting);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(VENTOR_GLOBAL_SETTINGS, ventorSettingJsonString).apply();
    }

    public static void resetGlobalVentorSetting(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(VENTOR_GLOBAL_SETTINGS).apply();
    }

    /**
     * Removes both the global and the user setting, after which getVentorSetting returns null.
     */
    public static void resetVentorSetting(Context context) {
        resetGlobalVentorSetting(context);
        resetUserVentorSetting(context);
    }

    public static OperationTypeSetting getGlobalVentorSetting(Context context) {
        String ventorSettingJsonString = PreferenceManager.getDefaultSharedPreferences(context).getString(VENTOR_GLOBAL_SETTINGS, null);
        if(!ValueHelper.isEmpty(ventorSettingJsonString)) {
            Gson gson = new Gson();
            return gson.fromJson(ventorSettingJsonString, OperationTypeSetting.class);
        }
        return null;
    }

    /**
     * The user-level setting is chosen only when it exists and USE_LOCAL_USER_DEVICE_SETTINGS is
     * true, which is its default; in every other case the global setting is returned, which is
     * null if none is stored. A stored user setting with that flag set to false still yields the
     * global one.
     */
    public static OperationTypeSetting getVentorSetting(Context context) {
        OperationTypeSetting userVentorSetting = getUserVentorSetting(context);
        boolean isUseUserVentorSetting = isUseVentorUserSettings(context);

        return userVentorSetting != null && isUseUserVentorSetting ? userVentorSetting : getGlobalVentorSetting(context);
    }

    public static void setUserVentorSetting(Context context, String ventorSettingJsonString) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(VENTOR_USER_SETTINGS, ventorSettingJsonString).apply();
    }

    public static void setUserVentorSetting(Context context, OperationTypeSetting ventorSetting) {
        Gson gson = new Gson();
        String ventorSettingJsonString = gson.toJson(ventorSetting);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(VENTOR_USER_SETTINGS, ventorSettingJsonString).apply();
    }

    public static void resetUserVentorSetting(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(VENTOR_USER_SETTINGS).apply();
    }

    public static OperationTypeSetting getUserVentorSetting(Context context) {
        String ventorSettingJsonString = PreferenceManager.getDefaultSharedPreferences(context).getString(VENTOR_USER_SETTINGS, null);
        if(!ValueHelper.isEmpty(ventorSettingJsonString)) {
            Gson gson = new Gson();
            return gson.fromJson(ventorSettingJsonString, OperationTypeSetting.class);
        }
        return null;
    }

    /**
     * Inline key, defaulting to false when never written.
     */
    public static boolean isMandatoryPassword(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("MANDATORY_ENTERING_PASSWORD", false);
    }

    public static boolean isNotificationsEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(ENABLE_NOTIFIC, true);
    }

    /**
     * Numbers only movable items, in list order, starting from 0; fixed items are skipped without
     * using a number. For items A (movable), B (fixed) and C (movable) this stores A=0 and C=1.
     * Each item's own key is the preference key, and an empty list stores nothing.
     */
    public static void saveMainMenu(Context context, List<WarehouseHomeActivity.HomeMenuItem> data) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        int priority = 0;
        for (WarehouseHomeActivity.HomeMenuItem item : data) {
            if (item.isMovable()) {
                editor.putInt(item.getKey(), priority++);
            }
        }
        editor.apply();
    }

    /**
     * Returns 0 for a key never saved, the same value as the first movable item, so an unsaved
     * item ties with it when priorities are compared.
     */
    public static int getPriority(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
    }

    /**
     * Read back by expireDateEnable, where either this module flag or the delivery-slip flag is
     * enough.
     */
    public static final String MODULE_EXPIRE_DATE_ENABLED_KEY = "ErpPreference.MODULE_EXPIRE_DATE_ENABLED_KEY";
    public static void setExpireModuleEnable(Context context, boolean enabled){
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(MODULE_EXPIRE_DATE_ENABLED_KEY, enabled)
                .apply();
    }

    public static final String MODULE_PRINT_NODE_ENABLED_KEY = "ErpPreference.MODULE_PRINT_NODE_ENABLED_KEY";
    /**
     * This setter and the next three write through androidx.preference.PreferenceManager while
     * their getters read through android.preference.PreferenceManager; both return the app's
     * default preferences file, which is why the getters see these values.
     */
    public static void setPrintNodeModuleEnable(Context context, boolean enabled){
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(MODULE_PRINT_NODE_ENABLED_KEY, enabled)
                .apply();
    }

    public static final String MODULE_ACCOUNTING_ENABLED_KEY = "ErpPreference.MODULE_ACCOUNTING_ENABLED_KEY";
    public static void setAccountingEnable(Context context, boolean enabled){
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(MODULE_ACCOUNTING_ENABLED_KEY, enabled)
                .apply();
    }

    /**
     * Defaults to false until setAccountingEnable stores true.
     */
    public static boolean accountingEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(MODULE_ACCOUNTING_ENABLED_KEY, false);
    }

    public static final String MODULE_BATCH_ENABLED_KEY = "ErpPreference.MODULE_BATCH_ENABLED_KEY";
    public static void setBatchEnable(Context context, boolean enabled){
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(MODULE_BATCH_ENABLED_KEY, enabled)
                .apply();
    }

    public static boolean batchEnabled(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(MODULE_BATCH_ENABLED_KEY, false);
    }

    public static final String MODULE_HANDLING_UNITS_ENABLED_KEY = "ErpPreference.MODULE_HANDLING_UNITS_ENABLED_KEY";
    public static void setHandlingUnitsEnable(Context context, boolean enabled){
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(MODULE_HANDLING_UNITS_ENABLED_KEY, enabled)
                .apply();
    }

    public static boolean handlingUnitsEnabled(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(MODULE_HANDLING_UNITS_ENABLED_KEY, false);
    }

    public static boolean printNodeEnabled(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(MODULE_PRINT_NODE_ENABLED_KEY, false);
    }

    /**
     * True when either flag is set: ALLOW_EXPIRATION_DATES or the module flag from
     * setExpireModuleEnable. Both default to false, so with neither stored the result is false.
     */
    public static boolean expireDateEnable(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(ALLOW_EXPIRATION_DATES, false)
                || PreferenceManager.getDefaultSharedPreferences(context).getBoolean(MODULE_EXPIRE_DATE_ENABLED_KEY, false);
    }

    public static boolean waitingForValidationEnable(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(ALLOW_INVENTORY_READY_STATE_SETTING, false);
    }

    public static final String CHOOSE_SCANNER_DIALOG_KEY = "ErpPreference.CHOOSE_SCANNER_DIALOG_KEY";
    public static void setChooseScannerDialogFlag(Context context, boolean frag){
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(CHOOSE_SCANNER_DIALOG_KEY, frag)
                .apply();
    }

    /**
     * Defaults to false until setChooseScannerDialogFlag stores a value.
     */
    public static boolean getChooseScannerDialogFlag(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(CHOOSE_SCANNER_DIALOG_KEY, false);
    }

    public static final String VERSION_CODE = "ErpPreference.VERSION_CODE";
    public static void storeVersionCode(Context context, int version){
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(VERSION_CODE, version)
                .apply();
    }
    /**
     * Returns 1 when no version code has been stored.
     */
    public static int getVersionCode(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(VERSION_CODE, 1);
    }


    /**
     * Each entry is stored under getUniquePrefixKeyForUser plus the entry key, so values for
     * different users, servers or databases on one device are kept apart. Keys are used as given,
     * without the ValueHelper.removeModuleName step that removeOdoo15Preference and
     * getOdoo15Preferences apply, so callers must pass keys already in the form those two look up.
     * The prefix comes from the ErpService session, which must be set.
     */
    public static void setOdoo15Preferences(Context context, Map<String, Boolean> preferences){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        for(Map.Entry<String, Boolean> entry : preferences.entrySet()){
            editor.putBoolean(getUniquePrefixKeyForUser(context) + entry.getKey(), entry.getValue());
        }

        editor.apply();
    }

    /**
     * Passes the name through ValueHelper.removeModuleName before adding the per-user prefix,
     * matching the lookup in getOdoo15Preferences.
     */
    public static void removeOdoo15Preference(Context context, String preference){
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove(getUniquePrefixKeyForUser(context) + ValueHelper.removeModuleName(preference))
                .apply();
    }

    /**
     * Reads the key exactly as given, with no per-user prefix; it pairs with setOdoo15Access,
     * which also writes the bare key, not with setOdoo15Preferences.
     */
    public static boolean hasOdoo15Access(Context context, String preference){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(preference, false);
    }

    public static boolean isAllowAddNewItem(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("add_new_item_setting", false);
    }

    public static boolean showShortLocationName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_short_location", false);
    }

    public static void setOdoo15Access(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(key, value)
                .apply();
    }

    public static final String ODOO_15_HAS_ACCESS_MODEL_DATA = "ir.model.data";
    public static final String ODOO_15_HAS_ACCESS_FIELDS = "ir.model.fields";

    /**
     * Only modules with a stored value appear in the result, so a missing key means "never stored"
     * while a present false means "stored as false". Result keys are the names after
     * ValueHelper.removeModuleName, not the strings passed in. The prefix is rebuilt for every
     * check, so the session has to stay set for the whole loop.
     */
    public static Map<String, Boolean> getOdoo15Preferences(Context context, String[] modules){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Map<String, Boolean> result = new HashMap<>();
        for(String module : modules){
            module = ValueHelper.removeModuleName(module);
            if(preferences.contains(getUniquePrefixKeyForUser(context)  + module)){
                result.put(module, preferences.getBoolean(getUniquePrefixKeyForUser(context) + module, false));
            }
        }

        return result;
    }

    /**
     * Joins the session user id, the stored server URL and the database name with no separator;
     * user id 7, server URL "U" and database "D" give the prefix "7UD". A null server URL becomes
     * the text "null" inside the prefix. The method needs ErpService.getInstance().getSession() to
     * return a session.
     */
    public static String getUniquePrefixKeyForUser(Context context){
        return ErpService.getInstance().getSession().getUserId() + getServerUrl(context) + ErpService.getInstance().getSession().getDb();
    }

    public static boolean getIsVentorBaseModuleInstalled(Context context) {
        return  PreferenceManager.getDefaultSharedPreferences(context).getBoolean(IS_VENTOR_BASE_MODULE_INSTALLED, false);
    }

    public static void setIsVentorBaseModuleInstalled(Context context, boolean isInstalled) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(IS_VENTOR_BASE_MODULE_INSTALLED, isInstalled)
                .apply();
    }

    /**
     * This and the instant-inventory flag default to true, so both menus count as enabled until
     * false is stored.
     */
    public static boolean isInternalTransfersMenuEnabled(Context context){
        return  PreferenceManager.getDefaultSharedPreferences(context).getBoolean(ACCESS_INSTANT_MOVE, true);
    }

    public static boolean isInstantInventoryMenuEnabled(Context context){
        return  PreferenceManager.getDefaultSharedPreferences(context).getBoolean(ACCESS_INSTANT_INVENTORY, true);
    }

    /**
     * Returns an empty string rather than null when no module version is stored.
     */
    public static String getVentorBaseModuleVersion(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getString(ErpPreference.VENTOR_BASE_MODULE_VERSION, "");
    }

    public static void setVentorBaseModuleVersion(Context context, String version){
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(ErpPreference.VENTOR_BASE_MODULE_VERSION, version)
                .apply();
    }

    /**
     * Defaults to false until setHasAllowedWarehouseOperations stores true.
     */
    public static boolean getHasAllowedWarehouseOperations(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(HAS_ALLOWED_WAREHOUSE_OPERATIONS, false);
    }

    public static void setHasAllowedWarehouseOperations(Context context, boolean hasAllowedOperations){
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(HAS_ALLOWED_WAREHOUSE_OPERATIONS, hasAllowedOperations)
                .apply();
    }
}
