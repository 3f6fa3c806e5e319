/*
 * Collects the old password, the new password and its confirmation, checks them locally, then
 * passes them with the user's passport ID to the host callback, which performs the change. The
 * passport ID is cached in onResume, so it reflects the logged-in user when the screen was last
 * resumed. Back presses are forwarded to the same callback.
 */
package com.zentenix.sdk.ui.activities.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.ui.base.BaseFragment;
import com.zentenix.sdk.ui.utils.UGActivityHelper;

public class ChangePasswordFragment extends BaseFragment {

    public void setFlowCallback(ChangePasswordFlowCallback flowCallback){
        this.flowCallback = flowCallback;
    }

    private ChangePasswordFlowCallback flowCallback;
    /**
     * Stays null if no user was logged in at resume, and then is passed to onChangePassword as
     * null.
     */
    private String email;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View changeView = inflater.inflate(ResourceUtils.getResourceID(activity,"R.layout.ug_layout_change_password"), container, false);
        final EditText oldTxtPassword = ResourceUtils.getViewByParent(changeView, "R.id.ug_change_old_password");
        final EditText txtPassword = ResourceUtils.getViewByParent(changeView, "R.id.ug_change_password");
        final EditText txtPassword2 = ResourceUtils.getViewByParent(changeView, "R.id.ug_change_password2");
        oldTxtPassword.setTypeface(Typeface.DEFAULT);
        txtPassword.setTypeface(Typeface.DEFAULT);
        txtPassword2.setTypeface(Typeface.DEFAULT);
        // The same helper is applied to all three inputs so they behave alike.
        UGActivityHelper.setTextLabelClick(activity, oldTxtPassword);
        UGActivityHelper.setTextLabelClick(activity, txtPassword);
        UGActivityHelper.setTextLabelClick(activity, txtPassword2);
        RelativeLayout okButton = ResourceUtils.getViewByParent(changeView, "R.id.ug_change_btn_ok");
        ImageView back = ResourceUtils.getViewByParent(changeView, "R.id.ug_change_back");
        back.setClickable(true);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The && short-circuits, so checks stop at the first empty field in order old,
                // new, confirm, and the match test runs only when checkEmpty returns false for all
                // three.
                if (!UGActivityHelper.checkEmpty(activity, oldTxtPassword, "R.string.ug_password_not_empty") && !UGActivityHelper.checkEmpty(activity, txtPassword, "R.string.ug_password_not_empty") && !UGActivityHelper.checkEmpty(activity, txtPassword2, "R.string.ug_password_not_empty")) {
                    // Exact, case-sensitive comparison with no trimming: "Pass1" against "pass1"
                    // or "Pass1 " shows the mismatch toast.
                    if (!txtPassword.getText().toString().equals(txtPassword2.getText().toString())) {
                        Toast.makeText(activity, ResourceUtils.getString(activity, "R.string.ug_password_not_match"), Toast.LENGTH_SHORT).show();
                    } else {
                        if (ChangePasswordFragment.this.flowCallback != null){
                            // The old password is sent but not compared with the new one here, so
                            // equal old and new values are passed through.
                            flowCallback.onChangePassword(email, oldTxtPassword.getText().toString(), txtPassword.getText().toString());
                        }
                    }
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ChangePasswordFragment.this.flowCallback != null){
                    flowCallback.onChangePasswordBack();
                }
            }
        });

        return changeView;
    }

    /**
     * Refreshes the email before the super call; it runs on every resume, so returning to this
     * screen after the account changes picks up the new passport ID.
     */
    @Override
    public void onResume() {
        UGUser user = SDKManager.getInstance().getLoginedUser();
        if (user != null) {
            email = user.getPassportID();
        }
        super.onResume();
    }

    public interface ChangePasswordFlowCallback{
        void onChangePasswordBack();
        /**
         * Arguments are the cached passport ID and the raw field texts.
         */
        void onChangePassword(String email, String oldPassword, String newPassword);
    }
}
