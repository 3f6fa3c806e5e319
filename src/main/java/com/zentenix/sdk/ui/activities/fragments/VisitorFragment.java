/*
 * Shows the guest prompt with two buttons, upgrade and continue, and each only forwards its click
 * to the IVisitorFlowCallback that the host set. With no callback set, both clicks are ignored,
 * and the fragment decides nothing on its own.
 */
package com.zentenix.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.ui.base.BaseFragment;

/**
 * Tells a guest to bind the account: upgrade goes on to binding, continue keeps playing as a guest.
 */
public class VisitorFragment extends BaseFragment {

    private IVisitorFlowCallback flowCallback;

    public void setFlowCallback(IVisitorFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_layout_visitor"), container, false);
        RelativeLayout upgrade = ResourceUtils.getViewByParent(view, "R.id.ug_visitor_upgrade");
        RelativeLayout continued = ResourceUtils.getViewByParent(view, "R.id.ug_visitor_continue");

        upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check is made on each click, so the screen can be shown before the host
                // wires it, and a callback set later takes effect at once.
                if (flowCallback != null) {
                    flowCallback.onVisitorUpgradeAccount();
                }
            }
        });
        continued.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onVisitorContinued();
                }
            }
        });
        return view;
    }

    /**
     * The host implements this and chooses what upgrading or continuing as a guest leads to.
     */
    public interface IVisitorFlowCallback {
        void onVisitorUpgradeAccount();

        void onVisitorContinued();
    }
}
