/*
 * Holds one answer of the sent-gift list: a list of Item records plus the fly-message count on the
 * outer object. Each Item links a send time to a Gift and to a receiving User. A screen reaches a
 * gift's name or icon, or a receiver's nickname, through an Item, since Item is the only type here
 * that refers to Gift and User.
 */
package com.bratetix.iddzb.pojo.personal;

import com.bratetix.iddzb.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of v2/user/gift/send/list: gifts sent, with who got them; bullet_count is the number
 * of fly messages sent.
 */
public class SendGiftRecordResponse extends ResponseResult {
    /**
     * Null until setItems runs. getItems hands back this same list, so edits to it show through
     * this object.
     */
    private ArrayList<Item> items;
    /**
     * A primitive, so it reads 0 when never set rather than null.
     */
    private int bullet_count;

    public ArrayList<Item> getItems() {
        return items;
    }

    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }

    public int getBullet_count() {
        return bullet_count;
    }

    public void setBullet_count(int bullet_count) {
        this.bullet_count = bullet_count;
    }

    public static class Item implements Serializable {
        /**
         * Kept as text and never parsed; no date handling happens in this class.
         */
        private String created_at;
        private Gift item;
        private User receiver;

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public Gift getItem() {
            return item;
        }

        public void setItem(Gift item) {
            this.item = item;
        }

        public User getReceiver() {
            return receiver;
        }

        public void setReceiver(User receiver) {
            this.receiver = receiver;
        }
    }

    public static class User implements Serializable {
        private String nickname;

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }
    }

    public static class Gift implements Serializable {
        private String name;
        private String icon;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }
}
