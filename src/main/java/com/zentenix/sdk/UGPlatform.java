/*
 * A lazily created singleton whose one shown operation passes a custom event name and JSON
 * parameter string to SDKManager unchanged.
 */
package com.zentenix.sdk;

import com.zentenix.sdk.service.SDKManager;

/**
 * Game-facing facade; hands calls on to {@link SDKManager}.
 */
public class UGPlatform {
    private static UGPlatform instance;

    private UGPlatform() {
    }

    /**
     * Synchronized so that two threads cannot create two instances.
     */
    public static synchronized UGPlatform getInstance() {
        if (instance == null) {
            instance = new UGPlatform();
        }
        return instance;
    }

    public void onCustomEvent(String eventName, String jsonParams) {
        SDKManager.getInstance().onCustomEvent(eventName, jsonParams);
    }
}
