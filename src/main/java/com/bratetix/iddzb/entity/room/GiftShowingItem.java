/*
 * Pairs a ShowingGiftView with a MessageItem, storing both references as given; either may be null
 * until set.
 */
package com.bratetix.iddzb.entity.room;

import com.bratetix.iddzb.widget.view.ShowingGiftView;

import java.io.Serializable;

public class GiftShowingItem implements Serializable{
    /**
     * Not transient, so serializing an instance with a non-null view requires ShowingGiftView to
     * be serializable.
     */
    private ShowingGiftView giftview;
    private MessageItem giftitem;

    public ShowingGiftView getGiftview() {
        return giftview;
    }

    public void setGiftview(ShowingGiftView giftview) {
        this.giftview = giftview;
    }

    public MessageItem getGiftitem() {
        return giftitem;
    }

    public void setGiftitem(MessageItem giftitem) {
        this.giftitem = giftitem;
    }
}
