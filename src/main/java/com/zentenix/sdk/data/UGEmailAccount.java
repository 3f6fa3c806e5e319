/*
 * An immutable record of one remembered email login, whose email, password and uid are fixed in
 * the constructor and only read afterwards.
 */
package com.zentenix.sdk.data;

/**
 * A remembered email login.
 */
public class UGEmailAccount {
    private final String email;
    private final String password;
    private final String uid;

    /**
     * Null arguments are kept as given.
     */
    public UGEmailAccount(String email, String password, String uid) {
        this.email = email;
        this.password = password;
        this.uid = uid;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getUid() {
        return uid;
    }
}
