package com.zentenix.sdk.data;

/**
 * The newest game version the server offers (the "version" object of the /user/init config).
 */
public class UGVersion {
    private final Integer versionCode;
    private final String versionName;
    private final String downloadUrl;

    public UGVersion(Integer versionCode, String versionName, String downloadUrl) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.downloadUrl = downloadUrl;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
