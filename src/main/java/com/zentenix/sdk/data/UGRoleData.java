/*
 * A mutable holder for the role fields a game reports: type, uid, role id, name and level, server
 * id and name, and vip, each set one at a time through its setter. No field is checked or given a
 * default.
 */
package com.zentenix.sdk.data;

/**
 * The game's role, given to {@code SDKManager.submitGameData}. Type: 1 create role, 2 enter game,
 * 3 level up, 4 exit.
 */
public class UGRoleData {
    /**
     * type is a boxed Integer, so an unset type is null rather than 0, and unboxing it into an int
     * throws NullPointerException.
     */
    private Integer type;
    private String uid;
    private String roleID;
    private String roleName;
    /**
     * Level and vip are kept as strings, so whatever text the game passes is stored unchanged.
     */
    private String roleLevel;
    private String serverID;
    private String serverName;
    private String vip;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }
}
