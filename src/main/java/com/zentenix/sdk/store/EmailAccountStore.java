/*
 * Persists email-login accounts in StoreUtils under two keys: one remembered account stored as a
 * Base64-encoded JSON string, and a string set of saved accounts, each element encoded the same
 * way. The single account is read back strictly with getString, so a missing field makes
 * getEmailAccount return null. The list is read with optString, which turns missing fields into
 * empty strings. saveAllEmailAccount reads the list through getAllEmailAccount, drops the entry
 * with the same uid and adds the new one, so saving a uid again replaces its earlier entry.
 */
package com.zentenix.sdk.store;

import android.text.TextUtils;

import com.zentenix.sdk.app.ApplicationHolder;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.Base64;
import com.zentenix.sdk.common.utils.StoreUtils;
import com.zentenix.sdk.data.UGEmailAccount;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class EmailAccountStore {

	private final String KEY = "ug.store.email";
	private final String ALL_EMAILS_ACCOUNT = "ug.store.all.email";

	private static EmailAccountStore instance;

	private EmailAccountStore() {
	}

	public static EmailAccountStore getInstance() {
		if (instance == null) {
			instance = new EmailAccountStore();
		}

		return instance;
	}

	/**
	 * Overwrites any earlier remembered account. org.json's put removes the key for a null value,
	 * so a null field is absent from the JSON and getEmailAccount later returns null for it.
	 */
	public boolean saveEmailAccount(UGEmailAccount account) {
		try {
			JSONObject jo = new JSONObject();
			jo.put("email", account.getEmail());
			jo.put("password", account.getPassword());
			jo.put("uid", account.getUid());

			String encodeString = Base64.encode(jo.toString());
			StoreUtils.putString(ApplicationHolder.getCurrApplication(), KEY,
					encodeString);
			return true;
		} catch (Exception e) {
			Log.e("EmailAccountStore:saveEmailAccount failed with exception:",
					e.getMessage(), e);
			e.printStackTrace();
		}
		return false;
	}

	public UGEmailAccount getEmailAccount() {
		try {
			String accountString = StoreUtils.getString(
					ApplicationHolder.getCurrApplication(), KEY);
			// No saved account, as an empty or missing string, returns null without any decoding.
			if (TextUtils.isEmpty(accountString)) {
				return null;
			}

			String decodeString = Base64.decode(accountString);
			JSONObject jo = new JSONObject(decodeString);
			UGEmailAccount account = new UGEmailAccount(jo.getString("email"),
					jo.getString("password"), jo.getString("uid"));
			return account;
		} catch (Exception e) {
			Log.e("EmailAccountStore:getEmailAccount failed with exception:",
					e.getMessage(), e);
			e.printStackTrace();
		}
		return null;
	}

	/** The remembered account fills the login form, so when it is this email it gets the new password. */
	public void updatePassword(String email, String password) {
		UGEmailAccount saved = getEmailAccount();
		if (saved != null && email.equals(saved.getEmail())) {
			// The stored uid is carried over because the caller supplies only email and password.
			saveEmailAccount(new UGEmailAccount(email, password, saved.getUid()));
		}
	}

	public boolean saveAllEmailAccount(UGEmailAccount account) {
		try {
			String currentUid = account.getUid();
			ArrayList<UGEmailAccount> allEmailAccount = getAllEmailAccount();
			// A HashSet, so the order of getAllEmailAccount's result follows set iteration, not
			// the order in which accounts were saved.
			Set<String> encodeStringSet = new HashSet<String>();
			UGEmailAccount emailAccount;
			for (int index = 0; index < allEmailAccount.size(); index++) {
				emailAccount = allEmailAccount.get(index);
				// Example: with stored uids 1 and 2, saving a record with uid 1 keeps only the uid
				// 2 entry here and adds the new uid 1 entry below. Kept entries are re-encoded
				// from decoded fields, so a field missing before is written back as an empty
				// string.
				if (!currentUid.equals(emailAccount.getUid())) {
					JSONObject jo = new JSONObject();
					jo.put("email", emailAccount.getEmail());
					jo.put("password", emailAccount.getPassword());
					jo.put("uid", emailAccount.getUid());

					String encodeString = Base64.encode(jo.toString());
					encodeStringSet.add(encodeString);
				}

			}

			JSONObject jo = new JSONObject();
			jo.put("email", account.getEmail());
			jo.put("password", account.getPassword());
			jo.put("uid", account.getUid());

			String encodeString = Base64.encode(jo.toString());
			encodeStringSet.add(encodeString);

			// Replaces the whole stored set; nothing is written if a step above throws, and a null
			// uid in the argument throws at the equals call and returns false.
			StoreUtils.putStringSet(ApplicationHolder.getCurrApplication(),
					ALL_EMAILS_ACCOUNT, encodeStringSet);

			return true;
		} catch (Exception e) {
			Log.e("EmailAccountStore:saveAllEmailAccount failed with exception:",
					e.getMessage(), e);
			e.printStackTrace();
		}
		return false;
	}

	public ArrayList<UGEmailAccount> getAllEmailAccount() {
		ArrayList<UGEmailAccount> emailsAccountList = new ArrayList<UGEmailAccount>();
		try {
			Set<String> allAccountStringSet = StoreUtils.getStringSet(
					ApplicationHolder.getCurrApplication(), ALL_EMAILS_ACCOUNT);

			if (!allAccountStringSet.isEmpty()) {
				// If an element fails to decode, the loop stops and the accounts read before it
				// are still returned, so the list can be partial rather than empty.
				for (String eachUser : allAccountStringSet) {
					String decodeString = Base64.decode(eachUser);
					JSONObject jo = new JSONObject(decodeString);
					UGEmailAccount account = new UGEmailAccount(
							jo.optString("email"), jo.optString("password"),
							jo.optString("uid"));
					emailsAccountList.add(account);
				}
			}

		} catch (Exception e) {
			Log.e("EmailAccountStore:getEmailAccount failed with exception:",
					e.getMessage(), e);
			e.printStackTrace();
		}
		return emailsAccountList;
	}
}
