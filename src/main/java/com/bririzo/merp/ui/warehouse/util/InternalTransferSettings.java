/*
 * Answers internal-transfer options from a map of setting keys to values supplied at construction.
 * Boolean options read through getOrDefault and are false when missing or null; the owner and
 * package buttons also need the matching ErpPreference tracking check. The save prompt option is
 * returned as lower-cased text, defaulting to the lower-cased ask_every_time string resource.
 */
package com.bririzo.merp.ui.warehouse.util;

import android.content.Context;

import com.bririzo.merp.R;
import com.bririzo.merp.util.ErpPreference;

import java.util.Locale;
import java.util.Map;

public class InternalTransferSettings {

    public Map<String, Object> settings;
    private final Context mContext;

    public InternalTransferSettings(Map<String, Object> settings, Context context) {
        this.settings = settings;
        this.mContext = context;
    }

    public boolean isAllowMoveMultipleItems() {
        return getOrDefault("move_multiple_products_key");
    }

    public boolean isHoldSrcLocation() {
        return getOrDefault("hold_source_location_key");
    }

    public boolean isHoldDestLocation() {
        return getOrDefault("hold_destination_location_key");
    }

    public boolean isAutoFillSrcLocation() {
        return getOrDefault("apply_source_location_key");
    }


    public boolean isAllowMoveMore() {
        return getOrDefault("allow_move_more");
    }

    public boolean isLotForLocation() {
        return getOrDefault("lot_for_location");
    }

    public boolean isOwnerButtonVisible() {
        // The map flag is checked first, so ErpPreference is queried only when the flag is true.
        return getOrDefault("owner_button_key") && ErpPreference.isTrackingOwner(mContext);
    }

    public boolean isPackageButtonVisible() {
        return getOrDefault("package_button_key") && ErpPreference.isTrackingPackage(mContext);
    }

    public String askSaveInternalTransfer() {
        return getValue("ask_save_internal_transfer");
    }

    /**
     * Reads only its own key; unlike the batch-picking settings, it does not also require
     * isPackageButtonVisible.
     */
    public boolean isAllowCreatingPackages() {
        return getOrDefault("create_package_button_key");
    }

    private boolean getOrDefault(String key) {
        Boolean bool = (Boolean) settings.get(key);
        if (settings == null || !settings.containsKey(key) || bool == null) {
            return false;
        }
        return bool;
    }

    /**
     * Returns the stored value's toString lower-cased in the root locale, so a value of any type
     * works; a missing key or null value uses the resource text, lower-cased the same way.
     */
    private String getValue(String key) {
        if (settings == null || !settings.containsKey(key) || settings.get(key) == null) {
            return mContext.getString(R.string.ask_every_time).toLowerCase(Locale.ROOT);
        }
        return settings.get(key).toString().toLowerCase(Locale.ROOT);
    }
}
