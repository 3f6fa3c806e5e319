/*
 * Receives the result of UGLoginManager.visitorLogin on the UI thread.
 */
package com.zentenix.sdk.service.login;

import com.zentenix.sdk.data.UGUser;

public interface ILoginResultListener {
    void onLoginSuccess(UGUser user);

    void onLoginFailed(int errorCode, String errorMsg);
}
