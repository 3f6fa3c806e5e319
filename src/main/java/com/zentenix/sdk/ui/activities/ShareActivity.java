/*
 * Shows the share fragment, passes its success or failure on to SDKManager and then closes.
 */
package com.zentenix.sdk.ui.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.ui.activities.fragments.ShareFragment;
import com.zentenix.sdk.ui.base.BaseFragmentActivity;

/**
 * Hosts ShareFragment for the UGShare in the "UGShare" extra, reports its result to SDKManager and
 * closes.
 */
public class ShareActivity extends BaseFragmentActivity implements ShareFragment.IShareFlowCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareFragment shareFragment = findOrCreateFragment(ShareFragment.class);
        if (savedInstanceState == null) {
            // Pushing only on a fresh start keeps a restored screen from getting a second share
            // fragment.
            push(shareFragment);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof ShareFragment) {
            ((ShareFragment) fragment).setFlowCallback(this);
        }
    }

    @Override
    public void onShareSuccess(int platform) {
        // The result is reported before finish, so SDKManager hears of it while this screen is
        // still open.
        SDKManager.getInstance().onShareSuccess(platform);
        finish();
    }

    @Override
    public void onShareFailed(int shareStatus, int platform, String message) {
        // A failure closes the screen too; the fragment offers no retry here.
        SDKManager.getInstance().onShareFailed(shareStatus, platform, message);
        finish();
    }
}
