package com.zentenix.sdk.common.utils;

import android.content.Context;
import android.os.Build;

import java.net.NetworkInterface;
import java.util.UUID;

/**
 * Device facts sent to the server.
 */
public class DeviceUtils {
    private static final String DEVICE_ID_KEY = "ug.device.id";

    /** The advertising id when one is known (no provider sets it in this SDK). */
    public static String gaId = "";

    public static String getScreenDpi(Context ctx) {
        return String.valueOf(ctx.getResources().getDisplayMetrics().densityDpi);
    }

    /** A random id made on first use and kept in the preferences. */
    public static synchronized String getDeviceID(Context ctx) {
        String id = StoreUtils.getString(ctx, DEVICE_ID_KEY);
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            StoreUtils.putString(ctx, DEVICE_ID_KEY, id);
        }
        return id;
    }

    public static String getModel(Context ctx) {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    /** The Wi-Fi hardware address where the system reveals it, else "". */
    public static String getMacAddress(Context ctx) {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null || mac.length == 0) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The push token of the user; this SDK has no push-token provider, so there is none (null). */
    public static String getFirebaseToken(Context ctx, String uid) {
        return null;
    }
}
