/*
 * Holds a WelcomInfo and a UserList.User together with an int type whose named values are WELCOME
 * and GET. The two payloads are set independently, so type does not guarantee which one is
 * non-null. type defaults to 0, the WELCOME value.
 */
package com.bratetix.iddzb.entity.room;

import com.bratetix.iddzb.pojo.room.UserList;
import com.bratetix.live.entity.WelcomInfo;

import java.io.Serializable;

public class UserItem implements Serializable {
    public static final int WELCOME = 0;
    public static final int GET = 1;



    private int type;
    private WelcomInfo welcominfo;
    private UserList.User user;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public WelcomInfo getWelcominfo() {
        return welcominfo;
    }

    public void setWelcominfo(WelcomInfo welcominfo) {
        this.welcominfo = welcominfo;
    }

    public UserList.User getUser() {
        return user;
    }

    public void setUser(UserList.User user) {
        this.user = user;
    }
}
