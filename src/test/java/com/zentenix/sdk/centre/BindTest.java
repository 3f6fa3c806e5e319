/*
 * Drives the guest-bind flow end to end under Robolectric. Each test logs in, asks the SDK to
 * bind, picks up the started VisitorUpgradeActivity, and then either plays back a Google sign-in
 * result or fills in the email screens by view name. Outcomes are checked in three places: the
 * events list the SDK listener appends to, the account record held by the test server, and the
 * finishing state and result code of the screen. The Google sign-in is faked by taking the intent
 * the upgrade screen started for result and feeding back a RESULT_OK reply with an id and a
 * display name. The last test checks how the rows look for an account that is already bound.
 */
package com.zentenix.sdk.centre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.service.login.IBindResultListener;
import com.zentenix.sdk.service.login.UGLoginManager;
import com.zentenix.sdk.ui.activities.BindEmailActivity;
import com.zentenix.sdk.ui.activities.LoginActivity;
import com.zentenix.sdk.ui.activities.VisitorUpgradeActivity;
import com.zentenix.sdk.ui.activities.fragments.RegisterFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Job 13: binding and upgrading a guest, and the bind screen's rules. */
public class BindTest extends CentreTestBase {

    @Test
    public void googleBindUpgradesTheGuest() {
        // loginGuest comes from the base class and gives the guest whose uid the success event and
        // the server record are checked under.
        UGUser guest = loginGuest();
        SDKManager.getInstance().bindUser(game);
        Activity up = started(game, VisitorUpgradeActivity.class);
        // Answers the sign-in with Google id g-77. The upgrade runs asynchronously, so the test
        // waits for its event.
        signInGoogle(up, "g-77");
        waitForEvent("onUpgradeSuccess");
        // The last event must name the guest's own uid, which shows the bind keeps the guest's
        // account instead of creating a new one.
        assertEquals("onUpgradeSuccess " + guest.getUid(), events.get(events.size() - 1));
        // The account type moves from 1, the guest value seen in the refusal test, to 3 on both
        // the server record and the SDK's cached user.
        assertEquals(3, server.account(guest.getUid()).optInt("accountType"));
        assertEquals(3, SDKManager.getInstance().getLoginedUser().getAccountType());
        // 9006 is the code the upgrade screen returns to its opener after a successful bind; the
        // centre tests treat this code as the signal to close.
        assertEquals(9006, shadowOf(up).getResultCode());
        assertTrue(up.isFinishing());
    }

    @Test
    public void emailBindAfterAGuestLoginUpgradesTheGuest() {
        // Logs in through the login screen's guest button instead of loginGuest, so the bind
        // follows a guest login made through the UI.
        initSdk();
        SDKManager.getInstance().login(game);
        click(started(game, LoginActivity.class), "ug_login_home_guest");
        // The success event has the form "onLoginSuccess <uid>", so the second token is the new
        // guest's uid.
        String uid = waitForEvent("onLoginSuccess").split(" ")[1];
        Activity up = started(game, VisitorUpgradeActivity.class);
        click(up, "ug_visitor_upgrade");
        click(up, "ug_layout_bind_email");
        // The bind screen is started from the upgrade screen, not from the game, so its intent is
        // popped from up.
        Activity bind = started(up, BindEmailActivity.class);
        type(bind, "ug_bind_email_name", "gina@example.com");
        type(bind, "ug_bind_email_password", "abc123");
        click(bind, "ug_bind_email_btn");
        assertEquals("onUpgradeSuccess " + uid, waitForEvent("onUpgradeSuccess"));
        // The server stores the email as passportID and keeps the password exactly as it was
        // typed.
        assertEquals("gina@example.com", server.account(uid).optString("passportID"));
        assertEquals("abc123", server.account(uid).optString("password"));
        // On this path the result is set on the bind screen itself, while the Google path sets it
        // on the upgrade screen.
        assertEquals(9006, shadowOf(bind).getResultCode());
    }

    @Test
    public void emailUpgradeWithACodeUpgradesTheGuest() {
        UGUser guest = loginGuest();
        SDKManager.getInstance().bindUser(game);
        Activity up = started(game, VisitorUpgradeActivity.class);
        click(up, "ug_layout_bind_email");
        Activity bind = started(up, BindEmailActivity.class);
        // Switches the bind screen to its register form, which asks for a code sent by email
        // before it accepts the password pair.
        click(bind, "ug_bind_email_register");
        type(bind, "ug_email_signup_username", "rex@example.com");
        click(bind, "ug_email_register_btn_code");
        // The code request is asynchronous, so the test waits until the server has recorded a code
        // for this address and then types that same code.
        waitFor(() -> server.lastEmailCode("rex@example.com") != null);
        type(bind, "ug_email_register_code", server.lastEmailCode("rex@example.com"));
        type(bind, "ug_email_signup_password", "abc123");
        type(bind, "ug_email_signup_password2", "abc123");
        click(bind, "ug_email_btn_signup");
        assertEquals("onUpgradeSuccess " + guest.getUid(), waitForEvent("onUpgradeSuccess"));
        assertEquals("rex@example.com", server.account(guest.getUid()).optString("passportID"));
        // Type 2 on the cached user marks an email bind, while a Google bind gives 3.
        assertEquals(2, SDKManager.getInstance().getLoginedUser().getAccountType());
        ((RegisterFragment) ((FragmentActivity) bind).getSupportFragmentManager()
                .findFragmentByTag(RegisterFragment.class.getName())).stopOnlineTimeClock();
    }

    @Test
    public void googleAccountAlreadyBoundElsewhereIsRefused() {
        // Seeds a separate account that already holds Google id g-taken under type 3, so a fresh
        // guest can then try to bind the same id.
        String owner = platformUser(3, "g-taken", "Owner").getUid();
        UGUser guest = loginGuest();
        SDKManager.getInstance().bindUser(game);
        Activity up = started(game, VisitorUpgradeActivity.class);
        signInGoogle(up, "g-taken");
        // The refusal appears as a toast with this string; the test waits for it because the
        // server call completes asynchronously.
        String used = ResourceUtils.getString(up, "R.string.ug_google_has_been_used");
        waitFor(() -> used.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(used, ShadowToast.getTextOfLatestToast());
        // After the refusal the upgrade screen stays open, the guest stays type 1, no upgrade
        // event fires, and the owner keeps its type 3 binding.
        assertFalse(up.isFinishing());
        assertEquals(1, server.account(guest.getUid()).optInt("accountType"));
        assertTrue(events.stream().noneMatch(e -> e.startsWith("onUpgradeSuccess")));
        assertEquals(3, server.account(owner).optInt("accountType"));
    }

    @Test
    public void googleBindEndingAfterALogoutTellsTheCallerItFailed() {
        loginGuest();
        SDKManager.getInstance().bindUser(game);
        VisitorUpgradeActivity up = started(game, VisitorUpgradeActivity.class);
        List<String> results = new ArrayList<>();
        // Calls the login manager directly with type 3 and a local listener, so the outcome
        // reaches the test rather than the game's listener.
        UGLoginManager.getInstance().bindUser(up, 3, new IBindResultListener() {
            public void onBindSuccess(UGUser user) { results.add("success"); }
            public void onBindFailed(int code, String msg) { results.add("failed " + msg); }
        });
        // Captures the sign-in intent before logging out, because receiveResult needs that same
        // intent to route the reply.
        Intent signIn = shadowOf(up).getNextStartedActivityForResult().intent;
        SDKManager.getInstance().logout(game);
        shadowOf(up).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("id", "g-late").putExtra("displayName", "Late"));
        idle();
        // Exactly one callback is expected: a failure carrying the no-login message, with no
        // success callback.
        assertEquals(List.of("failed " + ResourceUtils.getString(up, "R.string.ug_upgrade_failed_no_login")), results);
    }

    @Test
    public void bindRowsShowTheAccountsOwnMethodAsBound() {
        // For an account signed in with Google, the Google row shows its bound label and binding
        // icon, the email row shows neither, and the ug_layout_bind_tt row is hidden.
        loginGoogle("Gina");
        SDKManager.getInstance().bindUser(game);
        Activity up = started(game, VisitorUpgradeActivity.class);
        assertEquals(View.VISIBLE, view(up, "ug_tv_bind_gg_state").getVisibility());
        assertEquals("ug_icon_binding", icon(up, "ug_iv_bind_gg_state"));
        assertEquals(View.GONE, view(up, "ug_tv_bind_email_state").getVisibility());
        assertEquals("ug_icon_bind", icon(up, "ug_iv_bind_email_state"));
        assertEquals(View.GONE, view(up, "ug_layout_bind_tt").getVisibility());

        // Tapping the already-bound Google row only shows a toast. The peeked next-started intent
        // is the same object before and after the tap, which shows no new screen was started.
        Intent last = shadowOf(up).peekNextStartedActivity();
        click(up, "ug_layout_bind_google");
        assertEquals(ResourceUtils.getString(up, "R.string.ug_user_binded"), ShadowToast.getTextOfLatestToast());
        assertSame(last, shadowOf(up).peekNextStartedActivity());
    }

    /**
     * Taps the Google row and answers the sign-in intent it started with a RESULT_OK reply
     * carrying the given id, delivered straight to the upgrade screen.
     */
    private void signInGoogle(Activity up, String googleId) {
        click(up, "ug_layout_bind_google");
        Intent signIn = shadowOf(up).getNextStartedActivityForResult().intent;
        shadowOf(up).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("id", googleId).putExtra("displayName", "Gina"));
    }

    /**
     * Returns the resource entry name of the drawable the ImageView was built from, so tests
     * compare names such as ug_icon_bind instead of numeric ids.
     */
    private static String icon(Activity a, String name) {
        int res = shadowOf(((ImageView) view(a, name)).getDrawable()).getCreatedFromResId();
        return a.getResources().getResourceEntryName(res);
    }
}
