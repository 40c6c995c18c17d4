/*
 * Plain bean for one mic-join request. Its three text fields start as null and are set and read
 * only through their getters and setters, with nothing checked or trimmed.
 */
package com.bratetix.live.entity;

import java.io.Serializable;

/**
 * Room server: a viewer asks to join the mic (userInfoUpdate "lianmai_message").
 */
public class LianMaiRequestInfo implements Serializable {
    private String userid;
    private String usernumber;
    private String nickname;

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
}
