// Stand-in for Google Sign-In's GoogleSignIn (play-services-auth). The account is read from the
// sign-in screen's result intent (extras "id", "displayName", "idToken", "email"); a result
// without an account id counts as cancelled (status 12501). ApiException and Status are the real
// play-services-basement classes, Task the real play-services-tasks.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    private static final int SIGN_IN_CANCELLED = 12501;

    static volatile GoogleSignInAccount lastAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra("id");
        if (TextUtils.isEmpty(id)) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "sign in cancelled")));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(id, data.getStringExtra("displayName"),
                data.getStringExtra("idToken"), data.getStringExtra("email"));
        lastAccount = account;
        return Tasks.forResult(account);
    }
}
