/*
 * Hosts a community web page inside the SDK screen and lets the page drive the host through JSON
 * messages sent with alert(). The first page comes from the activity intent's "url" extra and is
 * shown in the shared WebView. Each link the page follows that is not yet in urlList opens in a
 * new WebView stacked on top in contentContainer, and urlList records those links in the same
 * order. Links on the base host get the "params" extra appended. Alert messages from that host
 * carry an action that closes the screen, pops the stack, shares, shows a toast or captures the
 * page, and results reach the host through ICommunityFlowCallback.
 */
package com.zentenix.sdk.ui.activities.fragments;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.common.utils.UGScreenShot;
import com.zentenix.sdk.ui.base.BaseFragment;
import com.zentenix.sdk.ui.base.UGWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内嵌web页面 从web传入参数
 */
public class CommunityFragment extends BaseFragment {
    /**
     * Stack of WebViews: index 0 is the first page and each later child is a link opened by
     * shouldOverrideUrlLoading; webViewCanGoBack pops from the top.
     */
    private FrameLayout contentContainer;
    /**
     * Base page URL from the intent; its host decides which links get params appended and which
     * pages may send actions.
     */
    private String url;
    /**
     * Raw "params" intent extra, appended as-is to same-host links.
     */
    private String params;
    private ICommunityFlowCallback communityFlowCallback;
    /**
     * 点击一次后的分享图片 本地路径
     */
    public File webViewImageFile;
    /**
     * 最新的 分享图片
     */
    private Bitmap webViewImage;

    /**
     * URLs opened as extra WebViews, in the same order as children 1..n of contentContainer, so
     * pushes and pops must touch both together.
     */
    private List<String> urlList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_layout_community_webview"),
                container, false);
        contentContainer = ResourceUtils.getViewByParent(v, "R.id.web_view_main");

        // Both extras are read from the hosting activity's intent, so that activity must supply
        // them before this view is created.
        url = getActivity().getIntent().getStringExtra("url");
        params = getActivity().getIntent().getStringExtra("params");
        // The first page uses the view from UGWebView rather than a new one; addWeb detaches it
        // from any previous parent before adding it here.
        addWeb(url, UGWebView.getInstance().getWebView(activity));
        return v;
    }

    /**
     * With a non-null view, that view is configured and reused; with null, a fresh WebView is
     * built, so each followed link gets its own view on the stack. Both clients are installed on
     * every view, so stacked pages follow the same link and alert rules. Any exception here closes
     * the whole screen through onViewClose.
     */
    private void addWeb(String url, WebView view) {
        try {
            if (view != null) {
                contentContainer.removeView(view);
            } else {
                view = new WebView(getContext());
            }
            WebSettings webSettings = view.getSettings();
            webSettings.setJavaScriptEnabled(true);//启用js
            webSettings.setDomStorageEnabled(true);
            webSettings.setDefaultTextEncodingName("utf-8");
            // Every load goes to the network and skips the HTTP cache.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
            // 设置可以支持缩放
            webSettings.setSupportZoom(true);
            // 设置出现放大缩小
            webSettings.setBuiltInZoomControls(true);
            // Wide viewport plus overview mode starts the page zoomed out to fit its content width
            // on screen.
            webSettings.setUseWideViewPort(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setLoadWithOverviewMode(true);

            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setLoadsImagesAutomatically(true);// 支持自动加载图片

            // Process-wide static switch, not a per-view setting: WebViews draw the whole document
            // instead of only the visible area, which matters for the page captures below.
            WebView.enableSlowWholeDocumentDraw();
            //关闭滚动条
            view.setVerticalScrollBarEnabled(false);
            view.setHorizontalScrollBarEnabled(false);

            view.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    String requestUrl = request.getUrl().toString();
                    // A URL already in urlList is not opened again; it falls through to the
                    // default handling and loads in the current view.
                    if (!urlList.contains(requestUrl)) {
                        // 同域名的页面拼接参数
                        String baseHost = Uri.parse(CommunityFragment.this.url).getHost();
                        String requestHost = request.getUrl().getHost();
                        if (baseHost != null && baseHost.equalsIgnoreCase(requestHost)) {
                            if (requestUrl.contains("?")) {
                                requestUrl = requestUrl + "&params=" + params;
                            } else {
                                requestUrl = requestUrl + "?params=" + params;
                            }
                        }
                        // The new view is pushed before the URL is recorded, and returning true
                        // stops the current view from loading the link itself.
                        addWeb(requestUrl, null);
                        urlList.add(requestUrl);
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, request);
                }
            });

            view.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                    // Only pages on the community page's host may call its actions; others get a plain alert.
                    String baseHost = Uri.parse(CommunityFragment.this.url).getHost();
                    // A null host on either side also falls to the default dialog, since
                    // equalsIgnoreCase(null) is false.
                    if (baseHost == null || !baseHost.equalsIgnoreCase(Uri.parse(url).getHost())) {
                        return super.onJsAlert(view, url, message, result);
                    }
                    try {
                        // The message must be a JSON object with an "action" field; an unknown or
                        // missing action does nothing but the alert is still answered.
                        JSONObject jsonObject = new JSONObject(message);
                        String action = jsonObject.optString("action", "");
                        if (action.equals("alert")) {//js alert
                            String alertMsg = jsonObject.optString("alertMsg", "");

                        } else if (action.equals("close")) {//关闭并返回游戏
                            onViewClose();
                        } else if (action.equals("share")) {//第三方分享
                            // The whole raw JSON message is passed on, not single fields.
                            onSharePage(message);
                        } else if (action.equals("toast")) {//提示
                            String toastMsg = jsonObject.optString("toastMsg", "");
                            Toast.makeText(activity, toastMsg, Toast.LENGTH_LONG).show();
                        } else if (action.equals("event")) {
                            String eventName = jsonObject.optString("eventName", "");
                        } else if (action.equals("goBack")) {
                            // Pops the top stacked page, or closes the screen when only the first
                            // page is left.
                            webViewCanGoBack();
                        } else if (action.equals("sharImage")) {
                            shotWebViewPage(view);
                        } else if (action.equals("saveImage")) {
                            saveWebViewPage(view);
                        }

                        // confirm() lets the page's alert() call return, and returning true
                        // suppresses the native dialog; the catch branch does the same, so a
                        // non-JSON message never shows a dialog either.
                        result.confirm();
                        return true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        result.confirm();

                        return true;
                    }

                }

                @Override
                public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                    // JavaScript confirm() is accepted at once with no dialog shown.
                    result.confirm();
                    return true;
                }

                @Override
                public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                    // JavaScript prompt() is answered at once with no dialog and no typed value.
                    result.confirm();
                    return true;
                }
            });

            // Loading starts before the view is attached; the view is then detached from any old
            // parent, whose type is assumed to be FrameLayout, and added on top of the stack.
            view.loadUrl(url);
            if (view.getParent() != null) {
                FrameLayout parent = (FrameLayout) view.getParent();
                parent.removeView(view);
            }
            contentContainer.addView(view);
            // Each stacked view fills the container, so only the top one is visible.
            view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } catch (Exception e) {
            e.printStackTrace();
            onViewClose();
        }
    }


    /**
     * Returns true after removing the top view and its urlList entry; with one child or none it
     * asks the host to close and returns false.
     */
    public boolean webViewCanGoBack() {
        int childCount = contentContainer.getChildCount();
        if (childCount > 1) {
            contentContainer.removeViewAt(childCount - 1);
            urlList.remove(urlList.size() - 1);
            return true;
        } else {
            onViewClose();
        }
        return false;
    }

    /**
     * Without a callback, close requests are ignored.
     */
    public void onViewClose() {
        if (communityFlowCallback != null) {
            communityFlowCallback.onCommunityClose();
        }
    }

    public void onSharePage(String jsonString) {
        if (communityFlowCallback != null) {
            communityFlowCallback.onSharePage(jsonString);
        }
    }

    public void setCommunityFlowCallback(ICommunityFlowCallback communityFlowCallback) {
        this.communityFlowCallback = communityFlowCallback;
    }


    public interface ICommunityFlowCallback {
        void onCommunityClose();

        void onSharePage(String jsonString);

        void onShareImage(Bitmap image, String imagePath, String title, String description);

        void onSaveImage(Bitmap image);
    }

    /**
     * Captures and caches the page only when no cached file is pending. After the callback gets
     * the bitmap and file path, the file reference is cleared so the next share takes a new
     * capture; with no callback the cached pair is kept for the next call.
     */
    private void shotWebViewPage(WebView view) {
        if (null == webViewImageFile) {
            webViewImage = UGScreenShot.shotWebView(view);
            webViewImageFile = UGScreenShot.savePictureInCache(view.getContext(), webViewImage);
        }
        if (communityFlowCallback != null) {
            communityFlowCallback.onShareImage(webViewImage, webViewImageFile.getAbsolutePath(), "test", "test");
            webViewImageFile = null;
        }
    }

    private void saveWebViewPage(WebView view) {
        // Always takes a new capture, which also replaces the bitmap that a later share may reuse.
        Bitmap bitmap = webViewImage = UGScreenShot.shotWebView(view);
        if (communityFlowCallback != null) {
            communityFlowCallback.onSaveImage(bitmap);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
