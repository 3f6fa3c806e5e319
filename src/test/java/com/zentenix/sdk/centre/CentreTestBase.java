/*
 * Helpers shared by the user-centre tests. Each screen is reached by popping the next intent its
 * parent started, building that intent into a live activity with Robolectric, and acting on its
 * views by resource-id name. Login helpers set up a Google user, an email-bound user, or a
 * server-side platform user for a test to start from. click drains the main looper after each tap,
 * so work posted by the tap has run before the next step.
 */
package com.zentenix.sdk.centre;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zentenix.sdk.SdkTestBase;
import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.api.impl.UserApi;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.ui.activities.BindEmailActivity;
import com.zentenix.sdk.ui.activities.LoginActivity;
import com.zentenix.sdk.ui.activities.UserCenterActivity;
import com.zentenix.sdk.ui.activities.VisitorUpgradeActivity;

import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;

/** Screen helpers shared by the user-centre tests. */
abstract class CentreTestBase extends SdkTestBase {

    /**
     * Asks the SDK to open the user centre from the game activity and returns the screen it
     * started.
     */
    Activity openCentre() {
        SDKManager.getInstance().openUserCenter(game);
        return started(game, UserCenterActivity.class);
    }

    /**
     * Logs in through the login screen's Google button. The id sent back is "g-" plus the name, so
     * each name gives its own fixed id.
     */
    void loginGoogle(String name) {
        initSdk();
        SDKManager.getInstance().login(game);
        Activity login = started(game, LoginActivity.class);
        click(login, "ug_login_home_google");
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("id", "g-" + name).putExtra("displayName", name));
        waitForEvent("onLoginSuccess");
    }

    /**
     * Builds an email-bound account by upgrading a fresh guest through the email bind screen. It
     * then returns the SDK's logged-in user, which is that upgraded guest.
     */
    UGUser emailUser(String email, String password) {
        loginGuest();
        SDKManager.getInstance().bindUser(game);
        Activity up = started(game, VisitorUpgradeActivity.class);
        click(up, "ug_layout_bind_email");
        Activity bind = started(up, BindEmailActivity.class);
        type(bind, "ug_bind_email_name", email);
        type(bind, "ug_bind_email_password", password);
        click(bind, "ug_bind_email_btn");
        waitForEvent("onUpgradeSuccess");
        return SDKManager.getInstance().getLoginedUser();
    }

    /**
     * Creates or fetches an account through the platform-login API, with no screen involved.
     * onFailed does nothing, so on failure the reference stays null and the wait condition is
     * never met.
     */
    UGUser platformUser(int type, String accountId, String name) {
        AtomicReference<UGUser> user = new AtomicReference<>();
        UserApi.platformLogin(type, accountId, name, null, "device", null, null, new IApiListener<UGUser>() {
            public void onSuccess(UGUser data) { user.set(data); }
            public void onFailed(int code, String msg) { }
        });
        waitFor(() -> user.get() != null);
        return user.get();
    }

    /**
     * Pops the next intent the parent started, asserts that it targets cls, and builds that
     * activity through setup() with the intent. Each call consumes one intent, so calls must
     * follow the order in which the screens were started.
     */
    static <T extends Activity> T started(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Resolves a view id from its name string through ResourceUtils, using the "R.id." prefix
     * form.
     */
    static int id(Activity a, String name) {
        return ResourceUtils.getResourceID(a, "R.id." + name);
    }

    /**
     * The cast to the caller's type is unchecked. The method returns null when the id is not in
     * the current layout, which a centre test relies on to detect replaced content.
     */
    static <T extends View> T view(Activity a, String name) {
        return a.findViewById(id(a, name));
    }

    static String text(Activity a, String name) {
        return ((TextView) view(a, name)).getText().toString();
    }

    /**
     * Sets the text directly without any key events, which is enough for screens that read the
     * field when a button is clicked.
     */
    static void type(Activity a, String name, String text) {
        ((TextView) view(a, name)).setText(text);
    }

    static void click(Activity a, String name) {
        // Drains the looper right after the click, so handlers and dialogs posted by the tap exist
        // before the test looks for them.
        view(a, name).performClick();
        idle();
    }

    /**
     * Runs every task queued on the paused main looper. Work on background threads is not waited
     * for, so asynchronous steps need waitFor or waitForEvent instead.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
