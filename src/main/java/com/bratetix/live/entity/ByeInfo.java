/*
 * Plain bean for one leave event: each field stays empty (null, or 0 for level) until its setter
 * fills it, and no getter checks or converts anything.
 */
package com.bratetix.live.entity;

import java.io.Serializable;

/**
 * Room server: a viewer left the room ("bye"). The room screens add the nickname and level.
 */
public class ByeInfo implements Serializable {
    private String userid;
    private String usernumber;
    private String nickname;
    /**
     * Level is an int here, unlike the text levels of the chat and like events, so an unset level
     * reads as 0.
     */
    private int level;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsernumber() {
        return usernumber;
    }

    public void setUsernumber(String usernumber) {
        this.usernumber = usernumber;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
