/*
 * Receives the outcome of one UGLoginManager.bindUser call, at most once.
 */
package com.zentenix.sdk.service.login;

import com.zentenix.sdk.data.UGUser;

public interface IBindResultListener {
    void onBindSuccess(UGUser user);

    void onBindFailed(int errorCode, String errorMsg);
}
