/*
 * Wraps one private SharedPreferences file named ug_sdk_store for string, boolean, int and
 * string-set values, fetched through the application context on every call. Writes use apply(), so
 * they reach memory at once and disk in the background. Getters give "", an empty set or the
 * caller's default for a missing key.
 */
package com.zentenix.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The SDK's preferences (one SharedPreferences file of the application).
 */
public class StoreUtils {
    private static final String PREFS_NAME = "ug_sdk_store";

    private static SharedPreferences prefs(Context ctx) {
        // Going through the application context means every caller reaches the same file whatever
        // Context it passes; Android caches the instance per name, so repeated lookups are cheap.
        return ctx.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context ctx, String key, String value) {
        prefs(ctx).edit().putString(key, value).apply();
    }

    /** The stored text, or "" when absent. */
    public static String getString(Context ctx, String key) {
        String value = prefs(ctx).getString(key, "");
        // The extra null test means callers never get null back, so they can call methods on the
        // result directly.
        return value == null ? "" : value;
    }

    public static void putBoolean(Context ctx, String key, boolean value) {
        prefs(ctx).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context ctx, String key, boolean defValue) {
        return prefs(ctx).getBoolean(key, defValue);
    }

    public static void putInt(Context ctx, String key, int value) {
        prefs(ctx).edit().putInt(key, value).apply();
    }

    public static int getInt(Context ctx, String key, int defValue) {
        return prefs(ctx).getInt(key, defValue);
    }

    public static void putStringSet(Context ctx, String key, Set<String> values) {
        // The caller's set is copied before storing, so later changes to it do not reach the
        // stored value; a null set throws NullPointerException from the copy.
        prefs(ctx).edit().putStringSet(key, new HashSet<String>(values)).apply();
    }

    /** A copy of the stored set, empty when absent. */
    public static Set<String> getStringSet(Context ctx, String key) {
        Set<String> values = prefs(ctx).getStringSet(key, null);
        // The set SharedPreferences returns must not be modified, so a fresh copy is returned and
        // callers may change it freely.
        return values == null ? new HashSet<String>() : new HashSet<String>(values);
    }

    public static void delete(Context ctx, String key) {
        prefs(ctx).edit().remove(key).apply();
    }
}
