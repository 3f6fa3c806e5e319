/*
 * Opens the user centre after a login and drives each of its entries, checking what the screen
 * shows, what it copies or starts, and how it ends. Child screens are reached through the base
 * class's started helper. Their results are passed back to the centre explicitly with
 * returnResult, so the centre's reaction can be checked step by step. Assertions read the SDK's
 * logged-in user, the local user store, the test server's account records, the events list, and
 * the result codes 9003, 9004 and 9006.
 */
package com.zentenix.sdk.centre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zentenix.sdk.data.UGUser;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.store.UserStore;
import com.zentenix.sdk.ui.activities.NetworkStatusActivity;
import com.zentenix.sdk.ui.activities.SwitchUserActivity;
import com.zentenix.sdk.ui.activities.VisitorUpgradeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Jobs 10, 11, 12 and 17: the user centre and the screens it opens. */
public class UserCentreTest extends CentreTestBase {

    @Test
    public void userCentreShowsTheUserAndOpensItsEntries() {
        UGUser user = loginGuest();
        Activity uc = openCentre();
        // A guest shows its uid and the display name "Guest"; the copy button then puts that uid
        // on the system clipboard.
        assertEquals(user.getUid(), text(uc, "ug_user_center_id"));
        assertEquals("Guest", text(uc, "ug_user_center_display_name"));

        click(uc, "ug_user_center_copy");
        ClipboardManager cm = (ClipboardManager) game.getSystemService(ClipboardManager.class);
        assertEquals(user.getUid(), cm.getPrimaryClip().getItemAt(0).getText().toString());

        // The legal entry opens a dialog. Its privacy button starts an intent whose data is the
        // privacyUrl from the server config.
        click(uc, "ug_user_center_legal");
        ShadowDialog.getLatestDialog().findViewById(id(uc, "ug_dialog_privacy")).performClick();
        assertEquals(server.config().optString("privacyUrl"), shadowOf(uc).getNextStartedActivity().getDataString());

        // Help and the other entry each start a screen chosen by a "screen" extra: "faq" carries
        // the user's uid as well, and the other entry uses "customerService".
        click(uc, "ug_user_center_help");
        Intent faq = shadowOf(uc).getNextStartedActivity();
        assertEquals("faq", faq.getStringExtra("screen"));
        assertEquals(user.getUid(), faq.getStringExtra("userId"));
        click(uc, "ug_user_center_other");
        assertEquals("customerService", shadowOf(uc).getNextStartedActivity().getStringExtra("screen"));
    }

    @Test
    public void switchAccountLogsInThePickedStoredAccount() {
        loginGuest();
        // Saves a second platform account into the local store, so the switch list offers it next
        // to the current guest.
        UGUser other = platformUser(3, "g-switch", "Gina");
        UserStore.getInstance().saveAllUser(other);
        Activity uc = openCentre();
        click(uc, "ug_user_center_switch");
        Activity sw = started(uc, SwitchUserActivity.class);

        RecyclerView list = view(sw, "ug_switch_users");
        // The RecyclerView has no real window here, so it is measured and laid out by hand to
        // create its rows before they are searched.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Taps the row whose name matches the stored account's display name; rows without that
        // name view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(id(sw, "ug_switch_item_name"));
            if (name != null && name.getText().toString().equals("Gina")) {
                list.getChildAt(i).findViewById(id(sw, "ug_switch_item_layout")).performClick();
            }
        }
        // Confirming logs in the picked account asynchronously. The test waits for the screen to
        // finish, then checks the last event, result code 9004 and the store's logged-in user.
        click(sw, "ug_user_switch_confirm");
        waitFor(sw::isFinishing);
        assertEquals("onLoginSuccess " + other.getUid(), events.get(events.size() - 1));
        assertEquals(9004, shadowOf(sw).getResultCode());
        assertEquals(other.getUid(), UserStore.getInstance().getLoginedUser().getUid());
    }

    @Test
    public void newGuestReplacesTheGuestAfterOk() {
        UGUser old = loginGuest();
        Activity uc = openCentre();
        // Typing "ok" and confirming replaces the guest. The result is a new uid with type 1 on
        // the server, a fresh login event, and the upgrade screen started for result from the
        // game.
        click(uc, "ug_user_center_new_guest");
        type(uc, "ug_new_guest_ed", "ok");
        click(uc, "ug_new_guest_confirm");
        waitFor(uc::isFinishing);
        UGUser now = SDKManager.getInstance().getLoginedUser();
        assertNotEquals(old.getUid(), now.getUid());
        assertEquals(1, server.account(now.getUid()).optInt("accountType"));
        assertEquals("onLoginSuccess " + now.getUid(), events.get(events.size() - 1));
        Intent upgrade = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(VisitorUpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
    }

    @Test
    public void newGuestIsRefusedForABoundAccount() {
        loginGoogle("Gina");
        Activity uc = openCentre();
        // For a Google account the confirm button is hidden and the tip names Google. Even a
        // forced click with "OK" typed only shows a toast, so the centre stays open and only
        // loginGoogle's one login event exists.
        click(uc, "ug_user_center_new_guest");
        assertEquals(View.GONE, view(uc, "ug_new_guest_confirm").getVisibility());
        assertTrue(text(uc, "ug_new_guest_tip").contains("Google"));
        type(uc, "ug_new_guest_ed", "OK");
        click(uc, "ug_new_guest_confirm");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Google"));
        assertFalse(uc.isFinishing());
        assertEquals(1, events.stream().filter(e -> e.startsWith("onLoginSuccess")).count());
    }

    @Test
    public void networkStatusShowsTheNetworkTypeAndCloses() {
        loginGuest();
        Activity uc = openCentre();
        // The network entry closes the centre and starts the status screen. In this environment
        // that screen reports MOBILE, hides the router delay row, and returns 9004 when closed
        // with back.
        click(uc, "ug_user_center_network");
        assertTrue(uc.isFinishing());
        Activity ns = started(uc, NetworkStatusActivity.class);
        assertEquals("MOBILE", text(ns, "ug_network_type_info"));
        assertEquals(View.GONE, view(ns, "ug_layout_router_delay").getVisibility());
        view(ns, "ug_network_back").performClick();
        assertTrue(ns.isFinishing());
        assertEquals(9004, shadowOf(ns).getResultCode());
    }

    @Test
    public void longNamesAreCutPerScreen() {
        // The same 30-character name is cut differently per screen: the centre keeps 26 characters
        // plus "..", and the bind screen keeps 16 plus "..".
        loginGoogle("abcdefghijklmnopqrstuvwxyz0123");
        Activity uc = openCentre();
        assertEquals("abcdefghijklmnopqrstuvwxyz..", text(uc, "ug_user_center_display_name"));
        SDKManager.getInstance().bindUser(game);
        assertEquals("abcdefghijklmnop..", text(started(game, VisitorUpgradeActivity.class), "ug_user_bind_display_name"));
    }

    @Test
    public void boundEmailReplacesTheNameCutAt16() {
        // After an email bind the centre shows the email instead of a name, cut to 16 characters
        // plus "..", together with the email avatar icon.
        emailUser("averyverylongname@example.com", "abc123");
        Activity uc = openCentre();
        assertEquals("averyverylongnam..", text(uc, "ug_user_center_display_name"));
        ImageView avatar = view(uc, "ug_user_center_login_avatar");
        assertEquals("ug_icon_email_user", uc.getResources().getResourceEntryName(
                shadowOf(avatar.getDrawable()).getCreatedFromResId()));
    }

    @Test
    public void childScreenResultsReturnToOrCloseTheCentre() {
        loginGuest();
        Activity uc = openCentre();
        // The bind entry replaces the centre's content, so the id view cannot be found until a
        // result comes back.
        click(uc, "ug_user_center_bind");
        assertNull(view(uc, "ug_user_center_id"));
        // Peeks at the for-result request without consuming it, keeping it for returnResult while
        // started pops the intent to build the screen.
        Intent bind = shadowOf(uc).peekNextStartedActivityForResult().intent;
        Activity up = started(uc, VisitorUpgradeActivity.class);
        // Backing out of the bind screen returns 9003; once that result is passed back, the centre
        // shows its content again.
        click(up, "ug_bind_back");
        returnResult(uc, bind, up);
        assertEquals(9003, shadowOf(up).getResultCode());
        assertTrue(view(uc, "ug_user_center_id").isShown());

        click(uc, "ug_user_center_switch");
        Intent switching = shadowOf(uc).peekNextStartedActivityForResult().intent;
        Activity sw = started(uc, SwitchUserActivity.class);
        // Backing out of the switch screen also brings the centre's content back.
        click(sw, "ug_layout_switch_back");
        returnResult(uc, switching, sw);
        assertTrue(view(uc, "ug_user_center_id").isShown());

        click(uc, "ug_user_center_bind");
        bind = shadowOf(uc).peekNextStartedActivityForResult().intent;
        up = started(uc, VisitorUpgradeActivity.class);
        // Clicking the email row leaves 9006 on the upgrade screen. Passed back to the centre,
        // that result makes the centre finish.
        click(up, "ug_layout_bind_email");
        returnResult(uc, bind, up);
        assertEquals(9006, shadowOf(up).getResultCode());
        assertTrue(uc.isFinishing());
    }

    /**
     * Hands the child's current result code and data to the parent as the reply to request, then
     * drains the looper so the parent's result handler has run.
     */
    private void returnResult(Activity parent, Intent request, Activity child) {
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }
}
