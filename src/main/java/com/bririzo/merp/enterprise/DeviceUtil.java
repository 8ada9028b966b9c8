package com.bririzo.merp.enterprise;

import android.content.Context;
import android.content.res.Configuration;
import android.device.ScanDevice;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import com.bririzo.merp.emdk.MerpEMDKProvider;
import com.bririzo.merp.util.AnalyticsUtil;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.GsonHelper;
import com.bririzo.merp.util.ValueHelper;
import com.zltd.industry.ScannerManager;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Provide information about current device
 */

public class DeviceUtil {

    // Identifier for android OS
    public static final String OS_ANDROID = "android";

    private static final String INTERFACE_WIFI = "wlan0";
    private static final String INTERFACE_LAN = "eth0";


    /**
     * Generate android id based device id
     *
     * @param context current context
     * @return md5 of upper-cased android id
     */
    public static String generateDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // Upper-casing before hashing keeps this value equal to the 3_android_id entry of
        // getDeviceIdentifiers.
        return ValueHelper.md5(androidId.toUpperCase());
    }

    /**
     * Get mac address via wifi manager
     *
     * @param context current context
     * @return mac address if obtained, empty string if not
     */
    private static String getWifiMacAddress(Context context) {
        // The wlan0 interface is tried first; WifiManager is asked only when that gives an empty
        // string.
        String result = getMACAddress(INTERFACE_WIFI);
        try {
            if (ValueHelper.isEmpty(result)) {
                WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifiMan != null) {
                    WifiInfo wifiInf = wifiMan.getConnectionInfo();
                    result = wifiInf.getMacAddress();
                }
            }
        } catch (Throwable e) {
            AnalyticsUtil.shared().logError("Unable to get mac address from wifi manager.", e);
        }

        // Never returns null, so callers can upper-case the result directly.
        return result == null ? "" : result;
    }

    /**
     * Get extended information about current device
     *
     * @param context current context
     * @return whole device information based on build type, used for user messages
     */
    public static String getDeviceInfo(Context context) {
        String brand = Build.BRAND;
        String model = Build.MODEL;
        String cpuAbi = Build.CPU_ABI;
        String version = Build.VERSION.RELEASE;
        String device = Build.DEVICE;
        String manufacturer = Build.MANUFACTURER;
        String serial = getSerial(context);

        return "Brand: " + brand + "\nModel: " + model + "\nManufacturer: " + manufacturer +
                "\nCPU ABI: " + cpuAbi + "\nDevice: " + device + "\nSerial: " + serial +
                "\nAndroid: " + version;
    }

    /**
     * Get phone serial, sometimes we need get it from android id
     *
     * @param context current context
     * @return string representation of phone serial
     */
    public static String getSerial(Context context) {
        // When the build reports an unknown serial, ANDROID_ID is returned in its place.
        return Build.SERIAL.equals(Build.UNKNOWN) ? Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) : Build.SERIAL;
    }

    /**
     * Calculate all available device identifiers
     *
     * @param context content
     * @return md5 hashed identifiers, sorted by key
     */
    public static Map<String, String> getDeviceIdentifiers(Context context) {
        // TreeMap orders keys, and the numeric prefixes fix wifi, lan, any, android_id order, so
        // the JSON built from this map is stable for the same inputs.
        Map<String, String> result = new TreeMap<>();

        // MACs are upper-cased before hashing so letter case does not change the hash.
        String mac = getWifiMacAddress(context).toUpperCase();
        if (!ValueHelper.isEmpty(mac)) {
            result.put("0_wifi", ValueHelper.md5(mac));
        }

        String macEthernet = getMACAddress(INTERFACE_LAN).toUpperCase();
        if (!ValueHelper.isEmpty(macEthernet)) {
            result.put("1_lan", ValueHelper.md5(macEthernet));
        }

        // A null name matches the first interface enumerated, whatever it is.
        String macAny = getMACAddress(null).toUpperCase();
        if (!ValueHelper.isEmpty(macAny)) {
            result.put("2_any", ValueHelper.md5(macAny));
        }

        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!ValueHelper.isEmpty(androidId)) {
            result.put("3_android_id", ValueHelper.md5(androidId.toUpperCase()));
        }
        return result;
    }

    /**
     * Get short information about device
     *
     * @param context context
     * @return base64 encoded json of device identifiers
     */
    public static String getIdentifierInfo(Context context) {
        String json;
        json = GsonHelper.getGson().toJson(getDeviceIdentifiers(context));
        // Base64.DEFAULT wraps lines and ends with a newline, so the result spans several lines.
        return Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
    }

    /**
     * Get mac address by given interface
     *
     * @param interf interface for mac address
     * @return mac address in string representation
     */
    public static String getMACAddress(String interf) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                // With a name given, only that interface is considered; the loop returns on the
                // first match in every case.
                if (interf != null) {
                    if (!intf.getName().equalsIgnoreCase(interf))
                        continue;
                }

                byte[] mac = intf.getHardwareAddress();
                // A matching interface without a hardware address ends the search with an empty
                // string instead of trying the next one.
                if (mac == null)
                    return "";

                StringBuilder buf = new StringBuilder();
                // Each byte becomes two upper-case hex digits plus a colon; %X treats a negative
                // byte as unsigned. Example: bytes 0x0A, 0xFF give "0A:FF:".
                for (byte aMac : mac)
                    buf.append(String.format("%02X:", aMac));

                // Drops the trailing colon, so "0A:FF:" becomes "0A:FF"; an empty address array
                // gives "".
                if (buf.length() > 0)
                    buf.deleteCharAt(buf.length() - 1);

                return buf.toString();
            }
        } catch (Exception e) {
            // Skip
        }
        return "";
    }

    /**
     * Check n2 scanner
     *
     * @return true if have one
     */
    public static boolean isN2ScannerEnabled() {
        try {
            // A NullPointerException is taken as no scanner; NoSuchMethodError is thrown when the
            // ScannerManager present at runtime lacks this method.
            return ScannerManager.getInstance().getScannerEnable();
        } catch (NullPointerException e) {
            // Skip
        } catch (NoSuchMethodError e) {
            AnalyticsUtil.shared().logError("No such method getInstance()", e);
        }
        return false;
    }

    /**
     * Check if scanner available
     *
     * @param context current context
     * @return true if scanner available or selected any kind of scanner available
     */
    public static boolean isHaveScanner(Context context) {
        // Also true when the user preference selects a barcode scan mode, even with no scanner
        // hardware.
        return MerpEMDKProvider.isEMDKSupported() || isN2ScannerEnabled() || isSKUScannerEnabled() || ErpPreference.getBarcodeScanMode(context);
    }

    /**
     * Check if current device have hardware keyboard
     *
     * @return true if keyboard available
     */
    public static boolean haveHardwareKeyboard(Context context) {
        // Listed models count as having a keyboard regardless of what the configuration reports.
        String[] modelsWithKB = {"MC32N0"};

        String deviceModel = android.os.Build.MODEL;
        boolean haveKB = false;

        for (int i = 0; i < modelsWithKB.length; i++) {
            if (modelsWithKB[i].equalsIgnoreCase(deviceModel)) {
                return true;
            }
        }

        Configuration config = context.getResources().getConfiguration();
        // The keyboard must be both exposed and of a type other than KEYBOARD_NOKEYS.
        if (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO &&
                config.keyboard != Configuration.KEYBOARD_NOKEYS) {
            haveKB = true;
        }
        return haveKB;
    }

    /**
     * Check on scanner device
     *
     * @return true if sku scanner available
     */
    public static boolean isSKUScannerEnabled() {
        try {
            // Constructing ScanDevice is the probe; a RuntimeException means no such device, and
            // the instance is not kept.
            new ScanDevice();
            return true;
        } catch (RuntimeException ignore) {
        }
        return false;
    }
}
