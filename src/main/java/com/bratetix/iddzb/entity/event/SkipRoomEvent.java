/*
 * Carries a single room number string, which stays null until setRoomnumber is called.
 */
package com.bratetix.iddzb.entity.event;

import java.io.Serializable;

public class SkipRoomEvent implements Serializable {
    public String getRoomnumber() {
        return roomnumber;
    }

    public void setRoomnumber(String roomnumber) {
        this.roomnumber = roomnumber;
    }

    private String roomnumber;
}
