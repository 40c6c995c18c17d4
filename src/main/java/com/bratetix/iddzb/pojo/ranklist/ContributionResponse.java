/*
 * Holds a ranking answer as a list of ContributionItem rows. Each row points to two User objects,
 * the giver and the anchor, plus the amount and, on gift lists, the gift's name and image. The
 * same User type serves both sides, so its follow flag, rank and vip time describe whichever
 * person it sits in. Fields that are never set read null, or 0 for vip_util.
 */
package com.bratetix.iddzb.pojo.ranklist;

import com.bratetix.iddzb.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Ranking and contribution lists (v2/rankinglist/*): consumer is the giver, receiver the
 * anchor, total the amount; gift lists also name the gift.
 */
public class ContributionResponse extends ResponseResult {
    /**
     * Null until setData runs. The getter gives back this same list, not a copy.
     */
    private ArrayList<ContributionItem> data;

    public ArrayList<ContributionItem> getData() {
        return data;
    }

    public void setData(ArrayList<ContributionItem> data) {
        this.data = data;
    }

    public static class ContributionItem implements Serializable {
        private User consumer;
        /**
         * Text, not a number, so sorting or summing rows needs parsing first; compared as text,
         * "9" sorts after "10".
         */
        private String total;
        private String giftname;
        /**
         * Kept as given; no path or address is built from it here.
         */
        private String giftimage;
        private User receiver;

        public User getConsumer() {
            return consumer;
        }

        public void setConsumer(User consumer) {
            this.consumer = consumer;
        }

        public String getTotal() {
            return total;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        public String getGiftname() {
            return giftname;
        }

        public void setGiftname(String giftname) {
            this.giftname = giftname;
        }

        public String getGiftimage() {
            return giftimage;
        }

        public void setGiftimage(String giftimage) {
            this.giftimage = giftimage;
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
        private String gender;
        private String id;
        private String update_avatar_time;
        /**
         * The only numeric field of User. As a long it reads 0 when never set, unlike the text
         * fields beside it, which read null.
         */
        private long vip_util;
        private String rank_id;
        /**
         * Kept as text like the other flags; no value is read or checked in this class.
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

        public String getIs_follow() {
            return is_follow;
        }

        public void setIs_follow(String is_follow) {
            this.is_follow = is_follow;
        }
    }
}
