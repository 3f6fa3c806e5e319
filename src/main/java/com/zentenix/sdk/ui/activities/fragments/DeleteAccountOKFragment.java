/*
 * The final account deletion screen. The user must type OK to confirm, and only then is
 * onDeleteAccountOK sent through IDeleteAccountOKFlowCallback. Back and cancel each go to their
 * own callback methods, and wrong input only shows a hint.
 */
package com.zentenix.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.ui.base.BaseFragment;

/**
 * 删除账户
 */
public class DeleteAccountOKFragment extends BaseFragment {
    private IDeleteAccountOKFlowCallback flowCallback;
    /**
     * The field where the user types the confirmation word.
     */
    private EditText ed_ok;
    private Button okBtn;
    private Button cancelBtn;

    public void setFlowCallback(IDeleteAccountOKFlowCallback callback) {
        this.flowCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_layout_account_delete_ok"),
                container, false);
        ImageView back = v.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_layout_title_back"));
        ed_ok = v.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_new_guest_ed"));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onDeleteAccountOKBack();
                }
            }
        });
        okBtn = v.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_confirm_ok"));
        cancelBtn = v.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_confirm_cancel"));

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is upper-cased before the comparison, so "ok" and "Ok" also pass; it is
                // not trimmed, so " OK" with a space fails.
                if ("OK".equals(ed_ok.getText().toString().toUpperCase())) {
                    SDKManager.getInstance().getLoginedUser();
                    if (flowCallback != null) {
                        flowCallback.onDeleteAccountOK();
                    }
                } else {
                    // Wrong input shows the hint string and leaves the screen as it is.
                    ResourceUtils.showTip(activity, "R.string.ug_new_guest_hint");
                }


            }
        });
        // Cancel is kept apart from back, so the callback can treat the two exits differently.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a callback, cancel does nothing.
                if (flowCallback != null) {
                    flowCallback.onDeleteAccountCancel();
                }
            }
        });
        return v;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    public interface IDeleteAccountOKFlowCallback {
        void onDeleteAccountOKBack();

        void onDeleteAccountCancel();

        void onDeleteAccountOK();

    }
}
