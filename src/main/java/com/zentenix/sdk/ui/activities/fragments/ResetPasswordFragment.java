/*
 * Builds a password-reset form with two password fields, an OK button and a link back to login. It
 * hands results to an IResetPasswordFlowCallback set through setFlowCallback. The OK handler
 * checks that both fields are filled and identical before it passes the new password on. The login
 * link only forwards a request. Until a callback is set, both handlers do nothing beyond
 * validation.
 */
package com.zentenix.sdk.ui.activities.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.ui.base.BaseFragment;
import com.zentenix.sdk.ui.utils.UGActivityHelper;

public class ResetPasswordFragment extends BaseFragment {

    /**
     * Receives the form's outcomes; it is null until setFlowCallback is called, and each handler
     * checks it before use.
     */
    private IResetPasswordFlowCallback flowCallback;

    public void setFlowCallback(IResetPasswordFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View resetView = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_layout_reset_password"), container, false);
        final EditText txtPassword = ResourceUtils.getViewByParent(resetView, "R.id.ug_reset_password");
        final EditText txtPassword2 = ResourceUtils.getViewByParent(resetView, "R.id.ug_reset_password2");

        txtPassword.setTypeface(Typeface.DEFAULT);
        txtPassword2.setTypeface(Typeface.DEFAULT);
        RelativeLayout rlOK = ResourceUtils.getViewByParent(resetView, "R.id.ug_reset_btn_ok");
        TextView tvGotoLogin = ResourceUtils.getViewByParent(resetView, "R.id.ug_reset_goto_login");
        tvGotoLogin.setClickable(true);
        rlOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fields are checked in order and the handler returns at the first failure, so
                // only one empty-field message shows per tap even when both are blank.
                if (UGActivityHelper.checkEmpty(activity, txtPassword, "R.string.ug_password_not_empty"))
                    return;
                if (UGActivityHelper.checkEmpty(activity, txtPassword2, "R.string.ug_password_not_empty"))
                    return;
                // The comparison is exact and case-sensitive: "Secret1" and "secret1" count as a
                // mismatch and show the not-match toast.
                if (!txtPassword.getText().toString().equals(txtPassword2.getText().toString())) {
                    Toast.makeText(activity, ResourceUtils.getString(activity, "R.string.ug_password_not_match"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only the first field's text is passed, since the check above has made both
                // fields equal.
                if (flowCallback != null)
                    flowCallback.onResetPassword(txtPassword.getText().toString());
            }
        });

        tvGotoLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flowCallback != null) {
                    flowCallback.onResetPasswordGotoLogin();
                }
            }
        });

        return resetView;
    }

    /**
     * Implemented by the host flow: onResetPassword gets the validated new password, and
     * onResetPasswordGotoLogin is called when the user taps the login link.
     */
    public interface IResetPasswordFlowCallback {
        void onResetPassword(String newPassword);

        void onResetPasswordGotoLogin();
    }
}
