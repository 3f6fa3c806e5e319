/*
 * Shows the network status fragment and closes on the back key or the fragment's back action,
 * returning result 9004 either way.
 */
package com.zentenix.sdk.ui.activities;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.zentenix.sdk.ui.activities.fragments.NetworkStatusFragment;
import com.zentenix.sdk.ui.base.BaseFragmentActivity;

/**
 * Hosts NetworkStatusFragment. Closes with result 9004.
 */
public class NetworkStatusActivity extends BaseFragmentActivity implements NetworkStatusFragment.INetworkStatusFlowCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(9004);
        NetworkStatusFragment networkStatusFragment = findOrCreateFragment(NetworkStatusFragment.class);
        // Only a fresh start pushes the fragment; after re-creation it is brought back from saved
        // state.
        if (savedInstanceState == null) {
            push(networkStatusFragment);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Runs for restored fragments too, so the callback is wired again after re-creation.
        if (fragment instanceof NetworkStatusFragment) {
            ((NetworkStatusFragment) fragment).setFlowCallback(this);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is handled on release and consumed, so it closes the screen at once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackClick() {
        finish();
    }
}
