package com.bratetix.iddzb.entity.event;

import java.io.Serializable;

/**
 * Asks the room screen to open the gift list aimed at a user.
 */
public class SendGiftEvent implements Serializable {
    private String userid;

    public SendGiftEvent() {
    }

    public SendGiftEvent(String userid) {
        this.userid = userid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
