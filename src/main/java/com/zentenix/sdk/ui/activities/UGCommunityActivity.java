/*
 * Hosts the web community screen and the Android actions it asks for. showCommunity builds a URL
 * from the configured community address plus Base64-encoded login, role, language and SDK version
 * data, and starts this activity with it. onCreate then pushes CommunityFragment, whose callbacks
 * land here. Those callbacks close the screen, open ShareActivity for a page share, show an image
 * dialog whose Facebook button shares through UGShareManager, or save an image after a storage
 * permission check. The fragment reference set in onCreate is also read by the back-key handling.
 */
package com.zentenix.sdk.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zentenix.sdk.app.GlobalConfig;
import com.zentenix.sdk.common.utils.Base64;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.common.utils.UGScreenShot;
import com.zentenix.sdk.data.UGRoleData;
import com.zentenix.sdk.data.UGShare;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.service.share.IShareResultListener;
import com.zentenix.sdk.service.share.UGShareManager;
import com.zentenix.sdk.ui.activities.fragments.CommunityFragment;
import com.zentenix.sdk.ui.base.BaseFragmentActivity;
import com.zentenix.sdk.ui.widgets.ConfirmDialog;
import com.zentenix.sdk.ui.widgets.SaveWebImageDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UGCommunityActivity extends BaseFragmentActivity implements
        CommunityFragment.ICommunityFlowCallback, IShareResultListener {

    /**
     * Found or created in onCreate, so after recreation it refers to the restored instance;
     * onKeyDown reads it on every back key.
     */
    private CommunityFragment communityFragment;
    private File webImageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        communityFragment = findOrCreateFragment(CommunityFragment.class);
        // Pushed only on a fresh start; after recreation the fragment manager restores the stack
        // itself, so the fragment is not added on top of it again.
        if (savedInstanceState == null) {
            push(communityFragment);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Runs on each attach, including reattaching a restored fragment, so the callback is set
        // on whichever instance is shown.
        if (fragment instanceof CommunityFragment) {
            ((CommunityFragment) fragment).setCommunityFlowCallback(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed while communityFragment.webViewCanGoBack() returns true,
        // keeping the activity open; otherwise it falls to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (communityFragment.webViewCanGoBack()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Does nothing when no community URL is configured. The language falls back to "en" when the
     * SDK's current language is null or empty. Any exception while building the URL or starting
     * the activity is printed and dropped, so the caller gets no signal.
     */
    public static void showCommunity(Activity context, UGRoleData roleData, String detailID) {
        try {
            String lang = "en";
            if(!TextUtils.isEmpty(SDKManager.getInstance().getCurrentLanguage())) {
                lang = SDKManager.getInstance().getCurrentLanguage();
            }
            if(GlobalConfig.getInstance().getConfigCommunityUrl().length() > 0) {
                UGUser user = SDKManager.getInstance().getLoginedUser();
                // A query string of key=value pairs that is encoded whole as Base64 and then
                // passed both inside the URL and as the "params" extra.
                String params = String.format("appid=%s&deviceOS=android&ip=%s&uid=%s&roleid=%s&roleName=%s&serverid=%s&serverName=%s&vipLevel=%s&language=%s&version=%s"
                        , GlobalConfig.getInstance().getAppID(), "ip", user.getUid(), roleData.getRoleID(), roleData.getRoleName(), roleData.getServerID() , roleData.getServerName(), roleData.getVip(), lang, "" + GlobalConfig.getInstance().getLocalSDKVersionName());
                String base64Params = Base64.encode(params);
                String url = GlobalConfig.getInstance().getConfigCommunityUrl();
                // A non-empty detailID opens a single item: with base B and detailID 7 the URL
                // becomes B/detail.html?id=7 before params is appended.
                if (detailID != null && detailID.length() > 0) {
                    url = GlobalConfig.getInstance().getConfigCommunityUrl() + String.format("/detail.html?id=%s",detailID);
                }
                // Chooses '&' or '?' so params joins any existing query. For example,
                // base/detail.html?id=7 becomes base/detail.html?id=7&params=<base64>.
                if(url.contains("?")){
                    url += String.format("&params=%s",base64Params);
                }else {
                    url += String.format("?params=%s",base64Params);
                }
                Intent intent = new Intent(context, UGCommunityActivity.class);
                intent.putExtra("params", base64Params);
                intent.putExtra("url", url);
                context.startActivity(intent);
                context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the Play Store subscription page for productID in this app's package through any
     * handler for ACTION_VIEW; if no handler exists, the exception is printed and nothing opens.
     */
    public static void showGooglePlayStore(Activity context, String productID) {
        try {
            String packageName = context.getPackageName();
            String url = String.format("https://play.google.com/store/account/subscriptions?sku=%s&package=%s", productID, packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCommunityClose() {
        finish();
    }

    @Override
    public void onSharePage(String shareContent) {
        try {
            // shareContent must be a JSON object. Missing shareMsg, imageUrl or linkUrl keys
            // become empty strings through optString, and text that is not JSON is printed with no
            // share screen opened.
            JSONObject object = new JSONObject(shareContent);
            String shareMsg = object.optString("shareMsg");
            String imageUrl = object.optString("imageUrl");
            String linkUrl = object.optString("linkUrl");

            UGShare ugShare = new UGShare();
            ugShare.setShareUrl(linkUrl);
            ugShare.setShareContent(shareMsg);
            ugShare.setImagePath(imageUrl);
            // Share type 2 is used for this page share and type 1 for the image share in
            // onShareImage.
            ugShare.setShareType(2);
            Intent intent = new Intent(this, ShareActivity.class);
            intent.putExtra("UGShare", ugShare);
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onShareImage(Bitmap showBitmap,String imagePath,String title,String shareMsg) {
        UGShare ugShare = new UGShare();

        ugShare.setShareContent(shareMsg);
        ugShare.setImagePath(imagePath);
        ugShare.setShareType(1);
            // The share manager is initialized with this activity before the dialog appears, so a
            // Facebook tap can share at once.
            UGShareManager.getInstance().init(this);
            SaveWebImageDialog saveWebImageDialog = new SaveWebImageDialog(this, showBitmap, true);
            saveWebImageDialog.setListener(new SaveWebImageDialog.ISaveWebImageListener() {
                @Override
                public void onSaveImage() {
                }

                @Override
                public void onShareTwitter() {

                }

                @Override
                public void onShareFB() {
                    // This activity is the listener; its onShareSuccess and onShareFailed
                    // receive the outcome and ignore it.
                    UGShareManager.getInstance().share(UGCommunityActivity.this, UGShareManager.PLATFORM_FACEBOOK, ugShare, UGCommunityActivity.this);
                }
            });
            saveWebImageDialog.show();
    }

    @Override
    public void onShareSuccess(int platform) {

    }

    @Override
    public void onShareFailed(int shareStatus, int platform, String message) {

    }


    @Override
    public void onSaveImage(Bitmap showBitmap) {
        // Storage permissions are checked only below Android Q; from Q on, the save dialog is
        // shown directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (writePermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED) {
                showSaveImageView(this, showBitmap);
            } else {
                final Activity activity =  this;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A missing permission first shows an explanation dialog; cancelling it
                        // closes the dialog without saving.
                        final String permissionMessage = ResourceUtils.getString(activity, "R.string.ug_save_short_permission_save");
                        final ConfirmDialog confirmDialog = new ConfirmDialog(activity, permissionMessage);
                        confirmDialog.setListener(new ConfirmDialog.IConfirmListener() {
                            @Override
                            public void onConfirm() {
                                confirmDialog.dismiss();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    if (!Environment.isExternalStorageManager()){
                                        // request for the permission
                                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                                        activity.startActivity(intent);
                                    }
                                } else {
                                    // Asks for both storage permissions with request code 10000;
                                    // the save dialog below opens right after the request, without
                                    // waiting for its answer.
                                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 10000);
                                }
                                showSaveImageView(activity, showBitmap);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                        confirmDialog.show(false, false);
                    }
                });
            }
        } else {
            showSaveImageView(this, showBitmap);
        }
    }


    /**
     * Shows the image in a save dialog. Its save button writes the image to the album as a JPEG at
     * quality 100, under the album name given here.
     */
    private void showSaveImageView(Activity activity, final Bitmap image) {
        SaveWebImageDialog saveWebImageDialog = new SaveWebImageDialog(activity, image, false);
        saveWebImageDialog.setListener(new SaveWebImageDialog.ISaveWebImageListener() {
            @Override
            public void onSaveImage() {
                UGScreenShot.save2Album(activity,image, "Omniheroes", Bitmap.CompressFormat.JPEG, 100, false);
            }

            @Override
            public void onShareTwitter() {

            }

            @Override
            public void onShareFB() {

            }
        });
        saveWebImageDialog.show();
    }
}
