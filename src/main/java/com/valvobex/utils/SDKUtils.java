/*
 * Static helpers that convert density-independent pixels to pixels and read device identifiers and
 * build properties. getIMEI and getMacAddress catch any exception and return an empty string
 * instead, while the other getters pass on whatever the platform returns.
 */
package com.valvobex.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class SDKUtils {

    public static int dip2px(Context context, int dp) {
        // Adding 0.5f before the int cast rounds to the nearest pixel for positive values. For
        // example, 10 dp at density 2.75 is 27.5; adding 0.5 gives 28.0, which casts to 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 未授权或设备不提供时返回空串
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        try {
            // Any exception here, such as a missing telephony service or a refused permission,
            // falls to the catch and gives "".
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 由设备信息生成的固定id
     */
    public static String getPsuedoID(Context context) {
        String device = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        // The UUID's two 64-bit halves take the int hash codes of the joined board-to-product
        // string and of the fingerprint. The id therefore needs no permission and repeats for the
        // same build, though different builds can share a hash.
        return new UUID(device.hashCode(), Build.FINGERPRINT.hashCode()).toString();
    }

    @SuppressLint("HardwareIds")
    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // A null WifiManager or connection info throws and is caught as "". A null address
            // from getMacAddress is returned unchanged.
            return wifi.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getRelease() {
        return Build.VERSION.RELEASE;
    }
}
