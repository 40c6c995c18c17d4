package com.bratetix.live.entity;

import java.io.Serializable;

/**
 * Room server: a user left the mic (userInfoUpdate "lianmai_user"): the seat index.
 */
public class XiaMaiInfo implements Serializable {
    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
