/*
 * Holds the result of a login call as plain data: a token string and a User record, alongside
 * whatever ResponseResult carries. User nests a list of Device, a list of Oauths and one Switchs
 * object. User, Oauths, Switchs and Device all implement Serializable, so a whole user graph can
 * be written with Java serialization. Apart from Device.getLast_active, which scales its stored
 * value, every method only gets or sets a field, and nothing checks or copies the values passed in
 * or out.
 */
package com.bratetix.iddzb.pojo.login;

import com.bratetix.iddzb.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

public class LoginResponse extends ResponseResult {
    /**
     * Null until setToken is called or the field is filled some other way, so callers must handle
     * a missing token.
     */
    private String token;
    /**
     * The whole profile lives in this one nested object, so a null user means none of the profile
     * fields can be read.
     */
    private User user;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Serialization succeeds only if every object reachable from a User is serializable. Strings,
     * longs, ArrayList and the nested Device, Oauths and Switchs classes all are, as long as the
     * lists hold only those element types.
     */
    public static class User implements Serializable {
        /**
         * Field names keep their underscores. Any tool that binds data to this class by field or
         * accessor name sees those exact spellings, so renaming a field changes what it binds to.
         */
        private String anchor_rank_id;
        private String avatar;
        private String balance;
        private String beibei_verify;
        private String birthday;
        private String constellation;
        /**
         * The getter and setter pass the same list reference through. A caller that edits the
         * returned list therefore edits this user's list, and a list that was never set comes back
         * as null.
         */
        private ArrayList<Device> devices;
        private String emotion;
        /**
         * The counters are primitive long, so an unset value reads as 0 rather than null. A caller
         * cannot tell a missing count from a real zero.
         */
        private long exp;
        private long fans_num;
        private long follow_num;
        private String gender;
        private String haoma;
        private String hometown_city;
        private String hometown_province;
        private String id;
        private String im_sig;
        private String im_uid;
        private String is_follow;
        private String job;
        private String live_banner;
        private String nickname;
        /**
         * Held as long here, but as int in UserDetailResponse. Narrowing this value with a cast
         * keeps only the low 32 bits.
         */
        private long person_verify;
        private String rank_id;
        private String reg_time;
        private String summary;
        private String ticket;
        private String total_send_gift;
        private String total_ticket;
        private String unique_id;
        /**
         * Also a primitive long, so it reads as 0 when never set.
         */
        private long vip_util;
        /**
         * Same reference passing as devices: no defensive copy is made in either direction, and
         * null stays null.
         */
        private ArrayList<Oauths> oauths;
        /**
         * Null until set, so code reading push or letter flags must check this object first.
         */
        private Switchs switchs;
        private String update_avatar_time;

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
     * Holds three strings per linked entry. This class has no force field, and it is a different
     * type from UserDetailResponse.Oauths even though the simple names match, so instances of one
     * cannot be assigned to the other.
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
     * The flags are int rather than boolean, so any int can be stored, not only 0 and 1. A flag
     * that was never set reads as 0.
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
     * There are no setters and no constructor, so device and last_active change only through code
     * that writes private fields directly, for example reflection. Otherwise they stay null and 0.
     */
    public static class Device implements Serializable {
        private String device;
        private long last_active;

        public String getDevice() {
            return device;
        }

        /**
         * Returns the stored value times 1000, computed in long: a stored 1500 comes back as
         * 1500000, and a stored 0 comes back as 0. The product overflows only when the stored
         * value exceeds about 9.2e15.
         */
        public long getLast_active() {
            return last_active * 1000;
        }
    }
}
