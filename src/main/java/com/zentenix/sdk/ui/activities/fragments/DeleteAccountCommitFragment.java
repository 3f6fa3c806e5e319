/*
 * Shows one step of the account deletion flow with a back button and a next button, and passes
 * each press to IDeleteAccountCommitFlowCallback. Unlike the other deletion screens, it has no
 * tick to gate the next button.
 */
package com.zentenix.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.ui.base.BaseFragment;

public class DeleteAccountCommitFragment extends BaseFragment {
    private IDeleteAccountCommitFlowCallback flowCallback;
    /**
     * Looked up in onCreateView but not styled by this class.
     */
    public ImageView nextBg;

    /**
     * Must be set before the buttons are pressed, or back does nothing and next only shows a tip.
     */
    public void setFlowCallback(IDeleteAccountCommitFlowCallback callback) {
        this.flowCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_layout_account_delete_commit"),
                container, false);
        ImageView back = v.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_layout_title_back"));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onDeleteAccountCommitBack();
                }
            }
        });

        RelativeLayout nextBtn = ResourceUtils.getViewByParent(v, "R.id.ug_delete_btn");
        nextBg = v.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_delete_btn_next_bg"));
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a callback, next shows the same tip string that the unticked deletion
                // screens use.
                if (flowCallback != null) {
                    flowCallback.onDeleteAccountCommitNext();
                } else {
                    ResourceUtils.showTip(activity, "R.string.ug_accountdelete_next1");
                }
            }
        });
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public interface IDeleteAccountCommitFlowCallback {
        void onDeleteAccountCommitBack();

        void onDeleteAccountCommitNext();

    }
}
