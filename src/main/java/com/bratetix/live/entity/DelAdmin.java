package com.bratetix.live.entity;

import java.io.Serializable;

/**
 * Room server: a user lost the room admin role (userInfoUpdate "setadmindel").
 */
public class DelAdmin implements Serializable {
    private String userid;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
