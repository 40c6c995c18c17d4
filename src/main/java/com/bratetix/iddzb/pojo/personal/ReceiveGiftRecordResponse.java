/*
 * Holds a list of received gifts, each Item linking the sender through consumer and the gift
 * through item, with the time kept as text. User and Gift are this answer's own small classes.
 * Values are stored as given, with no checks.
 */
package com.bratetix.iddzb.pojo.personal;

import com.bratetix.iddzb.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of v2/user/gift/receive/list: gifts received, with who sent them.
 */
public class ReceiveGiftRecordResponse extends ResponseResult {
    /**
     * Unlike the other list answers, the list field here is items, not data, with getItems and
     * setItems to match.
     */
    private ArrayList<Item> items;

    public ArrayList<Item> getItems() {
        return items;
    }

    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }

    public static class Item implements Serializable {
        /**
         * Text, not parsed here.
         */
        private String created_at;
        /**
         * Null when the answer lacked a sender, so reading a nickname through it needs a check.
         */
        private User consumer;
        /**
         * A Gift, not a nested Item: despite the name it holds the gift's name and icon.
         */
        private Gift item;

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public User getConsumer() {
            return consumer;
        }

        public void setConsumer(User consumer) {
            this.consumer = consumer;
        }

        public Gift getItem() {
            return item;
        }

        public void setItem(Gift item) {
            this.item = item;
        }
    }

    /**
     * Keeps only id, nickname and update_avatar_time, fewer fields than the User classes of the
     * other list answers.
     */
    public static class User implements Serializable {
        private String id;
        private String nickname;
        private String update_avatar_time;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getUpdate_avatar_time() {
            return update_avatar_time;
        }

        public void setUpdate_avatar_time(String update_avatar_time) {
            this.update_avatar_time = update_avatar_time;
        }
    }

    /**
     * Only a name and an icon as strings; no price or count is kept.
     */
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
