package com.bratetix.iddzb.entity.event;

import java.io.Serializable;

/**
 * Total of unread notices and chat messages, for the badges.
 */
public class ShowUnreadEvent implements Serializable {
    private int count;

    public ShowUnreadEvent() {
    }

    public ShowUnreadEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
