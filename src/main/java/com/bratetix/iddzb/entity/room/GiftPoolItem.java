/*
 * Holds a sender id, a receiver id and a gift id, a list of MessageItem gifts, an int attach value
 * and lasttime. Nothing here keeps the list consistent with the ids. The list is null until
 * setGifts is called and is returned by reference, so edits made by a caller change this item.
 */
package com.bratetix.iddzb.entity.room;

import java.io.Serializable;
import java.util.ArrayList;

public class GiftPoolItem implements Serializable {
    private int attach;
    private String fromid;
    private String toid;
    private String giftid;
    private long lasttime;//上次发送时间
    private ArrayList<MessageItem> gifts;

    public int getAttach() {
        return attach;
    }

    public void setAttach(int attach) {
        this.attach = attach;
    }

    public String getFromid() {
        return fromid;
    }

    public void setFromid(String fromid) {
        this.fromid = fromid;
    }

    public String getToid() {
        return toid;
    }

    public void setToid(String toid) {
        this.toid = toid;
    }

    public String getGiftid() {
        return giftid;
    }

    public void setGiftid(String giftid) {
        this.giftid = giftid;
    }

    /**
     * Returns 0 when never set; this class fixes no time unit.
     */
    public long getLasttime() {
        return lasttime;
    }

    public void setLasttime(long lasttime) {
        this.lasttime = lasttime;
    }

    public ArrayList<MessageItem> getGifts() {
        return gifts;
    }

    public void setGifts(ArrayList<MessageItem> gifts) {
        this.gifts = gifts;
    }
}
