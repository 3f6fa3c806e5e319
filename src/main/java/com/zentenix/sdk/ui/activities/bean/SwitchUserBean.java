package com.zentenix.sdk.ui.activities.bean;

import com.zentenix.sdk.data.UGUser;

/**
 * A stored account in the switch-account list, with whether it is the one picked.
 */
public class SwitchUserBean {

    private UGUser ugUser;
    private boolean check;

    public UGUser getUgUser() {
        return ugUser;
    }

    public void setUgUser(UGUser ugUser) {
        this.ugUser = ugUser;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
