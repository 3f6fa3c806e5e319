package com.zentenix.sdk.common.utils;

import android.content.Context;

import java.util.UUID;

/**
 * The device's guest uid, the account id of guest logins.
 */
public class GUtils {
    private static final String GUEST_UID_KEY = "ug.guest.uid";

    /** Makes a new random guest uid, stores it as the device's guest uid and returns it. */
    public static synchronized String genNewUID(Context ctx) {
        String uid = UUID.randomUUID().toString().replace("-", "");
        StoreUtils.putString(ctx, GUEST_UID_KEY, uid);
        return uid;
    }

    /** The stored guest uid; one is made when none is stored. */
    public static synchronized String getUID(Context ctx) {
        String uid = StoreUtils.getString(ctx, GUEST_UID_KEY);
        return uid.isEmpty() ? genNewUID(ctx) : uid;
    }
}
