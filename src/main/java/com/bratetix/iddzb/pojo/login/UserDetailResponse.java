/*
 * Holds a full user profile as a response object, with the profile fields placed directly on the
 * class beside what ResponseResult carries rather than inside a nested User. The nested Device,
 * Oauths, Switchs and YingXiang classes hold the list and object parts, and each implements
 * Serializable. Every method is a plain get or set except Device.getLast_active, which scales its
 * stored value by 1000. Several fields share names with LoginResponse.User but differ in type:
 * beibei_verify is int here and String there, and person_verify is int here and long there, so
 * copying between the two needs explicit conversion.
 */
package com.bratetix.iddzb.pojo.login;

import com.bratetix.iddzb.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Whether an instance of this class is itself serializable depends on ResponseResult, which is not
 * declared here. Only the nested classes declare Serializable.
 */
public class UserDetailResponse extends ResponseResult {
    private String anchor_rank_id;
    private String avatar;
    private String balance;
    /**
     * An int, so an unset value reads as 0. A String value taken from LoginResponse.User must be
     * parsed with Integer.parseInt, which throws NumberFormatException on null or non-numeric
     * text.
     */
    private int beibei_verify;
    private String birthday;
    private String constellation;
    /**
     * The getter returns the held list itself, so changes made through it show up here. A list
     * that was never set comes back as null rather than empty.
     */
    private ArrayList<Device> devices;
    private String emotion;
    private long exp;
    /**
     * Primitive long counters read 0 when unset, so a missing count cannot be told apart from a
     * real zero.
     */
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
    private String is_no_play;//禁播
    private String job;
    private String live_banner;
    private String nickname;
    private ArrayList<Oauths> oauths;
    /**
     * An int here, while LoginResponse.User keeps a long. Casting that long down drops the high
     * bits: 4294967297 becomes 1.
     */
    private int person_verify;
    private String rank_id;
    private String reg_time;
    private String summary;
    /**
     * Null until set, so readers must check it before calling getPush_on and the other flag
     * getters.
     */
    private Switchs switchs;
    private String ticket;
    private String total_send_gift;
    private String age;
    private String total_ticket;
    private String unique_id;
    private String update_avatar_time;
    /**
     * A primitive long, so it reads as 0 when never set.
     */
    private long vip_util;
    /**
     * These flags are held as String, so any test against them must compare text with equals, not
     * ==, and must allow for null.
     */
    private String isblock;
    private String push_video_add;
    private String push_video_add2;
    private String black_level;
    private String qr_code;
    private String qr_link;
    private String yongjin;
    private String room_share_name;
    private String room_share_des;

    /**
     * The field is spelled yinxiang while its element type is YingXiang. The getter and setter
     * follow the field spelling, and both pass the list reference through unchanged.
     */
    private ArrayList<YingXiang> yinxiang;
    private String tuijianren;
    private String tuijianrentip;
    /**
     * A float keeps about seven significant digits. For example, 16777217 cannot be stored exactly
     * and reads back as 16777216, so exact amounts beyond that range lose their low digits.
     */
    private float JF_XNB;

    public String getRoom_share_des() {
        return room_share_des;
    }

    public void setRoom_share_des(String room_share_des) {
        this.room_share_des = room_share_des;
    }

    public String getRoom_share_name() {
        return room_share_name;
    }

    public void setRoom_share_name(String room_share_name) {
        this.room_share_name = room_share_name;
    }

    public ArrayList<YingXiang> getYinxiang() {
        return yinxiang;
    }

    public void setYinxiang(ArrayList<YingXiang> yinxiang) {
        this.yinxiang = yinxiang;
    }

    public String getTuijianren() {
        return tuijianren;
    }

    public void setTuijianren(String tuijianren) {
        this.tuijianren = tuijianren;
    }

    public String getTuijianrentip() {
        return tuijianrentip;
    }

    public void setTuijianrentip(String tuijianrentip) {
        this.tuijianrentip = tuijianrentip;
    }

    public String getQr_link() {
        return qr_link;
    }

    public void setQr_link(String qr_link) {
        this.qr_link = qr_link;
    }

    public String getQr_code() {
        return qr_code;
    }

    public void setQr_code(String qr_code) {
        this.qr_code = qr_code;
    }

    public String getYongjin() {
        return yongjin;
    }

    public void setYongjin(String yongjin) {
        this.yongjin = yongjin;
    }

    public String getBlack_level() {
        return black_level;
    }

    public void setBlack_level(String black_level) {
        this.black_level = black_level;
    }

    public String getPush_video_add2() {
        return push_video_add2;
    }

    public void setPush_video_add2(String push_video_add2) {
        this.push_video_add2 = push_video_add2;
    }

    public String getPush_video_add() {
        return push_video_add;
    }

    public void setPush_video_add(String push_video_add) {
        this.push_video_add = push_video_add;
    }

    public String getIsblock() {
        return isblock;
    }

    public void setIsblock(String isblock) {
        this.isblock = isblock;
    }

    public float getJF_XNB() {
        return JF_XNB;
    }

    public void setJF_XNB(float JF_XNB) {
        this.JF_XNB = JF_XNB;
    }

    public String getIs_no_play() {
        return is_no_play;
    }

    public void setIs_no_play(String is_no_play) {
        this.is_no_play = is_no_play;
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

    public int getBeibei_verify() {
        return beibei_verify;
    }

    public void setBeibei_verify(int beibei_verify) {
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

    public String getUpdate_avatar_time() {
        return update_avatar_time;
    }

    public void setUpdate_avatar_time(String update_avatar_time) {
        this.update_avatar_time = update_avatar_time;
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

    public ArrayList<Oauths> getOauths() {
        return oauths;
    }

    public void setOauths(ArrayList<Oauths> oauths) {
        this.oauths = oauths;
    }

    public int getPerson_verify() {
        return person_verify;
    }

    public void setPerson_verify(int person_verify) {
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

    public Switchs getSwitchs() {
        return switchs;
    }

    public void setSwitchs(Switchs switchs) {
        this.switchs = switchs;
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

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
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


    /**
     * This class adds a force string to the three fields that LoginResponse.Oauths has. The two
     * are separate types, so a list of one cannot be assigned to a field holding the other.
     */
    public static class Oauths implements Serializable {
        private String external_name;
        private String external_uid;
        private String type;
        private String force;

        public String getForce() {
            return force;
        }

        public void setForce(String force) {
            this.force = force;
        }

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
     * A separate type from LoginResponse.Switchs with the same int flags. An unset flag reads as
     * 0, and nothing limits a flag to 0 or 1.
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
     * No setters or constructor exist, so device and last_active are only filled by code that
     * writes private fields directly, such as reflection. Otherwise they stay null and 0.
     */
    public static class Device implements Serializable {
        private String device;
        private long last_active;

        public String getDevice() {
            return device;
        }

        /**
         * Multiplies the stored value by 1000 in long arithmetic: a stored 60 returns 60000, and
         * an unset field returns 0. The product can overflow only for stored values above about
         * 9.2e15.
         */
        public long getLast_active() {
            return last_active * 1000;
        }
    }

    /**
     * Each entry pairs an int id with a name. Unlike the profile's own String id, this id reads as
     * 0 when unset, and a missing name comes back as null.
     */
    public static class YingXiang implements Serializable{
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
