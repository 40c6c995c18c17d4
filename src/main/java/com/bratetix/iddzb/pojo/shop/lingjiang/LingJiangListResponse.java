/*
 * Holds one page of prize records as LingJiangItem entries. Each entry ties a winner's userid,
 * nickname and avatar time to a prize name, an image path and a created_at time. Only created_at
 * is numeric; the rest is text and is kept as given.
 */
package com.bratetix.iddzb.pojo.shop.lingjiang;

import com.bratetix.iddzb.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of v2/lingjiang/list: one page of the prize podium (领奖台), newest first: who won
 * (userid, nickname, update_avatar_time), which prize (name, image as a server path) and when
 * (created_at, seconds).
 */
public class LingJiangListResponse extends ResponseResult {
    private ArrayList<LingJiangItem> data;

    public ArrayList<LingJiangItem> getData() {
        return data;
    }

    public void setData(ArrayList<LingJiangItem> data) {
        this.data = data;
    }

    public static class LingJiangItem implements Serializable {
        /**
         * The record's own id, separate from userid, which identifies the winner.
         */
        private String id;
        private String userid;
        private String nickname;
        private String update_avatar_time;
        private String name;
        private String image;
        /**
         * A long of seconds. For java.util.Date or System.currentTimeMillis it must be multiplied
         * by 1000, so 90 seconds becomes 90000 milliseconds. It reads 0 when unset.
         */
        private long created_at;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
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

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public long getCreated_at() {
            return created_at;
        }

        public void setCreated_at(long created_at) {
            this.created_at = created_at;
        }
    }
}
