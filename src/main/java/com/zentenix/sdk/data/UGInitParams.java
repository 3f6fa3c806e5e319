/*
 * A mutable holder for the app id, app key and sandbox flag, each set on its own. Strings stay
 * null and sandBox stays false until their setters are called.
 */
package com.zentenix.sdk.data;

/**
 * What the game passes to {@code SDKManager.init}.
 */
public class UGInitParams {
    private String appID;
    private String appKey;
    private boolean sandBox;

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public boolean isSandBox() {
        return sandBox;
    }

    public void setSandBox(boolean sandBox) {
        this.sandBox = sandBox;
    }
}
