// Stand-in for Google Sign-In's GoogleSignInAccount (play-services-auth): the account that the
// sign-in screen's result intent carries (see GoogleSignIn.getSignedInAccountFromIntent).
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {

    private final String id;
    private final String displayName;
    private final String idToken;
    private final String email;

    GoogleSignInAccount(String id, String displayName, String idToken, String email) {
        this.id = id;
        this.displayName = displayName;
        this.idToken = idToken;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdToken() {
        return idToken;
    }

    /** The Android account of the signed-in email, or null when the result carried no email. */
    public Account getAccount() {
        return email == null || email.isEmpty() ? null : new Account(email, "com.google");
    }
}
