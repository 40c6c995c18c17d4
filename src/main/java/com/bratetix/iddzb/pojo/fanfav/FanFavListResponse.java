/*
 * Holds the list answer as plain data. The list in data is made of ListItem wrappers, each
 * pointing at one User through target, so a user's fields are reached as
 * item.getTarget().getNickname() and the like. Nothing here checks or converts a value: unset
 * references stay null and unset numbers stay zero.
 */
package com.bratetix.iddzb.pojo.fanfav;

import com.bratetix.iddzb.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of v2/friends: each ListItem holds the other user as target.
 */
public class FanFavListResponse extends ResponseResult {
    /**
     * Null until setData is called, so a missing list and an empty one reach callers as different
     * cases.
     */
    private ArrayList<ListItem> data;

    /**
     * Returns the stored list itself, not a copy, so a caller that adds or removes items changes
     * this response.
     */
    public ArrayList<ListItem> getData() {
        return data;
    }

    public void setData(ArrayList<ListItem> data) {
        this.data = data;
    }

    /**
     * Serializable, and serializing an item also writes its target, which works only because User
     * is Serializable as well.
     */
    public static class ListItem implements Serializable {
        /**
         * Null when the item was filled without a target, so code reaching through it must check
         * first.
         */
        private User target;

        public User getTarget() {
            return target;
        }

        public void setTarget(User target) {
            this.target = target;
        }
    }

    public static class User implements Serializable {
        private String nickname;
        private String gender;
        private String id;
        private String update_avatar_time;
        /**
         * A primitive long, so it reads 0 when never set and a zero cannot be told apart from an
         * absent value.
         */
        private long vip_util;
        private String rank_id;
        private String summary;

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUpdate_avatar_time() {
            return update_avatar_time;
        }

        public void setUpdate_avatar_time(String update_avatar_time) {
            this.update_avatar_time = update_avatar_time;
        }

        public long getVip_util() {
            return vip_util;
        }

        public void setVip_util(long vip_util) {
            this.vip_util = vip_util;
        }

        public String getRank_id() {
            return rank_id;
        }

        public void setRank_id(String rank_id) {
            this.rank_id = rank_id;
        }

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }
    }
}
