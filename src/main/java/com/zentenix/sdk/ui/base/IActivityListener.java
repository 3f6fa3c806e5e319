package com.zentenix.sdk.ui.base;

import android.content.Intent;

/**
 * Receives the activity results of a BaseFragmentActivity. Register it with
 * {@code activity.getListeners().addListener(listener)}.
 */
public interface IActivityListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
