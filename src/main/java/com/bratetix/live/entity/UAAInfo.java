/*
 * Holds the id and nickname of the cut-off user as plain strings; both stay null until set, and
 * the setters store any value, null included.
 */
package com.bratetix.live.entity;

import java.io.Serializable;

/**
 * Room server: a user was cut off (userInfoUpdate "UAA").
 */
public class UAAInfo implements Serializable {
    private String userid;
    private String nickname;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
