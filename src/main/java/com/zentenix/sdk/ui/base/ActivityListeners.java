package com.zentenix.sdk.ui.base;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * The listeners registered on one BaseFragmentActivity. A listener added twice is kept once.
 */
public class ActivityListeners {
    private final List<IActivityListener> listeners = new ArrayList<>();

    public synchronized void addListener(IActivityListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Hands the result to every registered listener, in the order they were added.
     */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        List<IActivityListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (IActivityListener listener : copy) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
