// Stand-in for the AIHelp customer-service SDK (net.aihelp.init.AIHelpSupport), which no registry
// serves. It keeps the language and the user/role it is given, and shows a help screen by starting
// the help app's ACTION_SHOW intent with extras naming the screen, the user, the role and the
// language. Where no app handles the intent, it logs and does nothing else.
package net.aihelp.init;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Locale;

public class AIHelpSupport {

    public static final String ACTION_SHOW = "net.aihelp.SHOW";
    public static final String SCREEN_CUSTOMER_SERVICE = "customerService";
    public static final String SCREEN_FAQ = "faq";
    public static final String SCREEN_ALL_FAQ_SECTIONS = "allFAQSections";
    public static final String SCREEN_CONVERSATION = "conversation";

    private static String language = Locale.getDefault().getLanguage();
    private static String userId = "";
    private static String userName = "";
    private static String serverId = "";
    private static String roleId = "";
    private static String roleName = "";

    public static synchronized void updateSDKLanguage(String languageCode) {
        language = languageCode == null ? "" : languageCode;
        Log.d("AIHelp", "language: " + language);
    }

    /** Null values are kept as "". */
    public static synchronized void updateUserInfo(String uid, String name, String server, String role, String roleNameValue) {
        userId = uid == null ? "" : uid;
        userName = name == null ? "" : name;
        serverId = server == null ? "" : server;
        roleId = role == null ? "" : role;
        roleName = roleNameValue == null ? "" : roleNameValue;
        Log.d("AIHelp", "user: " + userId + " role: " + roleId);
    }

    /**
     * @param option the screen's argument (for example a FAQ section), or null
     * @return false when no app handles the help intent
     */
    public static synchronized boolean show(Context context, String screen, String option) {
        Intent intent = new Intent(ACTION_SHOW)
                .putExtra("screen", screen)
                .putExtra("userId", userId)
                .putExtra("userName", userName)
                .putExtra("serverId", serverId)
                .putExtra("roleId", roleId)
                .putExtra("roleName", roleName)
                .putExtra("language", language);
        if (option != null) {
            intent.putExtra("option", option);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w("AIHelp", "no help app for " + screen);
            return false;
        }
    }
}
