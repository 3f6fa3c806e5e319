// Stand-in for the TikTok Open SDK's AuthApi (Login Kit v2), which is not served by a registry
// here. authorize() hands the request to the TikTok app (package com.zhiliaoapp.musically); the
// app answers by opening the request's redirect URI with "code", "state" (or "error") in its query.
package com.tiktok.open.sdk.auth;

import android.app.Activity;
import android.content.Intent;

public class AuthApi {

    private static final String TIKTOK_PACKAGE = "com.zhiliaoapp.musically";
    private static final String ACTION_AUTHORIZE = "com.tiktok.open.sdk.auth.AUTHORIZE";

    public enum AuthMethod {
        TikTokApp
    }

    private final Activity activity;

    public AuthApi(Activity activity) {
        this.activity = activity;
    }

    /** Returns whether the TikTok app could be started with the request. */
    public boolean authorize(AuthRequest request, AuthMethod method) {
        Intent intent = new Intent(ACTION_AUTHORIZE);
        intent.setPackage(TIKTOK_PACKAGE);
        intent.putExtra("client_key", request.clientKey);
        intent.putExtra("scope", request.scope);
        intent.putExtra("redirect_uri", request.redirectUri);
        intent.putExtra("code_verifier", request.codeVerifier);
        intent.putExtra("state", request.state);
        intent.putExtra("language", request.language);
        intent.putExtra("caller_package", activity.getPackageName());
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
