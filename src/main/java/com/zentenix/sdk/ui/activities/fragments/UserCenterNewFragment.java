/*
 * Builds the user-center panel. It inflates the layout and fills the header with the logged-in
 * user's id, display name and avatar. Each menu row is wired either to the flow callback or to
 * UGHelperManager's FAQ and customer-service screens. Two pages sit in a HorizontalScrollView and
 * can be switched by the two tab buttons or by dragging and releasing. mBaseScrollX is shared by
 * the touch listener, the tab clicks and baseSmoothScrollTo, and holds the page origin that drags
 * are measured from. The customer-service unread marker is set from stored state when the view is
 * created, and again by a refresh handler registered with UGHelperManager.
 */
package com.zentenix.sdk.ui.activities.fragments;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentenix.sdk.app.GlobalConfig;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.service.help.UGHelperManager;
import com.zentenix.sdk.store.UserStore;
import com.zentenix.sdk.ui.base.BaseFragment;
import com.zentenix.sdk.ui.widgets.ProtocolDialogNew;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class UserCenterNewFragment extends BaseFragment {

    /**
     * Receives the close, bind, new guest, switch, password, network, delete and passport actions.
     * Each listener checks it for null, so those rows do nothing until setFlowCallback has been
     * called.
     */
    private IUserCenterFlowCallback userCenterFlowCallback;

    /**
     * May be called before or after onCreateView, because the listeners read the field when a
     * click happens, not when they are created.
     */
    public void setFlowCallback(IUserCenterFlowCallback flowCallback){
        this.userCenterFlowCallback = flowCallback;
    }

    private TextView tv_user_id, tv_display_name;
    private ImageView iv_login_avatar;

    /**
     * Unread-message marker on the customer-service row. setKf_tips or the refresh handler shows
     * it, and tapping that row hides it.
     */
    private View kf_tips;

    private View scrollLeftView;
    private View scrollRightView;

    private HorizontalScrollView scrollView;

    /**
     * Width of one page in pixels for snapping and for the right tab's target. It is read once in
     * onCreateView.
     */
    private int mScreenWidth;

    /**
     * Drag distance in pixels from the page origin that a release must exceed to snap to the
     * neighbouring page instead of back.
     */
    private int mSnapThreshold = 200;

    /**
     * Absolute scroll offset of the page treated as the origin: 0 for the first page, or
     * mScreenWidth after moving right. getBaseScrollX and baseSmoothScrollTo both work relative to
     * it.
     */
    private int mBaseScrollX = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and every view id in this class are looked up by resource name through
        // ResourceUtils rather than through generated R constants.
        View rootView = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_layout_user_center"),
                container, false);
        // Taken from the application's display metrics, so a page is the full screen width, not
        // the width of the scroll view.
        mScreenWidth = activity.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        RelativeLayout ug_layout_center_back = rootView.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_layout_center_back"));
        TextView ug_user_center_close = rootView.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_user_center_close"));

        //点空白区域关闭UserCenter
        ug_layout_center_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userCenterFlowCallback != null){
                    userCenterFlowCallback.onUserCenterClose();
                }
            }
        });
        tv_user_id = rootView.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_user_center_id"));
        tv_display_name = rootView.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_user_center_display_name"));
        iv_login_avatar = rootView.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_user_center_login_avatar"));
        kf_tips = rootView.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_user_center_kefu_tip"));

        // Registering here replaces any handler UGHelperManager already held. The handler does
        // nothing when the activity is gone or finishing, and otherwise posts the view change
        // through runOnUiThread.
        UGHelperManager.getInstance().setRefreshHandler(new UGHelperManager.RefreshHandler() {
            @Override
            public void needRefresh() {
                if(getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            kf_tips.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });

        // 设置UID,Account_display_name及 头像
        initUserCenterTitle();
        ImageView ug_user_center_copy = rootView.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_user_center_copy"));
        ug_user_center_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);  // 将文本内容放到系统剪贴板里。
                // Copies whatever the id view shows. That is the uid set by initUserCenterTitle,
                // or the layout's default text when no user is logged in.
                clipboard.setPrimaryClip(ClipData.newPlainText("Label", tv_user_id.getText()));
                ResourceUtils.showTip(activity, "R.string.ug_common_copy_success");
            }
        });
        scrollView = rootView.findViewById(ResourceUtils.getResourceID(activity, "R.id.horizontalScrollView"));
        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Logging only. Returning false below lets the scroll view still receive
                        // the down event and track the drag.
                        Log.d("TagX111", " v.getScrollX()-----" + v.getScrollX());
                        break;
                    case MotionEvent.ACTION_UP:
                        // Snap to a page once the drag passes mSnapThreshold, otherwise snap back
                        int baseScrollX = getBaseScrollX();
                        // Exactly -mSnapThreshold skips the snap and falls through to return false,
                        // leaving the scroll where the drag ended.
                        if (baseScrollX != -mSnapThreshold) {
                            // Worked example with mScreenWidth 1080 and base 0. A release at
                            // scrollX 350 gives 350 > 200, so the view scrolls to 1080 and the
                            // base becomes 1080. A release at 150 snaps back to 0. From base 1080,
                            // a release at 800 gives -280, which is below -200, so the view
                            // scrolls to 0 and the base becomes 0.
                            if (baseScrollX > mSnapThreshold) {
                                baseSmoothScrollTo(mScreenWidth);
                                // Must come after baseSmoothScrollTo, which adds the old base to
                                // its target. Updating first would aim a whole page too far.
                                mBaseScrollX += mScreenWidth;
                            } else if (baseScrollX > 0) {
                                baseSmoothScrollTo(0);
                            } else if (baseScrollX == 0) {
                                // With no movement from the origin, the release is left to the
                                // scroll view's own handling.
                                return false;
                            } else if (baseScrollX > -mSnapThreshold) {
                                baseSmoothScrollTo(0);
                            } else {
                                baseSmoothScrollTo(-mScreenWidth);
                                mBaseScrollX -= mScreenWidth;
                            }
                            // Consuming the up event keeps it from the scroll view's onTouchEvent,
                            // so no fling is started that would compete with the snap animation.
                            return true;
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        RelativeLayout ug_user_center_bind = rootView.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_user_center_bind"));
        ug_user_center_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userCenterFlowCallback != null){
                    userCenterFlowCallback.onUserCenterBind();
                }
            }
        });

        RelativeLayout ug_user_center_new_guest = rootView.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_user_center_new_guest"));
        ug_user_center_new_guest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userCenterFlowCallback != null){
                    userCenterFlowCallback.onNewGuest();
                }
            }
        });

        RelativeLayout ug_user_center_switch = rootView.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_user_center_switch"));
        ug_user_center_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userCenterFlowCallback != null){
                    userCenterFlowCallback.onSwitchUser();
                }
            }
        });

        RelativeLayout ug_user_center_password_change = rootView.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_user_center_password_change"));
        ug_user_center_password_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userCenterFlowCallback != null){
                    userCenterFlowCallback.onChangePassword();
                }
            }
        });

        RelativeLayout ug_user_center_legal = rootView.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_user_center_legal"));
        ug_user_center_legal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProtocol(activity);
            }
        });

        RelativeLayout ug_user_center_help = rootView.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_user_center_help"));
        ug_user_center_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The helper call depends on login state. A logged-in user gets the FAQ bound to
                // this activity; otherwise all FAQ sections are shown with argument 0.
                if (com.zentenix.sdk.service.SDKManager.getInstance().getLoginedUser() != null){
                    UGHelperManager.getInstance().showFAQ(activity);
                }else {
                    UGHelperManager.getInstance().showAllFAQSections(0);
                }

            }
        });
        RelativeLayout ug_user_center_other = rootView.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_user_center_other"));
        ug_user_center_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The marker is cleared on every tap, before either branch runs and whether or not
                // a user is logged in.
                kf_tips.setVisibility(View.GONE);
                if (com.zentenix.sdk.service.SDKManager.getInstance().getLoginedUser() != null){
                    UGHelperManager.getInstance().showCustomerService(activity);
                }else {
                    UGHelperManager.getInstance().showConversation(0.0f);
                }
            }
        });
        RelativeLayout ug_user_center_network = rootView.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_user_center_network"));
        ug_user_center_network.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userCenterFlowCallback != null){
                    userCenterFlowCallback.onGetNetworkStatus();
                }
            }
        });

        RelativeLayout ug_user_center_delete = rootView.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_user_center_delete"));
        ug_user_center_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userCenterFlowCallback != null){
                    userCenterFlowCallback.onDeleteAccount();
                }
            }
        });

        RelativeLayout ug_user_center_email = rootView.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_user_center_email"));
        ug_user_center_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userCenterFlowCallback != null){
                    userCenterFlowCallback.onResetPassportID();
                }
            }
        });
        scrollLeftView = rootView.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_scroll_first_btn"));
        scrollRightView = rootView.findViewById(ResourceUtils.getResourceID(activity, "R.id.ug_scroll_second_btn"));
        scrollLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolls to absolute 0, the first page, from which later drags are measured.
                if (scrollView.getScrollX() > 0){
                    scrollView.smoothScrollTo(0, 0);
                }
                mBaseScrollX = 0;
                setSelect(true);
            }
        });

        scrollRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolls only from the very start; from any other offset it just changes the
                // highlight. Later drags are measured from the second page.
                if (scrollView.getScrollX() == 0){
                    scrollView.smoothScrollTo(mScreenWidth, 0);
                }
                mBaseScrollX = mScreenWidth;
                setSelect(false);
            }
        });
        return rootView;
    }

    /**
     * true highlights the left tab and resets the right one; false does the reverse. The drawables
     * are looked up by name on every call.
     */
    private void setSelect(boolean isFirst) {
        if (!isFirst) {
            scrollLeftView.setBackground(activity.getResources().getDrawable(ResourceUtils.getResourceID(activity, "R.drawable.ug_corner_center_scroll_normal")));
            scrollRightView.setBackground(activity.getResources().getDrawable(ResourceUtils.getResourceID(activity, "R.drawable.ug_corner_center_scroll_select")));
        } else {
            scrollRightView.setBackground(activity.getResources().getDrawable(ResourceUtils.getResourceID(activity, "R.drawable.ug_corner_center_scroll_normal")));
            scrollLeftView.setBackground(activity.getResources().getDrawable(ResourceUtils.getResourceID(activity, "R.drawable.ug_corner_center_scroll_select")));
        }
    }

    /**
     * Offset of the current scroll from the page origin. Positive means dragged toward later
     * content, negative toward earlier. For example, base 1080 and scrollX 900 give -180.
     */
    private int getBaseScrollX() {
        return scrollView.getScrollX() - mBaseScrollX;
    }

    /**
     * x is relative to the current base, so the absolute target is mBaseScrollX + x. A positive x
     * highlights the right tab; zero or negative highlights the left one. The caller updates
     * mBaseScrollX afterwards.
     */
    private void baseSmoothScrollTo(int x) {
        scrollView.smoothScrollTo(mBaseScrollX + x, 0);
        if (x > 0){
            setSelect(false);
        }else {
            setSelect(true);
        }

    }
    /**
     * Reads the privacy and user-protocol URLs from GlobalConfig and shows them in a protocol
     * dialog. The agreement callback has no effect here.
     */
    private void showProtocol(Activity activity) {
        String privacyPolictUrl = GlobalConfig.getInstance().getPrivacyProtocolUrl();
        String userProtocolUrl = GlobalConfig.getInstance().getUserProtocolUrl();
        ProtocolDialogNew.showDialog(this.activity, privacyPolictUrl,userProtocolUrl, new ProtocolDialogNew.IProtocolListener() {

            @Override
            public void onAgreed() {
            }
        });
    }
    /**
     * Reads the stored unread record as a JSON string and applies its "hasUnReadMsg" flag only
     * when its "uid" matches the logged-in user. With no user, an empty record or a uid mismatch,
     * the marker is left as it was. Malformed JSON or a missing key throws JSONException, which is
     * printed and also leaves visibility unchanged.
     */
    private void setKf_tips(){
        UGUser user = com.zentenix.sdk.service.SDKManager.getInstance().getLoginedUser();
        if (user != null) {
            String lastValue = UserStore.getInstance().hasUnreadMsg();

            if(!TextUtils.isEmpty(lastValue)) {
                JSONObject object;
                try {
                    object = new JSONObject(lastValue);
                    String uid = object.getString("uid");
                    // A record stored for another account is ignored, so one user's unread flag is
                    // never shown for a different user.
                    if(!user.getUid().equals(uid))
                    {
                        return;
                    }
                    boolean hasUnread = object.getBoolean("hasUnReadMsg");
                    kf_tips.setVisibility(hasUnread ? View.VISIBLE : View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fills the header only when a user is logged in; otherwise every header view keeps its layout
     * default. It also refreshes the unread marker from stored state first.
     */
    private void initUserCenterTitle() {
        com.zentenix.sdk.data.UGUser user = com.zentenix.sdk.service.SDKManager.getInstance().getLoginedUser();
        if (user != null) {
            setKf_tips();
            tv_user_id.setText(user.getUid());
            String accountDisplayName = user.getLoginName();
            // An empty or null login name falls back to the localized visitor-account string.
            if (TextUtils.isEmpty(accountDisplayName)){
                accountDisplayName = ResourceUtils.getString(activity, "R.string.ug_visitor_account");
            }
            // Names longer than 26 characters are cut to the first 26 plus "..". A 30-character
            // name therefore shows as 28 characters.
            if (accountDisplayName.length() > 26){
                tv_display_name.setText(accountDisplayName.substring(0, 26) + "..");
            }else {
                tv_display_name.setText(accountDisplayName);
            }
            // Account types 1, 2, 3, 4 and 6 each select an avatar drawable. Any other type leaves
            // the layout's default image.
            if(user.getAccountType() == 1){
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_guest"));
            }else if(user.getAccountType() == 3){
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_google"));
            }else if(user.getAccountType() == 4){
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_fb"));
            }else if(user.getAccountType() == 6){
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_tt"));
            }else if(user.getAccountType() == 2){
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_email_user"));
            }

            // A non-empty passport id overrides both choices above: the avatar becomes the email
            // icon and the display name is replaced by the id. The id is cut at 16 characters, so
            // a 20-character id shows its first 16 plus "..".
            String email = user.getPassportID();
            if(email.length() > 0){
                iv_login_avatar.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_email_user"));
                if(email.length() > 16){
                    tv_display_name.setText(email.substring(0,16) + "..");
                }else {
                    tv_display_name.setText(email);
                }

            }
        }
    }

    /**
     * Implemented by the host and supplied through setFlowCallback. Each method is called from the
     * click listener of its matching row, so it runs on the main thread.
     */
    public interface IUserCenterFlowCallback{
        void onUserCenterClose();

        void onUserCenterBind();

        void onNewGuest();

        void onSwitchUser();

        void onChangePassword();

        void onGetNetworkStatus();

        void onDeleteAccount();

        void onResetPassportID();
    }

    /**
     * Asks ActivityManager for the single most recent task and checks whether its top activity's
     * short class name contains className. It is a substring match, so "Main" also matches
     * "MainActivity". A null context or empty name returns false without querying.
     */
    public boolean isForeground(Context context, String className) {  
        if (context == null || TextUtils.isEmpty(className))  
            return false;  
            
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);  
        for (ActivityManager.RunningTaskInfo taskInfo : list) {  
            if (taskInfo.topActivity.getShortClassName().contains(className)) { // 说明它已经启动了
                return true;  
            }  
              
        }  
        return false;  
    }  

}
