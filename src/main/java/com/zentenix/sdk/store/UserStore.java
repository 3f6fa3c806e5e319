/*
 * Keeps the SDK's per-device user state in StoreUtils through a lazily created singleton. User
 * records are JSON objects with uid, name, loginName, token, accountType and lastLoginTime,
 * Base64-encoded. Each record is stored either as the single logged-in user or as an element of a
 * set of users; the save methods write that layout and the get methods read it back. saveAllUser
 * and deleteFromAllUser rewrite the whole set, matching entries by uid. The remaining methods
 * store flags, an int and JSON strings under their own keys and return a default when reading
 * throws.
 */
package com.zentenix.sdk.store;

import android.text.TextUtils;

import com.zentenix.sdk.app.ApplicationHolder;
import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.Base64;
import com.zentenix.sdk.common.utils.StoreUtils;
import com.zentenix.sdk.data.UGUser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class UserStore {
    /**
     * Storage keys, one per value; saveStringToStoreUtils can write under any key, including one
     * of these.
     */
    private final String KEY = "ug.store.user";
    private final String ALL_USER = "ug.store.all_user";
    private final String FIRST_PAY = "ug.store.first_pay";
    private final String FIRST_OPEN = "ug.store.first_open";
    private final String HAS_UNREAD_MSG = "ug.store.unread_msg";
    private final String HAS_TRACEROUTE_LOG = "ug.store.traceroute_log";
    private final String USER_LOGOUT = "ug.store.user_logout";
    private final String LAST_COMMUNITY_ID = "ug.store.last_community_id";

    private static UserStore instance;
    private UserStore(){}

    public static UserStore getInstance(){
        if (instance == null){
            instance = new UserStore();
        }

        return instance;
    }

    public boolean saveLoginedUser(UGUser user){
        try {
            JSONObject jo = new JSONObject();
            jo.put("uid", user.getUid());
            jo.put("name", user.getName());
            jo.put("token", user.getToken());
            jo.put("lastLoginTime", user.getLastLoginTime());

            // Login type 2 stores the passport id as loginName and the login type itself as
            // accountType; for example a user with loginType 2 and accountType 5 is read back with
            // accountType 2.
            if (user.getLoginType() == 2){
                jo.put("loginName", user.getPassportID());
                jo.put("accountType", user.getLoginType());
            } else {
                jo.put("loginName", user.getLoginName());
                jo.put("accountType", user.getAccountType());
            }

            String encodeString = Base64.encode(jo.toString());
            StoreUtils.putString(ApplicationHolder.getCurrApplication(), KEY, encodeString);
            return true;
        } catch (Exception e){
            Log.e("UserStore:saveLoginedUser failed with exception:" , e.getMessage(), e);
            e.printStackTrace();
        }
        return false;
    }

    public UGUser getLoginedUser(){
        try {
            String userString = StoreUtils.getString(ApplicationHolder.getCurrApplication(), KEY);
            // No saved user, as an empty or missing string, returns null without any decoding.
            if (TextUtils.isEmpty(userString)){
                return null;
            }

            String decodeString = Base64.decode(userString);
            JSONObject jo = new JSONObject(decodeString);

            // Only the six stored fields are restored; loginType and passport id are not set, and
            // for a type-2 record the passport id comes back in loginName. getString, getInt and
            // getLong throw on a missing key, giving null, while a missing loginName becomes an
            // empty string.
            UGUser user = new UGUser();
            user.setUid(jo.getString("uid"));
            user.setName(jo.getString("name"));
            user.setLoginName(jo.optString("loginName"));
            user.setToken(jo.getString("token"));
            user.setAccountType(jo.getInt("accountType"));
            user.setLastLoginTime(jo.getLong("lastLoginTime"));
            return user;
        } catch (Exception e){
            Log.e("UserStore:getLoginedUser failed with exception:" , e.getMessage(), e);
            e.printStackTrace();
        }
        return null;
    }

    public boolean saveAllUser(UGUser user){
        try {
            Set<String> allUserStringSet = StoreUtils.getStringSet(ApplicationHolder.getCurrApplication(), ALL_USER);

            // The new record is added first and only the kept old entries follow, so the user
            // being saved replaces any entry with its uid.
            Set<String> encodeStringSet = new HashSet<String>();
            JSONObject jo = new JSONObject();
            jo.put("uid", user.getUid());
            jo.put("name", user.getName());

            if (user.getLoginType() == 2){
                jo.put("loginName", user.getPassportID());
                jo.put("accountType", user.getLoginType());
            } else {
                jo.put("loginName", user.getLoginName());
                jo.put("accountType", user.getAccountType());
            }
            jo.put("token", user.getToken());
            jo.put("lastLoginTime", user.getLastLoginTime());
            String encodeString = Base64.encode(jo.toString());
            encodeStringSet.add(encodeString);

            //keep the other stored users; a guest (accountType 1) also drops older guests
            if (!allUserStringSet.isEmpty()){
                Iterator<String> iter = allUserStringSet.iterator();
                String eachUser, uid;
                int accountType;

                // Tests the argument's getAccountType, not the value written to jo above. Example:
                // a guest save with uid g2 over stored {u1, type 3}, {g1, type 1}, {g2, type 1}
                // keeps u1, drops g1 and the old g2, and stores the new g2 plus u1.
                if (user.getAccountType() == 1){
                    while (iter.hasNext()){
                        eachUser = iter.next();
                        String decodeString = Base64.decode(eachUser);
                        JSONObject tempJo = new JSONObject(decodeString);
                        uid = tempJo.getString("uid");
                        accountType = tempJo.getInt("accountType");

                        if (!uid.equals(user.getUid()) && accountType != 1){
                            encodeStringSet.add(eachUser);
                        }
                    }
                } else {
                    while (iter.hasNext()){
                        eachUser = iter.next();
                        String decodeString = Base64.decode(eachUser);
                        JSONObject tempJo = new JSONObject(decodeString);
                        uid = tempJo.getString("uid");

                        // For a non-guest save only the entry with the same uid is dropped, so
                        // stored u1 and g1 plus a new u1 give g1 and the new u1.
                        if(!uid.equals(user.getUid())) {
                            encodeStringSet.add(eachUser);
                        }
                    }
                }
            }

            // Reached only when every stored entry decoded; one unreadable entry throws before
            // this write, leaves the set unchanged and returns false.
            StoreUtils.putStringSet(ApplicationHolder.getCurrApplication(), ALL_USER, encodeStringSet);
            return true;
        } catch (Exception e){
            Log.e("UserStore:saveAllLoginUser failed with exception:" , e.getMessage(), e);
            e.printStackTrace();
        }
        return false;
    }

    public ArrayList<UGUser> getAllUser(){
        ArrayList<UGUser> allUserList = new ArrayList<UGUser>();
        try {
            Set<String> allUserStringSet = StoreUtils.getStringSet(ApplicationHolder.getCurrApplication(), ALL_USER);

            if (!allUserStringSet.isEmpty()){
                // Order follows set iteration. An entry that fails to decode or lacks a strictly
                // read field stops the loop, and the users read before it are still returned.
                for (String eachUser : allUserStringSet){

                    String decodeString = Base64.decode(eachUser);
                    JSONObject jo = new JSONObject(decodeString);

                    UGUser user = new UGUser();
                    user.setUid(jo.getString("uid"));
                    user.setName(jo.getString("name"));
                    user.setLoginName(jo.optString("loginName"));
                    user.setToken(jo.getString("token"));
                    user.setAccountType(jo.getInt("accountType"));
                    user.setLastLoginTime(jo.getLong("lastLoginTime"));
                    allUserList.add(user);
                }
            }

        } catch (Exception e){
            Log.e("UserStore:getAllLoginUser failed with exception:" , e.getMessage(), e);
            e.printStackTrace();
        }
        return allUserList;
    }

    //removes the given user from the stored user list
    public boolean deleteFromAllUser(UGUser user){
        try {
            Set<String> allUserStringSet = StoreUtils.getStringSet(ApplicationHolder.getCurrApplication(), ALL_USER);

            Set<String> encodeStringSet = new HashSet<String>();
            if (!allUserStringSet.isEmpty()){
                for (String eachUser : allUserStringSet) {
                    String decodeString = Base64.decode(eachUser);
                    JSONObject jo = new JSONObject(decodeString);
                    // Matching is by uid only; when nothing matches, the same set is written back
                    // and true is still returned.
                    String uid = jo.getString("uid");

                    if(!uid.equals(user.getUid())) {
                        encodeStringSet.add(eachUser);
                    }
                }
            }

            StoreUtils.putStringSet(ApplicationHolder.getCurrApplication(), ALL_USER, encodeStringSet);
            return true;
        } catch (Exception e){
            Log.e("UserStore:saveAllLoginUser failed with exception:" , e.getMessage(), e);
            e.printStackTrace();
        }
        return false;
    }

    public void deleteLoginedUser(){
        // Clears only the logged-in user; the set of all users keeps this user's entry.
        StoreUtils.delete(ApplicationHolder.getCurrApplication(), KEY);
    }

    public void saveFirstPay(boolean flag){
        try {
            StoreUtils.putBoolean(ApplicationHolder.getCurrApplication(), FIRST_PAY, flag);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean isUserFirstPay(){
        try {
            // Defaults to true both when never saved and when reading throws, so a device with no
            // record counts as first pay.
            return StoreUtils.getBoolean(ApplicationHolder.getCurrApplication(), FIRST_PAY, true);
        } catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    public void saveUnReadMsg(boolean flag, String uid){
        try {
            JSONObject jo = new JSONObject();
            // Stored as plain JSON, not Base64, in one slot for all uids: saving for one uid
            // replaces the flag of another.
            jo.put("hasUnReadMsg", flag);
            jo.put("uid", uid);
            StoreUtils.putString(ApplicationHolder.getCurrApplication(), HAS_UNREAD_MSG, jo.toString());
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public String hasUnreadMsg(){
        try {
            // Returns the raw JSON string from saveUnReadMsg, so callers parse hasUnReadMsg and
            // uid themselves; an empty string when reading throws.
            return StoreUtils.getString(ApplicationHolder.getCurrApplication(), HAS_UNREAD_MSG);
        } catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    public void saveTracerouteLog(String tracerouteLog, String networkType, String deviceType, String uid, String roleId){
        try {
            JSONObject jo = new JSONObject();
            jo.put("tracerouteLog", tracerouteLog);
            jo.put("networkType", networkType);
            jo.put("deviceType", deviceType);
            jo.put("uid", uid);
            jo.put("roleId", roleId);

            // Only the last traceroute log is kept, as plain JSON; each save replaces the earlier
            // one.
            StoreUtils.putString(ApplicationHolder.getCurrApplication(), HAS_TRACEROUTE_LOG, jo.toString());
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public String hasTracerouteLog(){
        try {
            // Returns the raw JSON from saveTracerouteLog, or an empty string when reading throws.
            return StoreUtils.getString(ApplicationHolder.getCurrApplication(), HAS_TRACEROUTE_LOG);
        } catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    public void saveLogout(boolean flag){
        try {
            StoreUtils.putBoolean(ApplicationHolder.getCurrApplication(), USER_LOGOUT, flag);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean isUserLogout(){
        try {
            // Defaults to false when never saved or when reading throws.
            return StoreUtils.getBoolean(ApplicationHolder.getCurrApplication(), USER_LOGOUT, false);
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public void saveLastCommunityId(int cid){
        try {
            StoreUtils.putInt(ApplicationHolder.getCurrApplication(), LAST_COMMUNITY_ID, cid);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public int getLastCommunityId(){
        try {
            // 0 both when no id was saved and when reading throws.
            return StoreUtils.getInt(ApplicationHolder.getCurrApplication(), LAST_COMMUNITY_ID, 0);
        } catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    public void saveFirstOpen(boolean flag){
        try {
            StoreUtils.putBoolean(ApplicationHolder.getCurrApplication(), FIRST_OPEN, flag);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean isUserFirstOpen(){
        try {
            // Same default rule as isUserFirstPay: true until saveFirstOpen stores another value.
            return StoreUtils.getBoolean(ApplicationHolder.getCurrApplication(), FIRST_OPEN, true);
        } catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    public void saveStringToStoreUtils(String key, String value){
        try {
            // A key equal to one of the constants above, such as ug.store.user, replaces that
            // entry, whose reader then decodes this value.
            StoreUtils.putString(ApplicationHolder.getCurrApplication(), key, value);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public String getStringToStoreUtils(String key){
        try {
            return StoreUtils.getString(ApplicationHolder.getCurrApplication(), key);
        } catch (Exception e){
            // An empty string when reading throws.
            e.printStackTrace();
        }
        return "";
    }
}
