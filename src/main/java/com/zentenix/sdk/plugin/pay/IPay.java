/*
 * The contract a payment channel implements: it is set up with init, then used to pay for an
 * order, re-check failed orders or fetch products by id, and destroy releases it.
 */
package com.zentenix.sdk.plugin.pay;

import android.app.Activity;
import android.content.Context;

import com.zentenix.sdk.data.UGOrder;
import com.zentenix.sdk.data.UGParams;

import java.util.ArrayList;

/**
 * A payment channel. Results go back through UGPay's onPaySuccess/onPayFailed and
 * onQuerySuccess/onQueryFailed.
 */
public interface IPay {

    void init(Context context, UGParams params);

    boolean isPaying();

    void pay(Activity activity, UGOrder order);

    void checkFailedOrder(Activity activity);

    void getProductList(Activity activity, ArrayList<String> productIds);

    void destroy(Context context);
}
