package com.bratetix.iddzb.entity.event;

import java.io.Serializable;

/**
 * Follow state of the room's anchor changed from a dialog: event 0 = followed, 1 = unfollowed.
 */
public class FocusRoomerEvent implements Serializable {
    private int event;

    public FocusRoomerEvent() {
    }

    public FocusRoomerEvent(int event) {
        this.event = event;
    }

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }
}
