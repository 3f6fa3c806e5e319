// Stand-in for the Facebook SDK's com.facebook.FacebookCallback (facebook-core): the result
// callback that FacebookShare registers on the ShareDialog stand-in.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
