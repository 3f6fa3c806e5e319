/*
 * Bridges the SDK's share requests to the Facebook ShareDialog and reports outcomes to
 * UGShareManager under PLATFORM_FACEBOOK. init creates a CallbackManager and a ShareDialog once
 * and registers a callback that turns dialog results into onShareSuccess or onShareFailed. share
 * makes sure init has succeeded and hooks the activity listener so the activity's onActivityResult
 * reaches the CallbackManager. It then checks that the dialog can show the needed content class
 * and builds photo or link content from the UGShare. Results of a shown dialog arrive later
 * through the callback, not from share itself.
 */
package com.zentenix.sdk.service.share.facebook;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGShare;
import com.zentenix.sdk.service.share.IShareComponent;
import com.zentenix.sdk.service.share.UGShareManager;
import com.zentenix.sdk.ui.base.BaseFragmentActivity;
import com.zentenix.sdk.ui.base.DefaultActivityListener;
import com.zentenix.sdk.ui.base.IActivityListener;

import java.io.File;

public class FacebookShare implements IShareComponent {

	/**
	 * Created together with shareDialog in init; the dialog's callback is registered against it,
	 * and activityListener feeds it activity results.
	 */
	private CallbackManager callbackManager;
	private ShareDialog shareDialog;
	/**
	 * Set only after the dialog and callback are built, and reset on any exception there; volatile
	 * makes a write visible to other threads that read it.
	 */
	private volatile boolean inited = false;

	@Override
	public void init(BaseFragmentActivity activity) {
		try {
			// A repeat call keeps the existing dialog and callback instead of building new ones.
			if (inited) {
				Log.w("UGSDK",
						"FacebookShare init already. just ignore.");
				return;
			}

			callbackManager = CallbackManager.Factory.create();
			shareDialog = new ShareDialog(activity);
			shareDialog.registerCallback(callbackManager,
					new FacebookCallback<Sharer.Result>() {
						@Override
						public void onSuccess(Sharer.Result result) {
							UGShareManager.getInstance().onShareSuccess(UGShareManager.PLATFORM_FACEBOOK);
						}

						@Override
						public void onCancel() {
							// A cancel has no separate report; it goes through onShareFailed just
							// like an error.
							UGShareManager.getInstance().onShareFailed(UGShareManager.PLATFORM_FACEBOOK,
									"share cancel");
						}

						@Override
						public void onError(FacebookException e) {
							e.printStackTrace();
							UGShareManager.getInstance().onShareFailed(UGShareManager.PLATFORM_FACEBOOK,
									e.toString());
						}
					});

			inited = true;

		} catch (Exception e) {
			// When init is called from share and fails here, the caller gets two failure reports:
			// this one and share's init-failed one.
			inited = false;
			UGShareManager.getInstance().onShareFailed(UGShareManager.PLATFORM_FACEBOOK,
					"Facebook share failed with exception");
		}
	}

	@Override
	public void share(BaseFragmentActivity activity, UGShare share) {
		// init is retried on every share until it succeeds, so an earlier failure is not
		// permanent.
		if (!inited) {
			init(activity);
		}

		if (!inited) {
			UGShareManager.getInstance().onShareFailed(UGShareManager.PLATFORM_FACEBOOK,
					"Facebook share init failed");
			return;
		}

		// Must run before the dialog is shown so the activity result it produces reaches
		// callbackManager, which is non-null here because inited is true.
		activity.getListeners().addListener(activityListener);

		// Any type other than 1 is checked against ShareLinkContent; for example type 3 passes
		// here when links can be shown and then reaches the default branch, while a false canShow
		// gives the install tip for any type.
		if (ShareDialog.canShow(share.getShareType() == 1 ? SharePhotoContent.class : ShareLinkContent.class)) {
			// share type 1 is an image, 2 is a link
			switch (share.getShareType()) {
			case 1:
				shareImage(share);
				break;
			case 2:
				shareLink(share);
				break;
			default:
				UGShareManager.getInstance().onShareFailed(UGShareManager.PLATFORM_FACEBOOK,
						"Facebook share not support type");
			}
		} else {
			ResourceUtils.showTip(activity, "R.string.ug_fb_install_tip");
			UGShareManager.getInstance().onShareFailed(UGShareManager.PLATFORM_FACEBOOK,
					"Facebook app not install");
		}
	}

	private void shareImage(UGShare share) {
		try {
			// new File(null) throws NullPointerException, so a null image path ends in the catch
			// with the generic message rather than the not-exists one.
			File imageFile = new File(share.getImagePath());
			if (!imageFile.exists()) {
				UGShareManager.getInstance().onShareFailed(UGShareManager.PLATFORM_FACEBOOK,
						"Facebook share failed, image not exists.");
				return;
			}

			Bitmap bitmap = BitmapFactory.decodeFile(share.getImagePath());
			SharePhoto sharePhoto;
			// The caption is set only when the share content is non-null; null content gives a
			// photo with no caption.
			if (share.getShareContent() == null) {
				sharePhoto = new SharePhoto.Builder().setBitmap(bitmap).build();
			} else {
				sharePhoto = new SharePhoto.Builder().setBitmap(bitmap)
						.setCaption(share.getShareContent()).build();
			}

			SharePhotoContent content = new SharePhotoContent.Builder()
					.addPhoto(sharePhoto).build();
			// show returns at once; success, cancel or error arrive later through the callback
			// registered in init.
			shareDialog.show(content);

		} catch (Exception e) {
			e.printStackTrace();
			UGShareManager.getInstance().onShareFailed(UGShareManager.PLATFORM_FACEBOOK,
					"Facebook share failed with exception");
		}
	}

	private void shareLink(UGShare share) {
		try {
			ShareLinkContent content;
			// As with the photo caption, the share content becomes the quote only when it is
			// non-null.
			if (share.getShareContent() == null) {
				content = new ShareLinkContent.Builder().setContentUrl(
						Uri.parse(share.getShareUrl())).build();
			} else {
				content = new ShareLinkContent.Builder()
						.setContentUrl(Uri.parse(share.getShareUrl()))
						.setQuote(share.getShareContent()).build();
			}

			shareDialog.show(content);

		} catch (Exception e) {
			e.printStackTrace();
			UGShareManager.getInstance().onShareFailed(UGShareManager.PLATFORM_FACEBOOK,
					"Facebook share failed with exception");
		}
	}

	/**
	 * Added to the activity by share; it passes every activity result to callbackManager, which
	 * routes the ShareDialog's result to the callback from init.
	 */
	private IActivityListener activityListener = new DefaultActivityListener() {
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	};

}
