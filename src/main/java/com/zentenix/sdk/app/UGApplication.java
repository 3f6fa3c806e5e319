package com.zentenix.sdk.app;

import android.app.Application;

/**
 * The SDK's Application class (a game's own Application extends it).
 */
public class UGApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationHolder.setCurrApplication(this);
    }
}
