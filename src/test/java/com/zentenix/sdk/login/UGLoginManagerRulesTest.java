/*
 * Checks the rule UGLoginManager applies to login results reported by type. A result reaches the
 * SDK's listener only when its type matches the login started through UGLoginManager.login, and
 * only the first matching result gets through. pendingLogin starts such a login on a
 * LoginActivity, and user builds a bare UGUser. Results are fed straight into UGLoginManager's
 * callbacks, and the whole events list is compared, so any extra event fails the test.
 */
package com.zentenix.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zentenix.sdk.SdkTestBase;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.service.login.UGLoginManager;
import com.zentenix.sdk.ui.activities.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** UGLoginManager passes on only the result of the pending social login, and only once. */
public class UGLoginManagerRulesTest extends SdkTestBase {

    @Test
    public void socialLoginResultReachesTheSdkOnce() {
        LoginActivity login = pendingLogin(6);
        // The pending login is type 6, so a type 3 result is dropped.
        UGLoginManager.getInstance().onLoginSuccess(3, user("9", 3));
        // The first matching result is forwarded, which gives "onLoginSuccess 10".
        UGLoginManager.getInstance().onLoginSuccess(6, user("10", 6));
        // Later results of the same type, whether success or failure, are ignored.
        UGLoginManager.getInstance().onLoginSuccess(6, user("11", 6));
        UGLoginManager.getInstance().onLoginFailed(6, 1, "late");
        waitFor(() -> true);
        assertEquals(List.of("onInitSuccess", "onLoginSuccess 10"), events);
        assertTrue(login.isFinishing());
    }

    @Test
    public void guestResultWithoutPendingSocialLoginIsNotForwarded() {
        initSdk();
        // No login is pending, so guest results are not forwarded.
        UGLoginManager.getInstance().onLoginSuccess(1, user("12", 1));
        UGLoginManager.getInstance().onLoginFailed(1, 1, "guest failed");
        pendingLogin(3);
        // Even with a type 3 login pending, a type 1 result is still dropped.
        UGLoginManager.getInstance().onLoginSuccess(1, user("13", 1));
        waitFor(() -> true);
        assertEquals(List.of("onInitSuccess"), events);
        UGLoginManager.getInstance().onLoginSuccess(3, user("14", 3));
        // No wait comes before this check, so the matching result is forwarded on the calling
        // thread.
        assertEquals(List.of("onInitSuccess", "onLoginSuccess 14"), events);
    }

    private LoginActivity pendingLogin(int type) {
        // initSdk is skipped when events already exist, because a test that called it already
        // holds onInitSuccess.
        if (events.isEmpty()) {
            initSdk();
        }
        SDKManager.getInstance().login(game);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        UGLoginManager.getInstance().login(login, type);
        return login;
    }

    private static UGUser user(String uid, int type) {
        UGUser user = new UGUser();
        user.setUid(uid);
        // The token is derived from the uid; for example, uid "10" gives "t10".
        user.setToken("t" + uid);
        user.setAccountType(type);
        user.setLoginType(type);
        return user;
    }
}
