/*
 * Wraps a shop gift or a bag item for a gift list, along with a selection flag. SHOP and BAG give
 * values for type, but gifts and bags are stored independently, so type alone does not guarantee
 * which of them is non-null.
 */
package com.bratetix.iddzb.entity.room;

import com.bratetix.iddzb.pojo.room.BagListResponse;
import com.bratetix.iddzb.pojo.room.GiftListResponse;

import java.io.Serializable;

public class GiftListItem implements Serializable {
    public static final int SHOP = 0;
    public static final int BAG = 1;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public GiftListResponse.Gift getGifts() {
        return gifts;
    }

    public void setGifts(GiftListResponse.Gift gifts) {
        this.gifts = gifts;
    }

    public BagListResponse.BagItem getBags() {
        return bags;
    }

    public void setBags(BagListResponse.BagItem bags) {
        this.bags = bags;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Defaults to 0, the SHOP value, and selected defaults to false.
     */
    private int type;
    private GiftListResponse.Gift gifts;
    private BagListResponse.BagItem bags;
    private boolean selected;
}
