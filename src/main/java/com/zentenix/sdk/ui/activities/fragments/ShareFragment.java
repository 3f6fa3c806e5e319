/*
 * Shows a share screen for a UGShare item taken from the hosting activity's intent and relays
 * share results to an IShareFlowCallback. onCreateView reads the item, initialises the
 * UGShareManager singleton with the activity and wires up the buttons. The Facebook button starts
 * a share with this fragment as the IShareResultListener, so results arrive in onShareSuccess or
 * onShareFailed and are passed straight on to the flow callback. The back button reports a
 * cancellation through the same failure path.
 */
package com.zentenix.sdk.ui.activities.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGShare;
import com.zentenix.sdk.service.share.IShareResultListener;
import com.zentenix.sdk.service.share.UGShareManager;
import com.zentenix.sdk.ui.base.BaseFragment;

public class ShareFragment extends BaseFragment implements IShareResultListener {

    private IShareFlowCallback flowCallback;
    /**
     * Item to share; it stays null when the intent extra is missing or is not a UGShare, and is
     * then passed to the share manager as null.
     */
    private UGShare ugShare;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intent intent = getActivity().getIntent();
        // Read under the "UGShare" key; the instanceof test also rejects null, so a missing extra
        // leaves ugShare unset.
        Object shareExtra = intent.getSerializableExtra("UGShare");
        if (shareExtra instanceof UGShare) {
            ugShare = (UGShare) shareExtra;
        }
        Log.d("UGSDK", "uugShare "+(ugShare != null ? ugShare.getShareUrl() : null));
        View shareView = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_layout_share"), container, false);

        RelativeLayout fbButton = ResourceUtils.getViewByParent(shareView, "R.id.ug_layout_share_fb");
        RelativeLayout twitterButton = ResourceUtils.getViewByParent(shareView, "R.id.ug_layout_share_twitter");
        ImageView backButton = ResourceUtils.getViewByParent(shareView, "R.id.ug_share_back");
        // The manager is initialised on every view creation, before any button can start a share.
        UGShareManager.getInstance().init(activity);

        fbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("UGSDK", "ug_layout_share_fb click");
                // The result comes back through this fragment's onShareSuccess or onShareFailed.
                UGShareManager.getInstance().share(activity, UGShareManager.PLATFORM_FACEBOOK, ugShare, ShareFragment.this);

            }
        });

        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("UGSDK", "ug_layout_share_twitter click");

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.d("UGSDK", "ug_share_back click");

                // Cancellation is reported as a failure with fixed status and platform values and
                // the message "User cancel", so the host handles back the same way as a failed
                // share.
                if (flowCallback != null)
                    flowCallback.onShareFailed(0,1,"User cancel");
            }
        });
        // Twitter sharing is not supported, so its button is hidden
        twitterButton.setVisibility(View.GONE);

        return shareView;
    }

    /**
     * Called by the share manager; the result is forwarded only if a flow callback has been set,
     * and is otherwise dropped.
     */
    @Override
    public void onShareSuccess(int platform) {
        if (flowCallback!=null){
            flowCallback.onShareSuccess(platform);
        }
    }

    @Override
    public void onShareFailed(int shareStatus, int platform, String message) {
        if (flowCallback!=null){
            flowCallback.onShareFailed(shareStatus, platform, message);
        }
    }

    public interface IShareFlowCallback {
        /**
         * callback when share call success
         */
        void onShareSuccess(int platform);

        /**
         *  callback when share call failed
         */
        void onShareFailed(int shareStatus, int platform, String message);
    }

    public void setFlowCallback(IShareFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }
}
