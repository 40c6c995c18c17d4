/*
 * Carries the target's id and name as a Serializable pair; nothing here checks either value.
 */
package com.bratetix.iddzb.entity.event;

import java.io.Serializable;

/**
 * Asks the room screen to open a private chat with a user.
 */
public class RoomChatEvent implements Serializable {
    private String userid;
    private String username;

    public RoomChatEvent() {
    }

    /**
     * Either argument may be null; the constructor stores both as given.
     */
    public RoomChatEvent(String userid, String username) {
        this.userid = userid;
        this.username = username;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
