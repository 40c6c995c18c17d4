package com.bratetix.iddzb.entity.event;

import java.io.Serializable;

/**
 * A gift from the bag was sent: id is the gift id, count how many were used, so the bag
 * counts go down by count.
 */
public class NotifyBagCountEvent implements Serializable {
    private String id;
    private int count;

    public NotifyBagCountEvent() {
    }

    public NotifyBagCountEvent(String id, int count) {
        this.id = id;
        this.count = count;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
