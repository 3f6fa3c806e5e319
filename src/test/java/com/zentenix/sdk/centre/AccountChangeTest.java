/*
 * Drives the user centre screens against the account server and checks three things: the account
 * the server stores, what the local stores hold and which callbacks the game gets. Several flows
 * build on earlier server state, so a deletion made through the centre decides what the following
 * guest login shows. The server's cooling-off time decides whether that login sees a pending
 * deletion, which it can cancel, or a finished one, which leads to a new guest identity.
 */
package com.zentenix.sdk.centre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zentenix.sdk.api.IApiListener;
import com.zentenix.sdk.api.impl.UserApi;
import com.zentenix.sdk.common.utils.GUtils;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.store.EmailAccountStore;
import com.zentenix.sdk.ui.activities.ChangePasswordActivity;
import com.zentenix.sdk.ui.activities.LoginActivity;
import com.zentenix.sdk.ui.activities.UserCenterActivity;
import com.zentenix.sdk.ui.activities.fragments.DeleteAccountCheckFragment;
import com.zentenix.sdk.ui.activities.fragments.DeleteAccountFragment;
import com.zentenix.sdk.ui.activities.fragments.ResetPassportIDFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 14, 15 and 16: password, bound email and account deletion from the user centre. */
public class AccountChangeTest extends CentreTestBase {

    @Test
    public void changePasswordChangesTheServersPassword() {
        UGUser user = emailUser("pat@example.com", "abc123");
        Activity cp = openPasswordChange();
        enterPasswords(cp, "abc123", "xyz789", "xyz789");
        // The change screen finishing marks success; then the server, the stored email account and
        // the latest toast must all reflect the new password.
        waitFor(cp::isFinishing);
        assertEquals("xyz789", server.account(user.getUid()).optString("password"));
        assertEquals("xyz789", EmailAccountStore.getInstance().getEmailAccount().getPassword());
        assertEquals(ResourceUtils.getString(cp, "R.string.ug_centre_password_changed"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePasswordRefusesAMismatchAndAWrongOldPassword() {
        UGUser user = emailUser("pat@example.com", "abc123");
        Activity cp = openPasswordChange();
        // The mismatch toast is asserted with no wait, so the confirmation check happens on the
        // device before any request.
        enterPasswords(cp, "abc123", "xyz789", "xyz788");
        assertEquals(ResourceUtils.getString(cp, "R.string.ug_password_not_match"), ShadowToast.getTextOfLatestToast());
        enterPasswords(cp, "wrong1", "xyz789", "xyz789");
        // A wrong old password passes the local checks and is refused by the server, whose message
        // is shown as the toast text.
        waitFor(() -> "the old password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("the old password is wrong", ShadowToast.getTextOfLatestToast());
        assertFalse(cp.isFinishing());
        // Neither refused attempt may change the stored password or close the screen.
        assertEquals("abc123", server.account(user.getUid()).optString("password"));
    }

    @Test
    public void changeEmailMovesTheAccountToTheNewAddress() {
        UGUser user = emailUser("old@example.com", "abc123");
        Activity uc = openCentre();
        // Changing the address first proves the current one: a code is sent to it and must be
        // typed back before the new-address screen appears.
        click(uc, "ug_user_center_email");
        waitFor(() -> server.lastEmailCode("old@example.com") != null);
        type(uc, "ug_email_code", server.lastEmailCode("old@example.com"));
        click(uc, "ug_email_btn_verify");
        waitFor(() -> view(uc, "ug_reset_passport_id") != null);
        type(uc, "ug_reset_passport_id", "new@example.com");
        click(uc, "ug_reset_passport_btn_code");
        waitFor(() -> server.lastEmailCode("new@example.com") != null);
        String firstCode = server.lastEmailCode("new@example.com");
        // A second request for the new address must send a fresh code, and its countdown must drop
        // at most 4 in 3 seconds, so the two requests do not run two countdowns side by side.
        click(uc, "ug_reset_passport_btn_code");
        waitFor(() -> !firstCode.equals(server.lastEmailCode("new@example.com")));
        assertTrue(countdownDropIn3s(view(uc, "ug_reset_passport_btn_code")) <= 4);
        ResetPassportIDFragment reset = (ResetPassportIDFragment) ((FragmentActivity) uc).getSupportFragmentManager()
                .findFragmentByTag(ResetPassportIDFragment.class.getName());
        reset.stopOnlineTimeClock();
        type(uc, "ug_reset_passport_code", server.lastEmailCode("new@example.com"));
        click(uc, "ug_reset_passport_ok");
        // Moving the account to a new address ends the session: the game gets onLogout, the centre
        // finishes and no user stays logged in.
        waitForEvent("onLogout");
        reset.stopOnlineTimeClock();
        assertEquals("new@example.com", server.account(user.getUid()).optString("passportID"));
        assertTrue(uc.isFinishing());
        assertNull(SDKManager.getInstance().getLoginedUser());
    }

    @Test
    public void deleteAccountAsksTheServerAndTellsTheGame() {
        UGUser user = loginGuest();
        deleteInCentre(user.getUid());
        // A deleted account stays on the server with state 2 instead of being removed; 1 is the
        // normal state.
        assertEquals(2, server.account(user.getUid()).optInt("accountStates"));
        assertEquals("onUGAccountDeleteSuccess", events.get(events.size() - 1));
        assertNull(SDKManager.getInstance().getLoginedUser());
    }

    @Test
    public void deleteRefusedByTheServerKeepsTheUser() {
        // With no cooling-off time, a deletion is treated as finished at once, as this test and
        // the finished-deletion test expect.
        server.setCoolingOffMillis(0);
        UGUser user = loginGuest();
        // Deletes the account directly through UserApi, so the later attempt from the centre is
        // refused with the server's own message.
        UserApi.userAccountDelete(user.getUid(), "1", new IApiListener() {
            public void onSuccess(Object data) { }
            public void onFailed(int code, String msg) { }
        });
        // Waits until the server has recorded the deletion before starting the centre flow.
        waitFor(() -> server.account(user.getUid()).optInt("accountStates") != 1);
        Activity uc = confirmDeleteInCentre();
        waitFor(() -> "the account has been deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("the account has been deleted", ShadowToast.getTextOfLatestToast());
        // A refused deletion leaves the centre open, sends the game no callback and keeps the same
        // user logged in.
        assertFalse(uc.isFinishing());
        assertFalse(events.contains("onUGAccountDeleteSuccess"));
        assertEquals(user.getUid(), SDKManager.getInstance().getLoginedUser().getUid());
    }

    @Test
    public void pendingDeletionIsCancelledAtLogin() {
        UGUser user = loginGuest();
        deleteInCentre(user.getUid());
        // A deletion still in its cooling-off time shows a notice with a cancel button at guest
        // login; confirming logs the same uid in again and the server sets the state back to 1.
        Dialog dialog = guestLoginDialog("R.string.ug_deleteAccount_login_title");
        assertEquals(View.VISIBLE, dialog.findViewById(id(game, "ug_dialog_cancel")).getVisibility());
        dialog.findViewById(id(game, "ug_dialog_confirm")).performClick();
        // Two onLoginSuccess events: the first from loginGuest, the second from this login.
        waitFor(() -> events.stream().filter(e -> e.startsWith("onLoginSuccess")).count() == 2);
        assertEquals("onLoginSuccess " + user.getUid(), events.get(events.size() - 1));
        waitFor(() -> server.account(user.getUid()).optInt("accountStates") == 1);
        assertEquals(1, server.account(user.getUid()).optInt("accountStates"));
    }

    @Test
    public void finishedDeletionIsToldAtLoginAndANewGuestIdMade() {
        server.setCoolingOffMillis(0);
        deleteInCentre(loginGuest().getUid());
        // The device id is read before confirming, because a finished deletion must replace it so
        // the next guest login makes a new account.
        String deviceUid = GUtils.getUID(game);
        Dialog dialog = guestLoginDialog("R.string.ug_deleteAccount_login_title3");
        // A finished deletion only informs: there is no cancel button, and confirming opens
        // LoginActivity again instead of logging in, so only the first onLoginSuccess exists.
        assertEquals(View.GONE, dialog.findViewById(id(game, "ug_dialog_cancel")).getVisibility());
        dialog.findViewById(id(game, "ug_dialog_confirm")).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertNotEquals(deviceUid, GUtils.getUID(game));
        assertEquals(1, events.stream().filter(e -> e.startsWith("onLoginSuccess")).count());
    }

    @Test
    public void deleteNeedsTheTermsTickedEachTime() {
        loginGuest();
        Activity uc = openCentre();
        click(uc, "ug_user_center_delete");
        // Leaving the delete screen and entering again must clear the tick, so the next press is
        // refused.
        click(uc, "ug_layout_title_back");
        click(uc, "ug_user_center_delete");
        // Pressing on with the terms unticked shows ug_accountdelete_next1 and stays on
        // DeleteAccountFragment.
        click(uc, "ug_delete_btn");
        assertEquals(ResourceUtils.getString(uc, "R.string.ug_accountdelete_next1"), ShadowToast.getTextOfLatestToast());
        assertTrue(((FragmentActivity) uc).getSupportFragmentManager()
                .findFragmentById(id(uc, "ug_fragment_container")) instanceof DeleteAccountFragment);
    }

    @Test
    public void untickedTermsStayUntickedWhenTheAppIsHidden() {
        loginGuest();
        SDKManager.getInstance().openUserCenter(game);
        ActivityController<UserCenterActivity> centre = Robolectric.buildActivity(UserCenterActivity.class,
                shadowOf(game).getNextStartedActivity()).setup();
        Activity uc = centre.get();
        click(uc, "ug_user_center_delete");
        // Ticks and moves to the second terms screen, presses on there without ticking, then hides
        // and shows the app; the untick must survive the restart, so pressing on again still stays
        // on DeleteAccountCheckFragment.
        click(uc, "ug_item_check");
        click(uc, "ug_delete_btn");
        centre.pause().stop().restart().start().resume();
        click(uc, "ug_delete_btn");
        assertTrue(((FragmentActivity) uc).getSupportFragmentManager()
                .findFragmentById(id(uc, "ug_fragment_container")) instanceof DeleteAccountCheckFragment);
    }

    private void deleteInCentre(String uid) {
        Activity uc = confirmDeleteInCentre();
        // The game must get onUGAccountDeleteSuccess, the centre must close, and the server state
        // must leave 1.
        waitForEvent("onUGAccountDeleteSuccess");
        assertTrue(uc.isFinishing());
        waitFor(() -> server.account(uid).optInt("accountStates") != 1);
    }

    /** Goes through the deletion screens and confirms the last dialog. */
    private Activity confirmDeleteInCentre() {
        // Ticks and accepts the terms on two screens, presses on once more, types "ok" into the
        // confirm field, confirms, and then confirms the final dialog.
        Activity uc = openCentre();
        click(uc, "ug_user_center_delete");
        click(uc, "ug_item_check");
        click(uc, "ug_delete_btn");
        click(uc, "ug_item_check");
        click(uc, "ug_delete_btn");
        click(uc, "ug_delete_btn");
        type(uc, "ug_new_guest_ed", "ok");
        click(uc, "ug_confirm_ok");
        ShadowDialog.getLatestDialog().findViewById(id(uc, "ug_dialog_confirm")).performClick();
        return uc;
    }

    private Dialog guestLoginDialog(String message) {
        // The deletion notice appears only after the server replies, so the test polls the latest
        // dialog's message until it matches the expected resource text.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, "ug_login_home_guest");
        String text = ResourceUtils.getString(game, message);
        waitFor(() -> text.equals(dialogMessage()));
        assertEquals(text, dialogMessage());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives null before any dialog exists or when the latest dialog has no message view, so
        // waitFor keeps polling instead of failing.
        TextView message = dialog == null ? null : dialog.findViewById(id(game, "ug_dialog_message"));
        return message == null ? null : message.getText().toString();
    }

    private Activity openPasswordChange() {
        Activity uc = openCentre();
        click(uc, "ug_user_center_password_change");
        return started(uc, ChangePasswordActivity.class);
    }

    /**
     * Fills the old password, the new one and its repeat, then presses OK; a result that needs the
     * server arrives later, so callers wait for it.
     */
    private static void enterPasswords(Activity cp, String old, String password, String again) {
        type(cp, "ug_change_old_password", old);
        type(cp, "ug_change_password", password);
        type(cp, "ug_change_password2", again);
        click(cp, "ug_change_btn_ok");
    }
}
