package com.bratetix.iddzb.entity.event;

import java.io.Serializable;

/**
 * Asks the room screen to set or cancel the room admin role of a user (toggleAdmin).
 */
public class AdminEvent implements Serializable {
    private String userid;

    public AdminEvent() {
    }

    public AdminEvent(String userid) {
        this.userid = userid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
