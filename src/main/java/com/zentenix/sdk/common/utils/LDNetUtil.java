/*
 * Reads the device's connection type and, on Wi-Fi, its local address and gateway from Android's
 * connectivity and Wi-Fi services. Each lookup catches any exception and falls back to "NONE" or
 * "". Both address readers share dotted() to turn the packed int into text, so a missing address
 * and a failed lookup both come back as "".
 */
package com.zentenix.sdk.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Network facts for the network diagnosis.
 */
public class LDNetUtil {

    /** "WIFI", "MOBILE" (any other connected network) or "NONE". */
    public static String getNetWorkType(Context ctx) {
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // No active network, or one that is not yet connected, counts as NONE.
            if (info == null || !info.isConnected()) {
                return "NONE";
            }
            // Any connected network that is not Wi-Fi, such as ethernet, is also reported as
            // MOBILE.
            return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
        } catch (Exception e) {
            return "NONE";
        }
    }

    /** The Wi-Fi IPv4 address as dotted text, "" when there is none. */
    public static String getLocalIpByWifi(Context ctx) {
        try {
            WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            return dotted(info == null ? 0 : info.getIpAddress());
        } catch (Exception e) {
            return "";
        }
    }

    /** The Wi-Fi gateway, the router, as dotted text, "" when there is none. */
    public static String getGatewayByWifi(Context ctx) {
        try {
            WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcp = wm == null ? null : wm.getDhcpInfo();
            return dotted(dhcp == null ? 0 : dhcp.gateway);
        } catch (Exception e) {
            return "";
        }
    }

    private static String dotted(int ip) {
        if (ip == 0) {
            return "";
        }
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }
}
