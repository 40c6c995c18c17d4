/*
 * Holds one mic-join event as three plain values that the getters and setters pass through
 * unchanged, with no checks.
 */
package com.bratetix.live.entity;

import java.io.Serializable;

/**
 * Room server: a user joined the mic (userInfoUpdate "lianmai_user"): number, stream url, seat.
 */
public class ShangMaiInfo implements Serializable {
    private String usernumber;
    private String videourl;
    /**
     * An int, so a holder whose setter was never called reports seat 0 rather than null.
     */
    private int index;

    public String getUsernumber() {
        return usernumber;
    }

    public void setUsernumber(String usernumber) {
        this.usernumber = usernumber;
    }

    public String getVideourl() {
        return videourl;
    }

    public void setVideourl(String videourl) {
        this.videourl = videourl;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
