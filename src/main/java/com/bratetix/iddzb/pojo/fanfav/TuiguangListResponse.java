/*
 * Holds the list answer as plain data. Unlike FanFavListResponse, data holds User objects directly
 * with no wrapper, and each User carries is_follow on top of the same seven other fields. Values
 * are stored and returned as given, with no checks.
 */
package com.bratetix.iddzb.pojo.fanfav;

import com.bratetix.iddzb.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of v2/tuiguang_users: the users this user has brought in.
 */
public class TuiguangListResponse extends ResponseResult {
    /**
     * Null until setData is called; getData hands back this same list, not a copy, so changes by a
     * caller show here.
     */
    private ArrayList<User> data;

    public ArrayList<User> getData() {
        return data;
    }

    public void setData(ArrayList<User> data) {
        this.data = data;
    }

    /**
     * A separate class from FanFavListResponse.User, so a user cannot be passed from one answer to
     * the other without copying field by field.
     */
    public static class User implements Serializable {
        private String nickname;
        private String gender;
        private String id;
        private String update_avatar_time;
        /**
         * Reads 0 when never set, since it is a primitive long.
         */
        private long vip_util;
        private String rank_id;
        private String summary;
        /**
         * Held as text, not a boolean, so callers compare the string themselves and must allow for
         * null.
         */
        private String is_follow;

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

        public String getIs_follow() {
            return is_follow;
        }

        public void setIs_follow(String is_follow) {
            this.is_follow = is_follow;
        }
    }
}
