package com.zentenix.sdk.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.zentenix.sdk.common.utils.ResourceUtils;

public class UGActivityHelper {

    /**
     * Starts the intent for a result, which comes back to the activity's onActivityResult.
     */
    public static void startForActivity(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns true when the field is empty, after showing the tip ("R.string.x" or plain text).
     */
    public static boolean checkEmpty(Context context, EditText editText, String tipName) {
        if (TextUtils.isEmpty(editText.getText())) {
            ResourceUtils.showTip(context, tipName);
            return true;
        }
        return false;
    }

    /**
     * A click on the password field shows its text; the next click hides it again.
     */
    public static void setTextLabelClick(Context context, final EditText editText) {
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText.getTransformationMethod() instanceof PasswordTransformationMethod) {
                    editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                editText.setSelection(editText.getText().length());
            }
        });
    }
}
