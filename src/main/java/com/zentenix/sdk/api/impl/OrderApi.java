/*
 * Wraps the two order endpoints. Each one POSTs form params through ApiRequest, builds a result
 * object from the data of a code-0 reply and passes it on. Any ApiRequest failure code and message
 * are forwarded unchanged. All listener calls run on the ug-api thread.
 */
package com.zentenix.sdk.api.impl;

import com.zentenix.sdk.api.ApiRequest;
import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.api.IResponseCallback;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.data.UGOrderCompleteResult;
import com.zentenix.sdk.data.UGOrderResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The order endpoints. A reply without the expected data fails with code 3.
 */
public class OrderApi {

    // /order/create
    public static void createOrder(String uid, String productId, final IApiListener<UGOrderResult> listener) {
        // Posts uid and productId; a null value is sent as empty by ApiRequest's encoding.
        new ApiRequest.Builder("/order/create")
                .addParam("uid", uid)
                .addParam("productId", productId)
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject originResponse) {
                        UGOrderResult result;
                        try {
                            JSONObject data = originResponse.getJSONObject("data");
                            // Both orderId and realProductId must be present in data. If either is
                            // missing, JSONException is thrown and the call fails with code 3; for
                            // example, {"code":0,"data":{"orderId":"o1"}} fails this way.
                            result = new UGOrderResult(data.getString("orderId"), data.getString("realProductId"));
                        } catch (JSONException e) {
                            Log.e("UGSDK", "order/create failed. response parse failed with exception.", e);
                            listener.onFailed(3, "order create response parse failed");
                            return;
                        }
                        // Called outside the try, so an exception thrown by the listener is not
                        // taken for a parse failure.
                        listener.onSuccess(result);
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        listener.onFailed(errorCode, message);
                    }
                });
    }

    // /order/complete
    public static void completeOrder(String uid, String orderID, String productId, String googleOrderId,
                                     String purchaseToken, final IApiListener<UGOrderCompleteResult> listener) {
        new ApiRequest.Builder("/order/complete")
                .addParam("uid", uid)
                .addParam("orderId", orderID)
                .addParam("productId", productId)
                .addParam("googleOrderId", googleOrderId)
                .addParam("purchaseToken", purchaseToken)
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject originResponse) {
                        UGOrderCompleteResult result;
                        try {
                            // data must hold an int checkState; a missing data object or a missing
                            // or non-numeric checkState fails with code 3.
                            result = new UGOrderCompleteResult(originResponse.getJSONObject("data").getInt("checkState"));
                        } catch (JSONException e) {
                            Log.e("UGSDK", "order/complete failed. response parse failed with exception.", e);
                            listener.onFailed(3, "order complete response parse failed");
                            return;
                        }
                        listener.onSuccess(result);
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        listener.onFailed(errorCode, message);
                    }
                });
    }
}
