/*
 * Carries one user's profile, account figures and broadcast settings as a serializable bean, with
 * a nested serializable holder for a WeChat binding. Most accessors read or write a field
 * unchanged, but a few getters normalize on read. Balance, point and total points come back as "0"
 * when empty, and the secondary push address falls back to the primary one when blank. A numeric
 * constellation code is turned into a sign name. These getters never write back, so the stored
 * field and the returned value can differ.
 */
package com.bratetix.iddzb.entity;

import android.text.TextUtils;

import java.io.Serializable;

public class UserInfo implements Serializable {


    private String userNumber;//用户靓号
    private String nickName;//用户名
    /**
     * Balance and point are strings whose getters replace null or empty with "0"; totalcost has no
     * such default and can return null.
     */
    private String balance;//用户币
    private String point;//用户积分
    /**
     * Primitive fields such as this, isLianghao and the counters read false or 0 when never set.
     */
    private boolean isMan;//性别
    private String rankid;
    private String userid;
    private String token;
    private String update_avatar_time;
    private boolean isLianghao;
    private String totalpoint;
    private String totalcost;
    private WXOAuth wxOAuth;//用户微信
    /**
     * Stored as a long and returned unchanged; 0 when unset.
     */
    private long vip_util;//vip有效期
    private String yongjin;
    private boolean needShowTuijianren;
    private String tuijianren;
    private String kaibotitle;
    private String kaibodes;

    public String getKaibotitle() {
        return kaibotitle;
    }

    public void setKaibotitle(String kaibotitle) {
        this.kaibotitle = kaibotitle;
    }

    public String getKaibodes() {
        return kaibodes;
    }

    public void setKaibodes(String kaibodes) {
        this.kaibodes = kaibodes;
    }

    public String getTuijianren() {
        return tuijianren;
    }

    public void setTuijianren(String tuijianren) {
        this.tuijianren = tuijianren;
    }

    public boolean isNeedShowTuijianren() {
        return needShowTuijianren;
    }

    public void setNeedShowTuijianren(boolean needShowTuijianren) {
        this.needShowTuijianren = needShowTuijianren;
    }

    public String getYongjin() {
        return yongjin;
    }

    public void setYongjin(String yongjin) {
        this.yongjin = yongjin;
    }

    public WXOAuth getWxOAuth() {
        return wxOAuth;
    }

    public void setWxOAuth(WXOAuth wxOAuth) {
        this.wxOAuth = wxOAuth;
    }

    /**
     * Its getter never returns this field when it is blank, substituting push_video_add instead.
     */
    private String push_video_add2;

    public String getPush_video_add2() {
        // TextUtils.isEmpty treats both null and "" as empty, so an unset or cleared secondary
        // address yields the primary push_video_add, which may itself be null.
        if (TextUtils.isEmpty(push_video_add2)) {
            return push_video_add;
        } else {
            return push_video_add2;
        }
    }

    public void setPush_video_add2(String push_video_add2) {
        this.push_video_add2 = push_video_add2;
    }

    private String push_video_add;//开播地址

    public String getPush_video_add() {
        return push_video_add;
    }

    public void setPush_video_add(String push_video_add) {
        this.push_video_add = push_video_add;
    }

    private boolean isPushOn;

    public boolean isPushOn() {
        return isPushOn;
    }

    public void setPushOn(boolean pushOn) {
        isPushOn = pushOn;
    }

    private String bindMobile;//手机号

    public String getBindMobile() {
        return bindMobile;
    }

    public void setBindMobile(String bindMobile) {
        this.bindMobile = bindMobile;
    }

    private boolean isNoPlay;
    private long exp;

    public boolean isNoPlay() {
        return isNoPlay;
    }

    public void setNoPlay(boolean noPlay) {
        isNoPlay = noPlay;
    }

    /*************
     * 获取经验值
     */
    public long getExp() {
        return exp;
    }

    public void setExp(long exp) {
        this.exp = exp;
    }

    /**
     * Both verification states are ints defaulting to 0; this class gives no meaning to particular
     * values.
     */
    private int person_verify;//个人认证
    private int bb_verify;

    public int getPerson_verify() {
        return person_verify;
    }

    public void setPerson_verify(int person_verify) {
        this.person_verify = person_verify;
    }

    public int getBb_verify() {
        return bb_verify;
    }

    public void setBb_verify(int bb_verify) {
        this.bb_verify = bb_verify;
    }

    private String job;

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    private String province;
    private String city;

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    private String emotion;

    public String getEmotion() {
        return emotion;
    }

    public void setEmotion(String emotion) {
        this.emotion = emotion;
    }

    private String summary;

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    private String unique_id;

    public String getUnique_id() {
        return unique_id;
    }

    public void setUnique_id(String unique_id) {
        this.unique_id = unique_id;
    }

    /**
     * Kept as one joined string; splitting it into single photos is left to callers.
     */
    private String showcover;//照片墙以,隔开

    public String getShowcover() {
        return showcover;
    }

    public void setShowcover(String showcover) {
        this.showcover = showcover;
    }

    private String birthday;

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    private String age;

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    private String constellation;

    /**
     * Converts the codes "1" through "12" to sign names in order from 白羊座 to 双鱼座; for example "5"
     * gives 狮子座. Any other value, such as "13", "05" or a name already stored, comes back
     * unchanged, so the result is not always a sign name.
     */
    public String getConstellation() {

        // equals is called on the literal, so a null constellation skips every branch without
        // throwing and null is returned.
        if ("1".equals(constellation)) {
            return "白羊座";
        } else if ("2".equals(constellation)) {
            return "金牛座";
        } else if ("3".equals(constellation)) {
            return "双子座";
        } else if ("4".equals(constellation)) {
            return "巨蟹座";
        } else if ("5".equals(constellation)) {
            return "狮子座";
        } else if ("6".equals(constellation)) {
            return "处女座";
        } else if ("7".equals(constellation)) {
            return "天秤座";
        } else if ("8".equals(constellation)) {
            return "天蝎座";
        } else if ("9".equals(constellation)) {
            return "射手座";
        } else if ("10".equals(constellation)) {
            return "摩羯座";
        } else if ("11".equals(constellation)) {
            return "水瓶座";
        } else if ("12".equals(constellation)) {
            return "双鱼座";
        }

        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public String getTotalpoint() {
        // Null or empty totals become "0" so parsing never meets a blank string, though a
        // non-numeric stored value still passes through.
        if (TextUtils.isEmpty(totalpoint)) {
            return "0";
        }
        return totalpoint;
    }

    public void setTotalpoint(String totalpoint) {
        this.totalpoint = totalpoint;
    }

    public long getVip_util() {
        return vip_util;
    }

    public void setVip_util(long vip_util) {
        this.vip_util = vip_util;
    }

    private long fannum;//粉丝数
    private long favnum;//关注数

    public long getFannum() {
        return fannum;
    }

    public void setFannum(long fannum) {
        this.fannum = fannum;
    }

    public long getFavnum() {
        return favnum;
    }

    public void setFavnum(long favnum) {
        this.favnum = favnum;
    }

    public boolean isLianghao() {
        return isLianghao;
    }

    public void setLianghao(boolean lianghao) {
        isLianghao = lianghao;
    }

    public String getTotalcost() {
        return totalcost;
    }

    public void setTotalcost(String totalcost) {
        this.totalcost = totalcost;
    }


    public String getUserNumber() {
        return userNumber;
    }

    public void setUserNumber(String userNumber) {
        this.userNumber = userNumber;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getBalance() {
        if(TextUtils.isEmpty(balance)){
            return "0";
        }
        return balance;
    }

    /**
     * Stores the argument as given; the "0" substitution happens only in getBalance, so the field
     * itself can still hold null.
     */
    public void setBalance(String xingbi) {
        this.balance = xingbi;
    }

    public String getPoint() {
        if(TextUtils.isEmpty(point)){
            return "0";
        }
        return point;
    }

    public void setPoint(String xingzuan) {
        this.point = xingzuan;
    }

    public boolean isMan() {
        return isMan;
    }

    public void setMan(boolean man) {
        isMan = man;
    }


    public String getRankid() {
        return rankid;
    }

    public void setRankid(String rankid) {
        this.rankid = rankid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUpdate_avatar_time() {
        return update_avatar_time;
    }

    public void setUpdate_avatar_time(String update_avatar_time) {
        this.update_avatar_time = update_avatar_time;
    }

    /**
     * Static, so it can be created without a UserInfo. It must be Serializable because UserInfo
     * is: serializing a UserInfo with a non-null wxOAuth would otherwise throw
     * NotSerializableException.
     */
    public static class WXOAuth implements Serializable {
        private String nick;
        /**
         * Defaults to false until set.
         */
        private boolean canChange;

        public String getNick() {
            return nick;
        }

        public void setNick(String nick) {
            this.nick = nick;
        }

        public boolean isCanChange() {
            return canChange;
        }

        public void setCanChange(boolean canChange) {
            this.canChange = canChange;
        }
    }
}
