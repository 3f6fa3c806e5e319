package com.zentenix.sdk.api;

import org.json.JSONObject;

/**
 * The raw result of an {@link ApiRequest}; runs on the request's background thread.
 */
public interface IResponseCallback {
    /** The whole reply of a request answered with code 0. */
    void onSuccess(JSONObject response);

    /** The reply's code and msg, or -1 and the cause when the request or its reply failed. */
    void onFailed(int code, String message);
}
