/*
 * Holds a room number, a user name, a user id and an int type. The three public constants give
 * named type values, but setType accepts any int.
 */
package com.bratetix.iddzb.entity.event;

import java.io.Serializable;

public class XmppEvent implements Serializable {


    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    private String username;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    private String userid;

    public static final int WATCHLIVE = 0;
    public static final int NOTICELIST = 1;
    public static final int CHAT = 2;

    private String roomnumber;

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    /**
     * Defaults to 0, equal to WATCHLIVE, when setType is never called.
     */
    private int Type;

    public XmppEvent() {
    }

    /**
     * Sets only the room number; username, userid and type keep their defaults of null, null and
     * 0.
     */
    public XmppEvent(String roomnumber) {
        setRoomnumber(roomnumber);
    }

    public String getRoomnumber() {
        return roomnumber;
    }

    public void setRoomnumber(String roomnumber) {
        this.roomnumber = roomnumber;
    }
}
