/*
 * Turns UI actions into Firebase Analytics events through static helpers. Each public eventX
 * method pairs a fixed category string with the caller's name and hands both to the two-argument
 * setEvent. That overload files them as a select_content event, with the category as content type
 * and the name as both item id and item name. Every path ends in logEvent, which writes the bundle
 * to logcat and then sends it only when AnalyticsUtil supplies a Firebase instance, so without one
 * the event is dropped silently.
 */
package com.bririzo.merp.ui.warehouse.analytics;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.bririzo.merp.util.AnalyticsUtil;

public class Events {

    /**
     * Category values stored as the content type of select_content events. eventMainMenu and
     * eventSideMenu use the literals "home" and "side_menu" instead of a constant.
     */
    private static final String MAIN_MENU = "main_menu";
    private static final String SETTING = "setting";
    private static final String PICKING_LIST = "picking_list";
    private static final String PICKING_DETAILS = "picking_details";
    private static final String PICKING_TRANSFER = "picking_transfer";
    private static final String INTERNAL_TRANSFER = "internal_transfer";
    private static final String INFO_MENU = "info_menu";
    private static final String SCAN_EVENT = "scanning";
    private static final String INSTANT_INVENTORY_SETTING = "instant_inventory_setting";
    private static final String INSTANT_INVENTORY = "instant_inventory";
    private static final String LOGIN_SCREEN = "login_screen";
    private static final String INTERNAL_TRANSFER_SETTING = "internal_transfer_setting";

    /**
     * Public event names, mostly in scan/manual pairs per field. scan_packaging has no manual
     * counterpart.
     */
    public static final String SCAN_DEST_PACK = "scan_dest_pack";
    public static final String MANUAL_DEST_PACK = "manual_dest_pack";

    public static final String SCAN_SRC_PACK = "scan_src_pack";
    public static final String MANUAL_SRC_PACK = "manual_src_pack";

    public static final String SCAN_PACKAGING = "scan_packaging";

    public static final String SCAN_OWNER = "scan_owner";
    public static final String MANUAL_OWNER = "manual_owner";

    public static final String SCAN_LOT = "scan_lot";
    public static final String MANUAL_LOT = "manual_lot";

    public static final String SCAN_PRODUCT = "scan_product";
    public static final String MANUAL_PRODUCT = "manual_product";

    public static final String SCAN_SOURCE = "scan_source";
    public static final String MANUAL_SOURCE = "manual_source";

    public static final String SCAN_DEST = "scan_dest";
    public static final String MANUAL_DEST = "manual_dest";

    /**
     * Looked up on every call rather than cached, so a null result drops only the event being sent
     * at that moment.
     */
    private static FirebaseAnalytics getFirebase() {
        return AnalyticsUtil.shared().getFirebaseAnalytics();
    }

    //Click main menu event
    public static void eventMainMenu(String name){
        // For example, eventMainMenu("orders") sends select_content with content_type "home" and
        // with item_id and item_name both "orders".
        setEvent("home", name);
    }

    public static void eventSideMenu(String name) {
        setEvent("side_menu", name);
    }

    public static void eventMainTopMenu(String name){
        setEvent(MAIN_MENU, name);
    }
    public static void eventMainSetting(String name){
        setEvent(SETTING, name);
    }

    public static void eventPickingList(String name) {
        setEvent(PICKING_LIST, name);
    }

    public static void eventPickingDetails(String name) {
        setEvent(PICKING_DETAILS, name);
    }

    public static void eventPickingTransfer(String name) {
        setEvent(PICKING_TRANSFER, name);
    }

    public static void eventInternalTransfer(String name) {
        setEvent(INTERNAL_TRANSFER, name);
    }

    public static void evenInfoMenu(String name){
        setEvent(INFO_MENU, name);
    }

    public static void eventScanning(String name) {
        setEvent(SCAN_EVENT, name);
    }
    public static void eventInternalTransferSetting(String name){
        setEvent(INTERNAL_TRANSFER_SETTING, name);
    }

    public static void eventInstantInventorySetting(String name){
        setEvent(INSTANT_INVENTORY_SETTING, name);
    }

    public static void eventInstantInventory(String name){
        setEvent(INSTANT_INVENTORY, name);
    }

    public static void eventLoginScreen(String name){
        setEvent(LOGIN_SCREEN, name);
    }

    /**
     * Writes to logcat before the null check, so the event appears there even when Firebase is
     * missing. The bundle holds key mapped to value plus a content type of "text", and is sent
     * with paramName as the event name.
     */
    private static void setEvent (String paramName, String key, String value, int position){
        Log.d("mERP", "Event - " + paramName + " - " + key + " - " + value);

        if (getFirebase() == null){
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");

        logEvent(paramName, bundle);
    }

    /**
     * The log line is written before Firebase is checked, so debug output does not depend on
     * analytics being available.
     */
    private static void logEvent (String name, Bundle bundle){
        Log.d("mERP", "Event params - " + bundle.toString());

        if (getFirebase() == null){
            return;
        }

        getFirebase().logEvent(name, bundle);
    }

    /**
     * Builds the select_content shape every public helper relies on: value becomes the content
     * type, and name fills both item id and item name.
     */
    private static void setEvent (String value, String name){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, value);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, name);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }


    /**
     * Builds the same bundle as the two-argument overload but sends it under an event name chosen
     * by the caller instead of select_content.
     */
    private static void setEvent (String event_name, String value, String name){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, value);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, name);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        logEvent(event_name, bundle);
    }

    /**
     * Passing true gives "keyboard_open" and false gives "keyboard_hide".
     */
    public static String getKeyboardEvent(boolean isOpen){
        return "keyboard" + (isOpen ? "_open" : "_hide");
    }
}
