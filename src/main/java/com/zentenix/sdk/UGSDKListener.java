/*
 * The callback contract between game and SDK: one method per outcome of init, login, logout,
 * account deletion, upgrade, pay, messages and deep links, plus three nested listeners for product
 * queries, sharing and app rating. Failures carry an int code and a message.
 */
package com.zentenix.sdk;

import com.zentenix.sdk.data.UGOrder;
import com.zentenix.sdk.data.UGProduct;
import com.zentenix.sdk.data.UGUser;

import java.util.ArrayList;

/**
 * The game's callback, given to {@code SDKManager.init}.
 */
public interface UGSDKListener {

    void unreadMsgArrived();

    void onMsgResolved();

    void onInitSuccess();

    void onInitFailed(int code, String msg);

    void onLoginSuccess(UGUser user);

    void onLoginFailed(int code, String msg);

    void onLoginCancel();

    void onLogout();

    void onUGAccountDeleteSuccess();

    void onUGNewCommunityCallBack();

    void onUpgradeSuccess(UGUser user);

    void onPaySuccess(UGOrder order);

    void onPayFailed(int code, String msg);

    void onDeepLinkCallBack(String deepLink);

    /**
     * Gives the product list on success, or an error code and message otherwise.
     */
    interface ProductQueryListener {
        void onQuerySuccess(ArrayList<UGProduct> products);

        void onQueryFailed(int errorCode, String errorMessage);
    }

    interface ShareResultListener {
        void onShareSuccess(int thirdParty);

        void onShareFailed(int errorCode, int thirdParty, String errorMsg);
    }

    interface AppGradeListener {
        void onSetAppGradeSuccess();

        void onSetAppGradeFailed();
    }
}
