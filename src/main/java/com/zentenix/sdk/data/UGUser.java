/*
 * A mutable account record filled field by field. The loginName and passportID getters turn null
 * into "", newAccount is kept as an int but read as a boolean, and accountStates starts at 1, so
 * an account whose state is never set reads as normal.
 */
package com.zentenix.sdk.data;

/**
 * A logged-in account. Account type: 1 guest, 2 email, 3 Google, 4 Facebook, 6 TikTok. Account
 * states: 1 normal, 0 deleted, other values deletion pending.
 */
public class UGUser {
    private String uid;
    private String name;
    /**
     * Defaults to "", but the setter can store null; getLoginName maps null back to "".
     */
    private String loginName = "";
    private String token;
    /**
     * Any non-zero value, not only 1, makes isNewAccount return true.
     */
    private int newAccount;
    /**
     * Defaults to "", but the setter can store null; getPassportID maps null back to "".
     */
    private String passportID = "";
    private int accountType;
    private int accountStates = 1;
    private int loginType;
    private String catID;
    // A freshly parsed login is dated now; a user restored from the store gets its saved time.
    private long lastLoginTime = System.currentTimeMillis();

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLoginName() {
        return loginName == null ? "" : loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isNewAccount() {
        return newAccount != 0;
    }

    public void setNewAccount(int newAccount) {
        this.newAccount = newAccount;
    }

    /** The bound email, or "". */
    public String getPassportID() {
        return passportID == null ? "" : passportID;
    }

    public void setPassportID(String passportID) {
        this.passportID = passportID;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public int getAccountStates() {
        return accountStates;
    }

    public void setAccountStates(int accountStates) {
        this.accountStates = accountStates;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setCatID(String catID) {
        this.catID = catID;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }
}
