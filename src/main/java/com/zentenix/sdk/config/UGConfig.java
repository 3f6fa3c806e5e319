/*
 * Holds the feature switches, URLs, rating values and offered version read from the /user/init
 * data object. fromJson overwrites every field on each call, so a later reply fully replaces an
 * earlier one, and the getters only read what was last parsed. Before any parse the booleans read
 * false, the strings "", the ints 0 and version null.
 */
package com.zentenix.sdk.config;

import com.zentenix.sdk.data.UGVersion;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "data" object of the /user/init reply. A missing key reads as false, "" or null.
 */
public class UGConfig {
    private boolean loginOpen;
    private boolean payOpen;
    private boolean googleLoginOpen;
    private boolean facebookLoginOpen;
    private boolean emailLoginOpen;
    private boolean tiktokLoginOpen;
    private boolean socialLoginOpen;
    private boolean europe;
    private String communityUrl = "";
    private String googleWebClientId = "";
    private String privacyUrl = "";
    private String userProtocolUrl = "";
    private int rating;
    private int maxScore;
    private UGVersion version;

    /**
     * Only a version object that lacks versionCode, or holds a non-number there, makes this throw;
     * the fields before it then keep their new values while version keeps its old one.
     */
    public void fromJson(JSONObject data) throws JSONException {
        // optBoolean also accepts the strings "true" and "false" in any case; other values give
        // false.
        loginOpen = data.optBoolean("loginOpen", false);
        payOpen = data.optBoolean("payOpen", false);
        googleLoginOpen = data.optBoolean("googleLoginOpen", false);
        facebookLoginOpen = data.optBoolean("facebookLoginOpen", false);
        emailLoginOpen = data.optBoolean("emailLoginOpen", false);
        tiktokLoginOpen = data.optBoolean("tiktokLoginOpen", false);
        socialLoginOpen = data.optBoolean("socialLoginOpen", false);
        europe = data.optBoolean("europe", false);
        // optString turns a non-string value into text, so a number 5 becomes "5".
        communityUrl = data.optString("communityUrl", "");
        googleWebClientId = data.optString("googleWebClientId", "");
        privacyUrl = data.optString("privacyUrl", "");
        userProtocolUrl = data.optString("userProtocolUrl", "");
        // optInt also accepts numeric strings and truncates decimals, so "3" and 3.9 both give 3;
        // non-numeric values give 0.
        rating = data.optInt("rating", 0);
        maxScore = data.optInt("maxScore", 0);
        JSONObject versionJson = data.optJSONObject("version");
        version = versionJson == null ? null : new UGVersion(versionJson.getInt("versionCode"),
                versionJson.optString("versionName", ""), versionJson.optString("downloadUrl", ""));
    }

    public boolean isLoginOpen() {
        return loginOpen;
    }

    public boolean isPayOpen() {
        return payOpen;
    }

    public boolean isGoogleLoginOpen() {
        return googleLoginOpen;
    }

    public boolean isFacebookLoginOpen() {
        return facebookLoginOpen;
    }

    public boolean isEmailLoginOpen() {
        return emailLoginOpen;
    }

    public boolean isTiktokLoginOpen() {
        return tiktokLoginOpen;
    }

    public boolean isSocialLoginOpen() {
        return socialLoginOpen;
    }

    public boolean isEurope() {
        return europe;
    }

    public String getCommunityUrl() {
        return communityUrl;
    }

    public String getGoogleWebClientId() {
        return googleWebClientId;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public String getUserProtocolUrl() {
        return userProtocolUrl;
    }

    public int getRating() {
        return rating;
    }

    public int getMaxScore() {
        return maxScore;
    }

    public UGVersion getVersion() {
        return version;
    }
}
