// Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog (facebook-share). The real
// dialog completes only with the Facebook app, which these machines lack. This one hands the content
// to the Facebook app (package com.facebook.katana) through its ACTION_SEND share intent, started for
// a result with REQUEST_CODE; the registered callback gets that result through CallbackManager.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {

    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private static final int REQUEST_CODE = 0xface;

    private static Context appContext;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback);
    }

    /** True when the Facebook app is installed (any content type). */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        if (appContext == null) {
            return false;
        }
        try {
            appContext.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void show(ShareContent content) {
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(FACEBOOK_PACKAGE);
        if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(link.getContentUrl()));
            if (link.getQuote() != null) {
                intent.putExtra(Intent.EXTRA_SUBJECT, link.getQuote());
            }
        } else if (content instanceof SharePhotoContent && !((SharePhotoContent) content).getPhotos().isEmpty()) {
            SharePhoto photo = ((SharePhotoContent) content).getPhotos().get(0);
            if (photo.getBitmap() == null) {
                throw new FacebookException("the photo has no bitmap");
            }
            // The app reads the image through a content Uri, so the bitmap goes to the media store.
            String url = MediaStore.Images.Media.insertImage(activity.getContentResolver(),
                    photo.getBitmap(), "share", photo.getCaption());
            if (url == null) {
                throw new FacebookException("the photo could not be stored for sharing");
            }
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (photo.getCaption() != null) {
                intent.putExtra(Intent.EXTRA_TEXT, photo.getCaption());
            }
        } else {
            throw new FacebookException("unsupported share content");
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
