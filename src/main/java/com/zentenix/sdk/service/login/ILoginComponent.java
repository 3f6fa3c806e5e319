package com.zentenix.sdk.service.login;

import android.app.Activity;

import com.zentenix.sdk.ui.base.BaseFragmentActivity;

/**
 * A third-party login (Google, TikTok). Results go to UGLoginManager's onLoginSuccess/onLoginFailed
 * and onBindUserSuccess/onBindUserFailed.
 */
public interface ILoginComponent {
    void init(Activity activity);

    void login(BaseFragmentActivity activity);

    void logout(Activity activity);

    void bindUser(BaseFragmentActivity activity);
}
