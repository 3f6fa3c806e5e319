/*
 * A static holder for the Application that UGApplication.onCreate sets. getCurrApplication returns
 * null before that, and only this package can set it.
 */
package com.zentenix.sdk.app;

import android.app.Application;

/**
 * Holds the application, set by {@link UGApplication#onCreate()}.
 */
public class ApplicationHolder {
    private static Application currApplication;

    public static Application getCurrApplication() {
        return currApplication;
    }

    static void setCurrApplication(Application application) {
        currApplication = application;
    }
}
