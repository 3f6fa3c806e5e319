package com.zentenix.sdk.plugin.pay;

import android.app.Activity;
import android.content.Context;

import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.api.impl.OrderApi;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.data.UGOrder;
import com.zentenix.sdk.data.UGOrderResult;
import com.zentenix.sdk.data.UGParams;
import com.zentenix.sdk.data.UGProduct;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.pay.google.GooglePay;
import com.zentenix.sdk.service.SDKManager;

import java.util.ArrayList;

/**
 * Owns the payment channel (GooglePay), creates the order on the server before a payment, and
 * hands the channel's results on to SDKManager.
 */
public class UGPay {

    /** Code given with a failed product query: the same general failure code GooglePay uses. */
    private static final int QUERY_FAILED = -1;

    private static UGPay instance;
    private IPay pay;

    public static UGPay getInstance() {
        if (instance == null) {
            instance = new UGPay();
        }
        return instance;
    }

    /**
     * Made and initialised on first use; init starts the billing connection, which is done before
     * the server's order reply comes back.
     */
    private IPay getPay(Context context) {
        if (pay == null) {
            pay = new GooglePay();
            pay.init(context.getApplicationContext(), new UGParams());
        }
        return pay;
    }

    public void pay(final Activity activity, final UGOrder order, UGUser user) {
        final IPay iPay = getPay(activity);
        if (iPay.isPaying()) {
            Log.w("UGSDK", "pay canceled. a pay task already in process. productId:" + order.getProductID());
            return;
        }
        Log.d("UGSDK", "create order begin. productId:" + order.getProductID());
        OrderApi.createOrder(user.getUid(), order.getProductID(), new IApiListener<UGOrderResult>() {
            @Override
            public void onSuccess(UGOrderResult result) {
                Log.d("UGSDK", "create order success. orderID:" + result.getOrderID());
                order.setOrderResult(result);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        iPay.pay(activity, order);
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String msg) {
                Log.e("UGSDK", "create order failed. code:" + code + "; msg:" + msg);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPayFailed(code, msg);
                    }
                });
            }
        });
    }

    public void onEnterGame(Activity activity) {
        checkFailedOrder(activity);
    }

    public void onResume(Activity activity) {
        checkFailedOrder(activity);
    }

    /**
     * The channel is made first, so a resume before login already connects billing. Completing a
     * recovered purchase needs the logged-in user's uid, so the check itself waits for a login.
     */
    private void checkFailedOrder(Activity activity) {
        IPay iPay = getPay(activity);
        if (SDKManager.getInstance().getLoginedUser() == null) {
            Log.d("UGSDK", "checkFailedOrder skipped. user not login");
            return;
        }
        iPay.checkFailedOrder(activity);
    }

    public void getProductList(Activity activity, ArrayList<String> productIds) {
        getPay(activity).getProductList(activity, productIds);
    }

    public void onDestroy(Context context) {
        if (pay != null) {
            pay.destroy(context);
        }
    }

    public void onPaySuccess(UGOrder order) {
        SDKManager.getInstance().onPaySuccess(order);
    }

    public void onPayFailed(int code, String msg) {
        SDKManager.getInstance().onPayFailed(code, msg);
    }

    public void onQuerySuccess(ArrayList<UGProduct> products) {
        SDKManager.getInstance().onQuerySuccess(products);
    }

    public void onQueryFailed(String msg) {
        SDKManager.getInstance().onQueryFailed(QUERY_FAILED, msg);
    }
}
