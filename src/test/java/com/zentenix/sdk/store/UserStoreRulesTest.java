/*
 * Tests UserStore's saved account list and logged-in user. user() builds an account with token "t"
 * plus the uid and last login time 1234. names() reads the list into a TreeMap of uid to name, so
 * comparisons ignore list order.
 */
package com.zentenix.sdk.store;

import static org.junit.Assert.assertEquals;

import com.zentenix.sdk.SdkTestBase;
import com.zentenix.sdk.data.UGUser;

import org.junit.Test;

import java.util.Map;
import java.util.TreeMap;

/** UserStore: the stored account list and how an email login is stored. */
public class UserStoreRulesTest extends SdkTestBase {

    @Test
    public void savingTheSameUidReplacesItsEntry() {
        UserStore store = UserStore.getInstance();
        // Saving uid 1 again replaces its name and leaves uid 2 untouched.
        store.saveAllUser(user("1", 3, 3, "old"));
        store.saveAllUser(user("2", 6, 6, "tiktok"));
        store.saveAllUser(user("1", 3, 3, "new"));
        assertEquals(Map.of("1", "new", "2", "tiktok"), names());
    }

    @Test
    public void aGuestReplacesEarlierGuestsOnly() {
        UserStore store = UserStore.getInstance();
        // A guest (login type 1) removes the earlier guest only; the type-3 account stays, and a
        // type-2 account is simply added.
        store.saveAllUser(user("1", 1, 1, "guest1"));
        store.saveAllUser(user("2", 3, 3, "google"));
        store.saveAllUser(user("3", 1, 1, "guest3"));
        assertEquals(Map.of("2", "google", "3", "guest3"), names());
        store.saveAllUser(user("4", 2, 2, "email"));
        assertEquals(Map.of("2", "google", "3", "guest3", "4", "email"), names());
    }

    @Test
    public void anEmailLoginIsStoredUnderItsEmail() {
        // Login type 2 with account type 1: both the list entry and the logged-in user come back
        // with the passport id as login name and account type 2, while token and time are kept.
        UGUser email = user("5", 2, 1, "name");
        email.setLoginName("login");
        email.setPassportID("player@mail.example");
        UserStore.getInstance().saveAllUser(email);
        UserStore.getInstance().saveLoginedUser(email);
        UGUser listed = UserStore.getInstance().getAllUser().get(0);
        UGUser logined = UserStore.getInstance().getLoginedUser();
        for (UGUser stored : new UGUser[]{listed, logined}) {
            assertEquals("player@mail.example", stored.getLoginName());
            assertEquals(2, stored.getAccountType());
            assertEquals("t5", stored.getToken());
            assertEquals(1234L, stored.getLastLoginTime());
        }
    }

    private static UGUser user(String uid, int loginType, int accountType, String name) {
        UGUser user = new UGUser();
        user.setUid(uid);
        user.setName(name);
        user.setToken("t" + uid);
        user.setLoginType(loginType);
        user.setAccountType(accountType);
        user.setLastLoginTime(1234L);
        return user;
    }

    private static Map<String, String> names() {
        // TreeMap keys by uid, and Map equality compares contents only.
        Map<String, String> names = new TreeMap<>();
        for (UGUser user : UserStore.getInstance().getAllUser()) {
            names.put(user.getUid(), user.getName());
        }
        return names;
    }
}
