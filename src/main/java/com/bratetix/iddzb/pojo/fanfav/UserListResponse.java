/*
 * Models a response that carries a list of User records on top of whatever ResponseResult holds.
 * Each User nests a list of Oauths, one Switchs and a list of Device entries. Setters only assign
 * and getters only return, with no checks or copies, so a list passed to a setter is the same list
 * the getter later hands back. Every nested type implements Serializable, as do String and
 * ArrayList, so a User and everything it holds can be Java-serialized as one object graph. The one
 * computed value is Device.getLast_active, which scales its stored number by 1000.
 */
package com.bratetix.iddzb.pojo.fanfav;

import com.bratetix.iddzb.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The user list in data sits beside whatever status fields ResponseResult declares, and stays null
 * until setData assigns it.
 */
public class UserListResponse extends ResponseResult {

    /**
     * Package-private, unlike the other fields here, so classes in the same package can read or
     * replace the list without going through the accessors.
     */
    ArrayList<User> data;

    public ArrayList<User> getData() {
        return data;
    }

    /**
     * Stores the caller's list itself, not a copy, so changes the caller later makes to that list
     * show through getData.
     */
    public void setData(ArrayList<User> data) {
        this.data = data;
    }


    /**
     * One user record. Most fields are Strings, so values such as balance, ticket or total_ticket
     * arrive as text and must be parsed by whoever uses them. The long fields read as 0 when never
     * set and the String fields read as null, so for the longs a missing value and a real zero
     * look the same.
     */
    public static class User implements Serializable {
        private String id;
        private String nickname;
        private String avatar;
        private String update_avatar_time;
        private String gender;
        private String balance;
        private String total_ticket;
        private String total_send_gift;
        private String ticket;
        private String rank_id;
        private String anchor_rank_id;
        private long vip_util;
        private long person_verify;
        private String unique_id;
        private String summary;
        private String reg_time;
        private String job;
        private String emotion;
        private long exp;
        private String birthday;
        private String haoma;
        private String im_uid;
        private String im_sig;
        private String beibei_verify;
        private String constellation;
        private String hometown_province;
        private String hometown_city;
        /**
         * is_follow is a String rather than a boolean, so callers compare its text instead of
         * testing a flag, and null is possible when it was never set.
         */
        private String is_follow;
        private long fans_num;
        private long follow_num;
        /**
         * oauths, switchs and devices can all be null when never set, and their getters return
         * whatever is stored, so callers should null-check before iterating or reading from them.
         */
        private ArrayList<Oauths> oauths;
        /**
         * A single Switchs object, not a list, holding this user's three int switches.
         */
        private Switchs switchs;
        private String live_banner;
        private ArrayList<Device> devices;//该用户已登陆的设备


        public String getUpdate_avatar_time() {
            return update_avatar_time;
        }

        public void setUpdate_avatar_time(String update_avatar_time) {
            this.update_avatar_time = update_avatar_time;
        }

        public String getAnchor_rank_id() {
            return anchor_rank_id;
        }

        public void setAnchor_rank_id(String anchor_rank_id) {
            this.anchor_rank_id = anchor_rank_id;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getBalance() {
            return balance;
        }

        public void setBalance(String balance) {
            this.balance = balance;
        }

        public String getBeibei_verify() {
            return beibei_verify;
        }

        public void setBeibei_verify(String beibei_verify) {
            this.beibei_verify = beibei_verify;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getConstellation() {
            return constellation;
        }

        public void setConstellation(String constellation) {
            this.constellation = constellation;
        }

        /**
         * Returns the list stored by setDevices itself, so adding or removing entries through it
         * changes this User.
         */
        public ArrayList<Device> getDevices() {
            return devices;
        }

        public void setDevices(ArrayList<Device> devices) {
            this.devices = devices;
        }

        public String getEmotion() {
            return emotion;
        }

        public void setEmotion(String emotion) {
            this.emotion = emotion;
        }

        public long getExp() {
            return exp;
        }

        public void setExp(long exp) {
            this.exp = exp;
        }

        /**
         * fans_num and follow_num are longs, so a count the response never carried reads as 0, not
         * as missing.
         */
        public long getFans_num() {
            return fans_num;
        }

        public void setFans_num(long fans_num) {
            this.fans_num = fans_num;
        }

        public long getFollow_num() {
            return follow_num;
        }

        public void setFollow_num(long follow_num) {
            this.follow_num = follow_num;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getHaoma() {
            return haoma;
        }

        public void setHaoma(String haoma) {
            this.haoma = haoma;
        }

        public String getHometown_city() {
            return hometown_city;
        }

        public void setHometown_city(String hometown_city) {
            this.hometown_city = hometown_city;
        }

        public String getHometown_province() {
            return hometown_province;
        }

        public void setHometown_province(String hometown_province) {
            this.hometown_province = hometown_province;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getIm_sig() {
            return im_sig;
        }

        public void setIm_sig(String im_sig) {
            this.im_sig = im_sig;
        }

        public String getIm_uid() {
            return im_uid;
        }

        public void setIm_uid(String im_uid) {
            this.im_uid = im_uid;
        }

        public String getIs_follow() {
            return is_follow;
        }

        public void setIs_follow(String is_follow) {
            this.is_follow = is_follow;
        }

        public String getJob() {
            return job;
        }

        public void setJob(String job) {
            this.job = job;
        }

        public String getLive_banner() {
            return live_banner;
        }

        public void setLive_banner(String live_banner) {
            this.live_banner = live_banner;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public long getPerson_verify() {
            return person_verify;
        }

        public void setPerson_verify(long person_verify) {
            this.person_verify = person_verify;
        }

        public String getRank_id() {
            return rank_id;
        }

        public void setRank_id(String rank_id) {
            this.rank_id = rank_id;
        }

        public String getReg_time() {
            return reg_time;
        }

        public void setReg_time(String reg_time) {
            this.reg_time = reg_time;
        }

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public String getTicket() {
            return ticket;
        }

        public void setTicket(String ticket) {
            this.ticket = ticket;
        }

        public String getTotal_send_gift() {
            return total_send_gift;
        }

        public void setTotal_send_gift(String total_send_gift) {
            this.total_send_gift = total_send_gift;
        }

        public String getTotal_ticket() {
            return total_ticket;
        }

        public void setTotal_ticket(String total_ticket) {
            this.total_ticket = total_ticket;
        }

        public String getUnique_id() {
            return unique_id;
        }

        public void setUnique_id(String unique_id) {
            this.unique_id = unique_id;
        }

        public long getVip_util() {
            return vip_util;
        }

        public void setVip_util(long vip_util) {
            this.vip_util = vip_util;
        }

        public ArrayList<Oauths> getOauths() {
            return oauths;
        }

        public void setOauths(ArrayList<Oauths> oauths) {
            this.oauths = oauths;
        }

        public Switchs getSwitchs() {
            return switchs;
        }

        public void setSwitchs(Switchs switchs) {
            this.switchs = switchs;
        }
    }

    /**
     * One linked external account entry made of an external name, an external uid and a type
     * string, all stored exactly as given.
     */
    public static class Oauths implements Serializable {
        private String external_name;
        private String external_uid;
        private String type;

        public String getExternal_name() {
            return external_name;
        }

        public void setExternal_name(String external_name) {
            this.external_name = external_name;
        }

        public String getExternal_uid() {
            return external_uid;
        }

        public void setExternal_uid(String external_uid) {
            this.external_uid = external_uid;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * Holds three int switches that read as 0 when never set. The setters accept any int, so
     * nothing here limits them to 0 or 1.
     */
    public static class Switchs implements Serializable {
        private int push_on;
        private int push_live_on;
        private int im_private_letter_on;

        public int getPush_on() {
            return push_on;
        }

        public void setPush_on(int push_on) {
            this.push_on = push_on;
        }

        public int getPush_live_on() {
            return push_live_on;
        }

        public void setPush_live_on(int push_live_on) {
            this.push_live_on = push_live_on;
        }

        public int getIm_private_letter_on() {
            return im_private_letter_on;
        }

        public void setIm_private_letter_on(int im_private_letter_on) {
            this.im_private_letter_on = im_private_letter_on;
        }
    }

    /**
     * Has no setters and no constructor that takes values, so from Java code device and
     * last_active keep null and 0 unless they are filled reflectively or by Java deserialization,
     * which Serializable allows.
     */
    public static class Device implements Serializable {
        private String device;
        private long last_active;

        public String getDevice() {
            return device;
        }

        /**
         * Multiplies on every read and leaves the field unchanged. For example, a stored
         * 1600000000 comes back as 1600000000000, which turns a count of seconds into
         * milliseconds. A stored 0 stays 0, and stored values above Long.MAX_VALUE / 1000 overflow
         * silently.
         */
        public long getLast_active() {
            return last_active * 1000;
        }
    }
}
