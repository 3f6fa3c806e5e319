package com.zentenix.sdk.ui.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.zentenix.sdk.common.utils.ResourceUtils;

/**
 * A community image with a save button and, in the share variant, a Facebook button
 * (R.layout.ug_dialog_save_image). Twitter sharing is not offered, so there is no button for it.
 * A button closes the dialog and then tells the listener.
 */
public class SaveWebImageDialog extends Dialog {
    private ISaveWebImageListener listener;

    public SaveWebImageDialog(Activity activity, Bitmap image, boolean shareVariant) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtils.getResourceID(activity, "R.layout.ug_dialog_save_image"));
        ImageView imageView = findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_dialog_image"));
        imageView.setImageBitmap(image);
        findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_dialog_save")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onSaveImage();
                }
            }
        });
        View fbButton = findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_dialog_share_fb"));
        fbButton.setVisibility(shareVariant ? View.VISIBLE : View.GONE);
        fbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onShareFB();
                }
            }
        });
    }

    public void setListener(ISaveWebImageListener listener) {
        this.listener = listener;
    }

    public interface ISaveWebImageListener {
        void onSaveImage();

        void onShareTwitter();

        void onShareFB();
    }
}
