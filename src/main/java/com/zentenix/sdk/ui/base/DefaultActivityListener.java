package com.zentenix.sdk.ui.base;

import android.content.Intent;

/**
 * No-op IActivityListener; subclasses override what they need.
 */
public class DefaultActivityListener implements IActivityListener {
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
