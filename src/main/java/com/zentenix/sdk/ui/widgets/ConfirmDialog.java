package com.zentenix.sdk.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zentenix.sdk.common.utils.ResourceUtils;

/**
 * A message with a confirm button and, optionally, a cancel button (R.layout.ug_dialog_confirm).
 * Either button closes the dialog and then tells the listener.
 */
public class ConfirmDialog extends Dialog {
    private final TextView titleView;
    private final Button cancelButton;
    private final Button confirmButton;
    private IConfirmListener listener;

    public ConfirmDialog(Context context, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtils.getResourceID(context, "R.layout.ug_dialog_confirm"));
        titleView = findViewById(ResourceUtils.getResourceID(context, "R.id.ug_dialog_title"));
        TextView messageView = findViewById(ResourceUtils.getResourceID(context, "R.id.ug_dialog_message"));
        messageView.setText(message);
        cancelButton = findViewById(ResourceUtils.getResourceID(context, "R.id.ug_dialog_cancel"));
        confirmButton = findViewById(ResourceUtils.getResourceID(context, "R.id.ug_dialog_confirm"));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    /**
     * A blank title is not shown; an empty button text keeps the default label.
     */
    public void setTitle(String title, String cancelText, String confirmText) {
        titleView.setText(title);
        titleView.setVisibility(title == null || title.trim().isEmpty() ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }
    }

    public void setListener(IConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Both buttons; only a button closes it.
     */
    @Override
    public void show() {
        show(true, false);
    }

    /**
     * @param showCancel       show the cancel button besides the confirm button
     * @param noListenerNotice a plain notice with no listener: Back or a touch outside closes it
     *                         too; otherwise only a button does
     */
    public void show(boolean showCancel, boolean noListenerNotice) {
        cancelButton.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        setCancelable(noListenerNotice);
        setCanceledOnTouchOutside(noListenerNotice);
        super.show();
    }

    public interface IConfirmListener {
        void onConfirm();

        void onCancel();
    }
}
