package com.zentenix.sdk.ui.base;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.zentenix.sdk.ui.utils.UGLoadingUtils;

/**
 * Base of the SDK's fragments. {@code activity} is the host: set by the host's
 * findOrCreateFragment/push, and again in onAttach, so it is there before the fragment is attached
 * (UserCenterActivity sends the email code before it pushes EmailCodeFragment).
 */
public class BaseFragment extends Fragment {
    protected BaseFragmentActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseFragmentActivity) {
            activity = (BaseFragmentActivity) context;
        }
    }

    /**
     * The loading dialog belongs to the host activity, so it shows whether or not this fragment
     * is attached yet.
     */
    protected void showLoading() {
        UGLoadingUtils.showLoading(activity);
    }

    protected void hideLoading() {
        UGLoadingUtils.hideLoading();
    }
}
