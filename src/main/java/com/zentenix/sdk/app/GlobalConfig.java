/*
 * A lazily created, process-wide singleton holding three separately set pieces: the game's
 * UGInitParams, the server UGConfig and the device rating data. It also holds the backup-server
 * flag, which ApiRequest reads on every call. Getters read the held objects at call time, so a
 * setter's new value shows in the next get.
 */
package com.zentenix.sdk.app;

import com.zentenix.sdk.config.UGConfig;
import com.zentenix.sdk.data.UGDeviceRatingData;
import com.zentenix.sdk.data.UGInitParams;
import com.zentenix.sdk.data.UGVersion;

/**
 * The game's init params, the server's /user/init config and the server choice. Every getter
 * answers false or "" (null for the version) until the config is set.
 */
public class GlobalConfig {
    /**
     * A fixed version text returned by getLocalSDKVersionName; it is not read from the package.
     */
    private static final String SDK_VERSION_NAME = "1.0.0";
    private static GlobalConfig instance;

    private UGInitParams initParams;
    private UGConfig config;
    private UGDeviceRatingData deviceRatingData;
    /**
     * Volatile because ug-api request threads read it on each call while it may be set from
     * another thread.
     */
    private volatile boolean serverBackup;

    private GlobalConfig() {
    }

    public static synchronized GlobalConfig getInstance() {
        if (instance == null) {
            instance = new GlobalConfig();
        }
        return instance;
    }

    public void setInitParams(UGInitParams initParams) {
        this.initParams = initParams;
    }

    public void setServerBackup(boolean serverBackup) {
        this.serverBackup = serverBackup;
    }

    /** True while requests go to the backup server. */
    public boolean isServerBackup() {
        return serverBackup;
    }

    public void setConfig(UGConfig config) {
        this.config = config;
    }

    public void setDeviceRatingData(UGDeviceRatingData deviceRatingData) {
        this.deviceRatingData = deviceRatingData;
    }

    public String getAppID() {
        // Null params and a null app id both give "", so callers need no null check.
        return initParams == null || initParams.getAppID() == null ? "" : initParams.getAppID();
    }

    public String getLocalSDKVersionName() {
        return SDK_VERSION_NAME;
    }

    public String getConfigCommunityUrl() {
        // Only a null config gives "". Once a config is set, this and the three URL and client-id
        // getters below return whatever UGConfig holds, null included.
        return config == null ? "" : config.getCommunityUrl();
    }

    public String getGoogleWebClientID() {
        return config == null ? "" : config.getGoogleWebClientId();
    }

    public String getPrivacyProtocolUrl() {
        return config == null ? "" : config.getPrivacyUrl();
    }

    public String getUserProtocolUrl() {
        return config == null ? "" : config.getUserProtocolUrl();
    }

    public UGVersion getVersion() {
        return config == null ? null : config.getVersion();
    }

    public boolean isEuropeState() {
        // Every flag reads false until a config is set, so login, pay and each login type count as
        // closed before then.
        return config != null && config.isEurope();
    }

    public boolean isLoginOpen() {
        return config != null && config.isLoginOpen();
    }

    public boolean isPayOpen() {
        return config != null && config.isPayOpen();
    }

    public boolean isGoogleLoginOpen() {
        return config != null && config.isGoogleLoginOpen();
    }

    public boolean isFacebookLoginOpen() {
        return config != null && config.isFacebookLoginOpen();
    }

    public boolean isEmailLoginOpen() {
        return config != null && config.isEmailLoginOpen();
    }

    public boolean isTiktokLoginOpen() {
        return config != null && config.isTiktokLoginOpen();
    }

    public boolean isSocialLoginOpen() {
        return config != null && config.isSocialLoginOpen();
    }
}
