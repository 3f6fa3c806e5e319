/*
 * Drives the SDK's login flows end to end against the test server from SdkTestBase. Each test
 * checks the events the game receives, and the server and local stores afterwards. Tests start a
 * login through SDKManager on the game activity and build whichever activity the SDK asked to
 * start. They press views looked up by resource name and wait on asynchronous work with waitFor
 * and waitForEvent. relaunch imitates a new game launch: singletons are reset, but stored
 * preferences are kept, so a remembered user or a logout flag carries over. registerOnServer
 * creates an email account through UserApi before any screen is shown.
 */
package com.zentenix.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.zentenix.sdk.SdkTestBase;
import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.api.impl.UserApi;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGEmailAccount;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.service.login.tiktok.TikTokEntryActivity;
import com.zentenix.sdk.store.EmailAccountStore;
import com.zentenix.sdk.store.UserStore;
import com.zentenix.sdk.ui.activities.LoginActivity;
import com.zentenix.sdk.ui.activities.MoreLoginUserActivity;
import com.zentenix.sdk.ui.activities.fragments.FindPasswordFragment;
import com.zentenix.sdk.ui.activities.fragments.RegisterFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicReference;

/** Jobs 2 to 9: guest, token, email, sign-up, password reset, Google, TikTok logins and logout. */
public class LoginJobsTest extends SdkTestBase {

    /**
     * These values both seed the server and the remembered-account store and are compared with
     * what the server recorded, so the email tests agree on one account.
     */
    private static final String EMAIL = "player@mail.example", PASSWORD = "abc123";

    @Test
    public void guestLoginMakesAGuestAccountAndStoresIt() throws Exception {
        UGUser user = loginGuest();
        // The server records a guest with accountType 1, the same type UGLoginManagerRulesTest
        // uses for guest results.
        assertEquals(1, server.account(user.getUid()).getInt("accountType"));
        assertEquals(user.getUid(), UserStore.getInstance().getLoginedUser().getUid());
        // The local token must be the one the server issued, because the next test's login after
        // relaunch depends on the stored user.
        assertEquals(server.account(user.getUid()).getString("token"), UserStore.getInstance().getLoginedUser().getToken());
    }

    @Test
    public void loginOfAStoredUserLogsInByToken() throws Exception {
        String uid = loginGuest().getUid();
        // relaunch resets the singletons but keeps preferences, so the guest saved above is still
        // the stored user.
        relaunch();
        SDKManager.getInstance().login(game);
        assertEquals("onLoginSuccess " + uid, waitForEvent("onLoginSuccess"));
        // With a stored user, login succeeds without starting any activity.
        assertNull(shadowOf(game).getNextStartedActivity());
        // The token login must report success exactly once.
        assertEquals(1, events.stream().filter(e -> e.startsWith("onLoginSuccess")).count());
    }

    @Test
    public void firstLoginOpensTheLoginScreen() {
        // Only init runs here, so no user is stored and login must open the login screen.
        initSdk();
        SDKManager.getInstance().login(game);
        assertEquals(LoginActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginAfterALogoutOffersTheStoredAccounts() throws Exception {
        String uid = loginGuest().getUid();
        // The logout is stored before relaunch, so the next login shows the account picker instead
        // of logging in by token.
        SDKManager.getInstance().logout(game);
        relaunch();
        SDKManager.getInstance().login(game);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(MoreLoginUserActivity.class.getName(), started.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(MoreLoginUserActivity.class, started).setup().get();
        RecyclerView list = picker.findViewById(id(picker, "R.id.ug_login_more_list"));
        // The picker fills its list asynchronously, so the test waits for two rows. The first row
        // must be the guest above, because the success event carries its uid.
        waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(0).findViewById(id(picker, "R.id.ug_item_go")).performClick();
        assertEquals("onLoginSuccess " + uid, waitForEvent("onLoginSuccess"));
        // Choosing an account closes the picker.
        assertTrue(picker.isFinishing());
    }

    @Test
    public void emailLoginWithTheRememberedAccount() throws Exception {
        // registerOnServer also calls initSdk. Saving the account afterwards is what makes the
        // email screen fill in both fields.
        String uid = registerOnServer(EMAIL, PASSWORD);
        EmailAccountStore.getInstance().saveEmailAccount(new UGEmailAccount(EMAIL, PASSWORD, uid));
        LoginActivity login = openLoginScreen();
        click(login, "R.id.ug_login_home_email");
        assertEquals(EMAIL, text(login, "R.id.ug_email_login_username"));
        assertEquals(PASSWORD, text(login, "R.id.ug_email_login_password"));
        click(login, "R.id.ug_email_btn_login");
        assertEquals("onLoginSuccess " + uid, waitForEvent("onLoginSuccess"));
        assertTrue(login.isFinishing());
        // For an email account, the login name is the email itself.
        assertEquals(EMAIL, UserStore.getInstance().getLoginedUser().getLoginName());
    }

    @Test
    public void emailSignUpLogsTheNewAccountIn() throws Exception {
        // openLoginScreen would call initSdk too, but only if onInitSuccess is not yet among the
        // events.
        initSdk();
        LoginActivity login = openLoginScreen();
        click(login, "R.id.ug_login_home_email");
        click(login, "R.id.ug_email_create");
        // The fragment is fetched now, while it is still attached under its class-name tag.
        RegisterFragment register = fragment(login, RegisterFragment.class);
        type(login, "R.id.ug_email_signup_username", EMAIL);
        click(login, "R.id.ug_email_register_btn_code");
        // The code is sent asynchronously, so the test waits until the server has recorded one for
        // this email.
        waitFor(() -> server.lastEmailCode(EMAIL) != null);
        type(login, "R.id.ug_email_register_code", server.lastEmailCode(EMAIL));
        type(login, "R.id.ug_email_signup_password", PASSWORD);
        type(login, "R.id.ug_email_signup_password2", PASSWORD);
        click(login, "R.id.ug_email_btn_signup");
        // The event text is "onLoginSuccess " followed by the uid, so cutting off that prefix
        // leaves the uid; for example, "onLoginSuccess 42" gives "42".
        String uid = waitForEvent("onLoginSuccess").substring("onLoginSuccess ".length());
        // The fragment's online time clock is ended once sign-up has finished, as the reset test
        // does after its last request.
        register.stopOnlineTimeClock();
        JSONObject account = server.account(uid);
        // The server keeps the email as passportID and the password as typed.
        assertEquals(EMAIL, account.getString("passportID"));
        assertEquals(PASSWORD, account.getString("password"));
        assertEquals(uid, EmailAccountStore.getInstance().getEmailAccount().getUid());
        assertTrue(login.isFinishing());
    }

    @Test
    public void findPasswordResetsItByTheMailedCode() throws Exception {
        String uid = registerOnServer(EMAIL, PASSWORD);
        EmailAccountStore.getInstance().saveEmailAccount(new UGEmailAccount(EMAIL, PASSWORD, uid));
        // Registration already left a code, so the waits below compare against the previous code
        // to tell when a new one arrives.
        String signUpCode = server.lastEmailCode(EMAIL);
        LoginActivity login = openLoginScreen();
        click(login, "R.id.ug_login_home_email");
        click(login, "R.id.ug_email_forget");
        FindPasswordFragment find = fragment(login, FindPasswordFragment.class);
        type(login, "R.id.ug_find_email", EMAIL);
        click(login, "R.id.ug_email_find_btn_code");
        // The first reset request must replace the sign-up code on the server.
        waitFor(() -> !signUpCode.equals(server.lastEmailCode(EMAIL)));
        String firstCode = server.lastEmailCode(EMAIL);
        // A second request while the countdown runs must still produce a new code.
        click(login, "R.id.ug_email_find_btn_code");
        waitFor(() -> !firstCode.equals(server.lastEmailCode(EMAIL)));
        // countdownDropIn3s comes from SdkTestBase; a fall of at most 4 over three seconds allows
        // about one step per second, even after two requests.
        assertTrue(countdownDropIn3s(login.findViewById(id(login, "R.id.ug_email_find_btn_code"))) <= 4);
        // The newest code is typed, because two requests have been made.
        type(login, "R.id.ug_email_find_code", server.lastEmailCode(EMAIL));
        type(login, "R.id.ug_email_find_password", "xyz789");
        type(login, "R.id.ug_email_find_password2", "xyz789");
        click(login, "R.id.ug_find_btn_ok");
        // The server update is asynchronous, so the test waits for it before asserting.
        waitFor(() -> "xyz789".equals(server.account(uid).optString("password")));
        find.stopOnlineTimeClock();
        assertEquals("xyz789", server.account(uid).getString("password"));
        // The remembered local password is updated separately and may change later than the
        // server, so it has its own wait.
        waitFor(() -> "xyz789".equals(EmailAccountStore.getInstance().getEmailAccount().getPassword()));
        assertEquals("xyz789", EmailAccountStore.getInstance().getEmailAccount().getPassword());
    }

    @Test
    public void googleLoginLogsInTheSignedInAccount() throws Exception {
        LoginActivity login = openLoginScreen();
        click(login, "R.id.ug_login_home_google");
        // The SDK starts sign-in for a result, so the test keeps that intent in order to return a
        // result to it.
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        // The returned extras carry the account id, the display name and the id token.
        Intent result = new Intent().putExtra("id", "g-42").putExtra("displayName", "Gina").putExtra("idToken", "tok");
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, result);
        String uid = waitForEvent("onLoginSuccess").substring("onLoginSuccess ".length());
        JSONObject account = server.account(uid);
        // The server records this login with type 3 and stores the display name as loginName.
        assertEquals(3, account.getInt("accountType"));
        assertEquals("Gina", account.getString("loginName"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void tiktokRedirectLogsInTheTikTokUser() throws Exception {
        LoginActivity login = openLoginScreen();
        click(login, "R.id.ug_login_home_tiktok");
        // This is the redirect the entry activity receives, carrying an authorization code and a
        // state value.
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse("zentenixsdk://tiktok/auth?code=c7&state=login"));
        // Building TikTokEntryActivity with that intent completes the login without any click.
        Activity entry = Robolectric.buildActivity(TikTokEntryActivity.class, redirect).setup().get();
        String uid = waitForEvent("onLoginSuccess").substring("onLoginSuccess ".length());
        JSONObject account = server.account(uid);
        assertEquals(6, account.getInt("accountType"));
        // The server names the account from the code it received.
        assertEquals("TikTok c7", account.getString("name"));
        // No UGSDK log message may contain this value.
        assertTrue(ShadowLog.getLogsForTag("UGSDK").stream().noneMatch(l -> l.msg.contains("tt-c7")));
        // Both the entry activity and the login screen close after success.
        assertTrue(entry.isFinishing());
        assertTrue(login.isFinishing());
    }

    @Test
    public void logoutTellsTheGameAndForgetsTheUser() {
        loginGuest();
        SDKManager.getInstance().logout(game);
        waitForEvent("onLogout");
        // After logout, neither the store nor SDKManager holds a user, and the store keeps the
        // logout flag.
        assertNull(UserStore.getInstance().getLoginedUser());
        assertNull(SDKManager.getInstance().getLoginedUser());
        assertTrue(UserStore.getInstance().isUserLogout());
    }

    /** A new launch of the game: fresh SDK singletons, the same stored preferences, init again. */
    private void relaunch() throws Exception {
        // resetSingletons is looked up on SdkTestBase by reflection and made accessible whatever
        // its access. It is invoked with no target, which requires it to be static.
        java.lang.reflect.Method reset = SdkTestBase.class.getDeclaredMethod("resetSingletons");
        reset.setAccessible(true);
        reset.invoke(null);
        // Events from the previous launch are cleared so that waitForEvent cannot match a stale
        // success.
        events.clear();
        initSdk();
    }

    private LoginActivity openLoginScreen() {
        // Initialising twice is avoided when a test or registerOnServer has already run init in
        // this launch.
        if (!events.contains("onInitSuccess")) {
            initSdk();
        }
        SDKManager.getInstance().login(game);
        // Robolectric only records the start, so the login screen is built from the recorded
        // intent.
        Intent intent = shadowOf(game).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // A wait on a condition that is already true serves as a settle step, also used after
        // every click.
        waitFor(() -> true);
        return login;
    }

    private String registerOnServer(String email, String password) {
        initSdk();
        // The listener may be called on another thread, so the uid is passed back through an
        // AtomicReference.
        AtomicReference<String> uid = new AtomicReference<>();
        // The send result is ignored; the server's recorded code is what the test waits for.
        UserApi.sendEmailCodeForRegister(email, new Ignore<>());
        waitFor(() -> server.lastEmailCode(email) != null);
        UserApi.register(email, password, server.lastEmailCode(email), "dev", null, null, new Ignore<UGUser>() {
            public void onSuccess(UGUser user) {
                uid.set(user.getUid());
            }
        });
        waitFor(() -> uid.get() != null);
        assertNotNull(uid.get());
        return uid.get();
    }

    private static int id(Activity activity, String name) {
        // Resolves a name of the form "R.id.x" to its resource id at run time.
        return ResourceUtils.getResourceID(activity, name);
    }

    private static void click(Activity activity, String name) {
        activity.findViewById(id(activity, name)).performClick();
        waitFor(() -> true);
    }

    private static void type(Activity activity, String name, String text) {
        ((EditText) activity.findViewById(id(activity, name))).setText(text);
    }

    private static String text(Activity activity, String name) {
        return ((EditText) activity.findViewById(id(activity, name))).getText().toString();
    }

    private static <T> T fragment(LoginActivity activity, Class<T> cls) {
        // Fragments are looked up by a tag equal to their class name. The result is null if none
        // is attached with that tag.
        return cls.cast(activity.getSupportFragmentManager().findFragmentByTag(cls.getName()));
    }

    /**
     * No-op listener. registerOnServer overrides only onSuccess on a subclass of it.
     */
    private static class Ignore<T> implements IApiListener<T> {
        public void onSuccess(T data) {
        }

        public void onFailed(int code, String msg) {
        }
    }
}
