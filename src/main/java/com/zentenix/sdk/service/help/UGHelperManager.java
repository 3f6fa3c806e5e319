/*
 * Wraps the AIHelp screens and tracks whether the logged-in user has unread customer-service
 * messages. The arrival callbacks store the unread flag in UserStore under the uid they are given,
 * then notify the IHelpResultListener and the RefreshHandler. Opening customer service or a
 * conversation clears the flag and reports the messages resolved. The activity passed to
 * showCustomerService or showFAQ is kept weakly and reused as the context for the screens opened
 * without an activity. Each listener is a single slot, so setting one replaces the last.
 */
package com.zentenix.sdk.service.help;

import android.app.Activity;
import android.content.Context;

import com.zentenix.sdk.app.ApplicationHolder;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.data.UGRoleData;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.store.UserStore;

import net.aihelp.init.AIHelpSupport;

import java.lang.ref.WeakReference;

/**
 * Customer service and FAQ through AIHelp, and the unread-message state of the logged-in user.
 */
public class UGHelperManager {

    private static UGHelperManager instance;

    private IHelpResultListener helpResultListener;
    private RefreshHandler refreshHandler;
    /**
     * Starts as an empty reference rather than null, so context() can call get() before any screen
     * was shown. It is weak so a closed activity is not kept alive.
     */
    private WeakReference<Activity> lastActivity = new WeakReference<>(null);

    public interface RefreshHandler {
        /** May be called off the UI thread. */
        void needRefresh();
    }

    private UGHelperManager() {
    }

    public static synchronized UGHelperManager getInstance() {
        if (instance == null) {
            instance = new UGHelperManager();
        }
        return instance;
    }

    public void setHelpResultListener(IHelpResultListener listener) {
        this.helpResultListener = listener;
    }

    public void setRefreshHandler(RefreshHandler handler) {
        this.refreshHandler = handler;
    }

    /**
     * Gives AIHelp the logged-in user and the role; a null role gives the user with no role.
     */
    public void updateUserInfo(UGRoleData role) {
        UGUser user = SDKManager.getInstance().getLoginedUser();
        Log.d("UGSDK", "help updateUserInfo. role:" + (role == null ? "" : role.getRoleID()));
        // A missing user or role is sent as empty strings, never as null.
        AIHelpSupport.updateUserInfo(user == null ? "" : user.getUid(), user == null ? "" : user.getName(),
                role == null ? "" : role.getServerID(), role == null ? "" : role.getRoleID(),
                role == null ? "" : role.getRoleName());
    }

    public void showCustomerService(Activity activity) {
        lastActivity = new WeakReference<>(activity);
        AIHelpSupport.show(activity, AIHelpSupport.SCREEN_CUSTOMER_SERVICE, null);
        // The flag is cleared as soon as AIHelp is asked to show the screen, not when the user
        // reads the messages.
        onMsgRead();
    }

    public void showFAQ(Activity activity) {
        lastActivity = new WeakReference<>(activity);
        AIHelpSupport.show(activity, AIHelpSupport.SCREEN_FAQ, null);
    }

    public void showAllFAQSections(int section) {
        // With no live last activity this opens from the application context.
        AIHelpSupport.show(context(), AIHelpSupport.SCREEN_ALL_FAQ_SECTIONS, String.valueOf(section));
    }

    public void showConversation(float option) {
        AIHelpSupport.show(context(), AIHelpSupport.SCREEN_CONVERSATION, String.valueOf(option));
        onMsgRead();
    }

    public void onUnReadMessageArrived(String uid) {
        UserStore.getInstance().saveUnReadMsg(true, uid);
        if (helpResultListener != null) {
            helpResultListener.unReadMessageArrived();
        }
        // The listener is told before the refresh here, while the ShowCS variant refreshes first.
        refresh();
    }

    public void onUnReadMessageArrivedAndShowCS(String uid) {
        UserStore.getInstance().saveUnReadMsg(true, uid);
        refresh();
        // The listener tells of the message itself and then shows customer service.
        if (helpResultListener != null) {
            helpResultListener.unReadMessageArrivedAndShowCS();
        }
    }

    private void refresh() {
        if (refreshHandler != null) {
            refreshHandler.needRefresh();
        }
    }

    /** The messages are seen once the conversation opens. */
    private void onMsgRead() {
        UGUser user = SDKManager.getInstance().getLoginedUser();
        // Unlike the arrival methods, which use the uid given by the caller, this clears the flag
        // under the logged-in user's uid, or "" when nobody is logged in. A flag stored under
        // another uid stays set.
        UserStore.getInstance().saveUnReadMsg(false, user == null ? "" : user.getUid());
        if (helpResultListener != null) {
            helpResultListener.onMsgResolved();
        }
    }

    /** The last activity given, else the application. */
    private Context context() {
        Activity activity = lastActivity.get();
        // A finishing activity is passed over as well as a collected one.
        if (activity != null && !activity.isFinishing()) {
            return activity;
        }
        return ApplicationHolder.getCurrApplication();
    }
}
