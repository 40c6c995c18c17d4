package com.bratetix.live.entity;

import java.io.Serializable;

/**
 * Room server: a user was made room admin (userInfoUpdate "setadminadd").
 */
public class AddAdmin implements Serializable {
    private String userid;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
