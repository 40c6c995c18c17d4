/*
 * Holds the list answer as plain data: each LiveItem describes one room and points at its anchor
 * through a User of this class's own. Room fields and anchor fields are kept apart, so a screen
 * needs item.getAnchor() for names and ids and the item itself for images, place and counts.
 * Nothing here parses or checks a value.
 */
package com.bratetix.iddzb.pojo.home;

import com.bratetix.iddzb.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of the v2/live/list/* calls (hot, follow, nearby, xiaoyuan, anchor-tag): rooms that
 * are live, each with its anchor.
 */
public class LiveListResponse extends ResponseResult {
    /**
     * Null until setData is called; getData returns this same list, not a copy.
     */
    private ArrayList<LiveItem> data;

    public ArrayList<LiveItem> getData() {
        return data;
    }

    public void setData(ArrayList<LiveItem> data) {
        this.data = data;
    }

    /**
     * Serializable, and serializing a room also writes its anchor, which works because User is
     * Serializable too.
     */
    public static class LiveItem implements Serializable {
        /**
         * Null when the room came without an anchor, so reading a nickname or id through it needs
         * a null check.
         */
        private User anchor;
        private String img1;
        private String img2;
        private String location;
        /**
         * people_num is text, not a number, so a caller that counts or sorts by it must parse it
         * and deal with null or non-digit text.
         */
        private String people_num;
        /**
         * endtime is kept as text and not parsed here.
         */
        private String endtime;

        public User getAnchor() {
            return anchor;
        }

        public void setAnchor(User anchor) {
            this.anchor = anchor;
        }

        public String getImg1() {
            return img1;
        }

        public void setImg1(String img1) {
            this.img1 = img1;
        }

        public String getImg2() {
            return img2;
        }

        public void setImg2(String img2) {
            this.img2 = img2;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public String getPeople_num() {
            return people_num;
        }

        public void setPeople_num(String people_num) {
            this.people_num = people_num;
        }

        public String getEndtime() {
            return endtime;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }
    }

    /**
     * A separate class from the User types in the other answers: it has live_banner and haoma but
     * no summary, so values cannot be moved between them without copying field by field.
     */
    public static class User implements Serializable {
        private String nickname;
        private String gender;
        private String id;
        private String update_avatar_time;
        private String live_banner;
        /**
         * Reads 0 when never set, since it is a primitive long.
         */
        private long vip_util;
        private String rank_id;
        private String haoma;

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

        public String getLive_banner() {
            return live_banner;
        }

        public void setLive_banner(String live_banner) {
            this.live_banner = live_banner;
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

        public String getHaoma() {
            return haoma;
        }

        public void setHaoma(String haoma) {
            this.haoma = haoma;
        }
    }
}
