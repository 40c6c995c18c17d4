package com.bratetix.live.entity;

import java.io.Serializable;

/**
 * Room server: a fly message (a gift with id "3", sendGiftResult SFM...): text, sender, the
 * sender's new balance (fromyue), the anchor's new points (topoint) and balance (toyue,
 * "exception" when the server sent none).
 */
public class SFMInfo implements Serializable {
    private String roomnumber;
    private String msg;
    private String fromid;
    private String fromname;
    private String fromyue;
    private String topoint;
    private String toyue;
    private CostumFlyMsgExtra extra;

    public String getRoomnumber() {
        return roomnumber;
    }

    public void setRoomnumber(String roomnumber) {
        this.roomnumber = roomnumber;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getFromid() {
        return fromid;
    }

    public void setFromid(String fromid) {
        this.fromid = fromid;
    }

    public String getFromname() {
        return fromname;
    }

    public void setFromname(String fromname) {
        this.fromname = fromname;
    }

    public String getFromyue() {
        return fromyue;
    }

    public void setFromyue(String fromyue) {
        this.fromyue = fromyue;
    }

    public String getTopoint() {
        return topoint;
    }

    public void setTopoint(String topoint) {
        this.topoint = topoint;
    }

    public String getToyue() {
        return toyue;
    }

    public void setToyue(String toyue) {
        this.toyue = toyue;
    }

    public CostumFlyMsgExtra getExtra() {
        return extra;
    }

    public void setExtra(CostumFlyMsgExtra extra) {
        this.extra = extra;
    }
}
