package com.zentenix.sdk.api;

/**
 * The result of an API call, parsed for the caller.
 */
public interface IApiListener<T> {
    void onSuccess(T data);

    void onFailed(int code, String msg);
}
