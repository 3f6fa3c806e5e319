// Stand-in for the Facebook SDK's com.facebook.CallbackManager (facebook-core). Only what
// FacebookShare and the ShareDialog stand-in use: it turns the result of a Facebook activity,
// found by its request code, into the callback registered for that code.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {

    private final Map<Integer, Registration<?>> registrations = new HashMap<>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Called by the ShareDialog stand-in; successResult goes to onSuccess on RESULT_OK. */
    public <T> void registerCallback(int requestCode, FacebookCallback<T> callback, T successResult) {
        registrations.put(requestCode, new Registration<>(callback, successResult));
    }

    /** Returns false when no callback is registered for requestCode. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Registration<?> registration = registrations.get(requestCode);
        if (registration == null) {
            return false;
        }
        registration.deliver(resultCode, data);
        return true;
    }

    private static class Registration<T> {
        private final FacebookCallback<T> callback;
        private final T successResult;

        Registration(FacebookCallback<T> callback, T successResult) {
            this.callback = callback;
            this.successResult = successResult;
        }

        void deliver(int resultCode, Intent data) {
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(successResult);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else {
                callback.onError(new FacebookException("Facebook share failed, result code " + resultCode));
            }
        }
    }
}
