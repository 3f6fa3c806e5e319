package com.zentenix.sdk.ui.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.ui.utils.UGLoadingUtils;

/**
 * Base of the SDK's screens: one fragment container (R.id.ug_fragment_container in
 * R.layout.ug_layout_fragment_container), fragments shown with push(), the shared loading dialog,
 * and activity results handed to the registered IActivityListeners.
 */
public class BaseFragmentActivity extends FragmentActivity {
    protected FragmentManager fragmentManager;

    private final ActivityListeners listeners = new ActivityListeners();
    private int containerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        fragmentManager = getSupportFragmentManager();
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceID(this, "R.layout.ug_layout_fragment_container"));
        containerId = ResourceUtils.getResourceID(this, "R.id.ug_fragment_container");
    }

    /**
     * Returns the fragment of this class that the manager restored (tag = class name), else a new
     * one. A BaseFragment gets this activity at once, so its methods work before it is pushed.
     */
    protected <T extends Fragment> T findOrCreateFragment(Class<T> cls) {
        Fragment fragment = fragmentManager.findFragmentByTag(cls.getName());
        if (!cls.isInstance(fragment)) {
            fragment = fragmentManager.getFragmentFactory().instantiate(getClassLoader(), cls.getName());
        }
        own(fragment);
        return cls.cast(fragment);
    }

    /**
     * Replaces the container's content with the fragment and adds it to the back stack.
     */
    protected void push(Fragment fragment) {
        own(fragment);
        String tag = fragment.getClass().getName();
        fragmentManager.beginTransaction()
                .replace(containerId, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    private void own(Fragment fragment) {
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).activity = this;
        }
    }

    public void showLoading() {
        UGLoadingUtils.showLoading(this);
    }

    public void hideLoading() {
        UGLoadingUtils.hideLoading();
    }

    public ActivityListeners getListeners() {
        return listeners;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        listeners.dispatchActivityResult(requestCode, resultCode, data);
    }
}
