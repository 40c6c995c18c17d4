package com.bratetix.iddzb.entity.event;

import java.io.Serializable;

/**
 * Asks the room screen to switch a user's chat permission (switchChat).
 */
public class SwitchChatEvent implements Serializable {
    private String userid;

    public SwitchChatEvent() {
    }

    public SwitchChatEvent(String userid) {
        this.userid = userid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
