package com.bratetix.iddzb.entity.event;

import java.io.Serializable;

/**
 * Asks the room screen to request a mic link (lianmai) with a user: userid and the user's
 * room number (usernumber, the haoma).
 */
public class ContactEvent implements Serializable {
    private String userid;
    private String usernumber;

    public ContactEvent() {
    }

    public ContactEvent(String userid, String usernumber) {
        this.userid = userid;
        this.usernumber = usernumber;
    }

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
}
