/*
 * Shows a form for an email and a password. Its three buttons only forward to the
 * IEmailBindFlowCallback that the host set. Bind passes the typed text once both fields pass the
 * empty checks, while register and back pass no data. The callback is the fragment's only state,
 * so setFlowCallback must run before the user clicks, or each click is dropped.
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

import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.ui.base.BaseFragment;
import com.zentenix.sdk.ui.utils.UGActivityHelper;

/**
 * Collects an email and a password to bind to the current account; the binding itself is done by
 * the flow callback. Also links to email sign-up and back.
 */
public class BindEmailFragment extends BaseFragment {

    private IEmailBindFlowCallback flowCallback;

    public void setFlowCallback(IEmailBindFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_layout_bind_email"), container, false);
        final EditText txtEmail = ResourceUtils.getViewByParent(view, "R.id.ug_bind_email_name");
        final EditText txtPassword = ResourceUtils.getViewByParent(view, "R.id.ug_bind_email_password");
        // Forces the default typeface so the password field's text uses the standard face whatever
        // the layout gives it.
        txtPassword.setTypeface(Typeface.DEFAULT);
        RelativeLayout bindButton = ResourceUtils.getViewByParent(view, "R.id.ug_bind_email_btn");
        TextView register = ResourceUtils.getViewByParent(view, "R.id.ug_bind_email_register");
        TextView back = ResourceUtils.getViewByParent(view, "R.id.ug_bind_email_back");

        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkEmpty returning true stops the bind. Because of ||, the password is checked
                // only once the email is not empty, so an empty email is the only case acted on.
                if (UGActivityHelper.checkEmpty(activity, txtEmail, "R.string.ug_email_not_empty")
                        || UGActivityHelper.checkEmpty(activity, txtPassword, "R.string.ug_password_not_empty")) {
                    return;
                }
                if (flowCallback != null) {
                    // The text is passed as typed, with no trimming or format check. Any
                    // validation and the bind itself belong to the callback.
                    flowCallback.onEmailBindNetwork(txtEmail.getText().toString(), txtPassword.getText().toString());
                }
            }
        });
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onEmailBindGotoEmailRegister();
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onEmailBindGotoBack();
                }
            }
        });
        return view;
    }

    /**
     * The host implements this to do the network bind and to move between screens. The fragment
     * never learns the outcome.
     */
    public interface IEmailBindFlowCallback {
        void onEmailBindNetwork(String email, String password);

        void onEmailBindGotoEmailRegister();

        void onEmailBindGotoBack();
    }
}
