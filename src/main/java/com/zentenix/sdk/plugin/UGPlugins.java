package com.zentenix.sdk.plugin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.zentenix.sdk.common.log.Log;

/**
 * Values the game declares for the SDK's plugins in its manifest.
 */
public class UGPlugins {

    /** Application meta-data holding the game id. */
    public static final String META_GAME_ID = "ug_game_id";

    private static UGPlugins instance;

    private UGPlugins() {
    }

    public static synchronized UGPlugins getInstance() {
        if (instance == null) {
            instance = new UGPlugins();
        }
        return instance;
    }

    /**
     * The game id from the application meta-data "ug_game_id", "" when absent. A numeric value
     * (which the manifest parser turns into a number) is returned as text.
     */
    public String getOmniGameID(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object id = info.metaData == null ? null : info.metaData.get(META_GAME_ID);
            return id == null ? "" : String.valueOf(id);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("UGSDK", "getOmniGameID failed", e);
            return "";
        }
    }
}
