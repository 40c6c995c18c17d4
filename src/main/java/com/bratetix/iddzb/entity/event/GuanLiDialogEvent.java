/*
 * Pairs a user id string with a boolean ban flag, both settable after construction.
 */
package com.bratetix.iddzb.entity.event;

import java.io.Serializable;

public class GuanLiDialogEvent implements Serializable {
    private String userid;
    private boolean isban;

    public boolean isban() {
        return isban;
    }

    public void setIsban(boolean isban) {
        this.isban = isban;
    }

    /**
     * The only constructor takes both values, so every instance starts with an explicit flag and a
     * user id, which may be null.
     */
    public GuanLiDialogEvent(String userid, boolean isban) {
        setUserid(userid);
        setIsban(isban);
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
