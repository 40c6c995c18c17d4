/*
 * Plain bean for one sent gift: text fields, plus a long time, a boolean isflash and an int
 * flashscale. ShowingGiftView reads it to fill a gift banner with the sender's name and avatar,
 * the gift wording, picture and count, and the gift id it matches against a preloaded animation.
 */
package com.bratetix.live.entity;

import java.io.Serializable;

/**
 * Room server: a gift was sent (sendGiftResult SGG...): gift, count, from and to, the sender's
 * new balance (fromyue), the receiver's points and balance, the reward of a lucky gift and the
 * attach count. time is the local time of receipt in ms; giftname, flash and avatar time are
 * filled in by the room screens.
 */
public class SGGInfo implements Serializable {
    /**
     * giftimg goes through NetConfig.getImageUrl in the banner; when it is null or empty the
     * banner clears the gift picture instead of loading one.
     */
    private String giftimg;
    /**
     * giftcount is the banner's fallback count. countOf takes attach first, then giftcount, then
     * "1", and puts an x in front; with attach empty and giftcount "10" it shows x10.
     */
    private String giftcount;
    private String toid;
    /**
     * A null or empty toname makes the banner use its sent wording with only the gift name;
     * otherwise it shows the sent-to wording, toname, a space and the gift name.
     */
    private String toname;
    private String fromid;
    private String fromlevel;
    private String fromname;
    private String reward_multiple;
    private String reward_money;
    /**
     * giftid is compared with equals against the id the banner preloaded an animation for; a null
     * giftid never matches, so the picture is shown instead.
     */
    private String giftid;
    private String giftflash;
    private String fromyue;
    private String topoint;
    private String toyueadd;
    private String toyue;
    private String img;
    private String imgh;
    /**
     * attach wins over giftcount in the banner count, so a non-empty attach of "25" shows x25
     * whatever giftcount holds.
     */
    private String attach;
    /**
     * time reads 0 until it is set.
     */
    private long time;
    /**
     * A null giftname shows as empty text in the banner wording rather than failing.
     */
    private String giftname;
    /**
     * update_avatar_time goes with fromid into NetConfig.getAvatar to build the banner's avatar
     * address.
     */
    private String update_avatar_time;
    private boolean isflash;
    private int flashscale;

    public String getGiftimg() {
        return giftimg;
    }

    public void setGiftimg(String giftimg) {
        this.giftimg = giftimg;
    }

    public String getGiftcount() {
        return giftcount;
    }

    public void setGiftcount(String giftcount) {
        this.giftcount = giftcount;
    }

    public String getToid() {
        return toid;
    }

    public void setToid(String toid) {
        this.toid = toid;
    }

    public String getToname() {
        return toname;
    }

    public void setToname(String toname) {
        this.toname = toname;
    }

    public String getFromid() {
        return fromid;
    }

    public void setFromid(String fromid) {
        this.fromid = fromid;
    }

    public String getFromlevel() {
        return fromlevel;
    }

    public void setFromlevel(String fromlevel) {
        this.fromlevel = fromlevel;
    }

    public String getFromname() {
        return fromname;
    }

    public void setFromname(String fromname) {
        this.fromname = fromname;
    }

    public String getReward_multiple() {
        return reward_multiple;
    }

    public void setReward_multiple(String reward_multiple) {
        this.reward_multiple = reward_multiple;
    }

    public String getReward_money() {
        return reward_money;
    }

    public void setReward_money(String reward_money) {
        this.reward_money = reward_money;
    }

    public String getGiftid() {
        return giftid;
    }

    public void setGiftid(String giftid) {
        this.giftid = giftid;
    }

    public String getGiftflash() {
        return giftflash;
    }

    public void setGiftflash(String giftflash) {
        this.giftflash = giftflash;
    }

    public String getFromyue() {
        return fromyue;
    }

    public void setFromyue(String fromyue) {
        this.fromyue = fromyue;
    }

    public String getTopoint() {
        return topoint;
    }

    public void setTopoint(String topoint) {
        this.topoint = topoint;
    }

    public String getToyueadd() {
        return toyueadd;
    }

    public void setToyueadd(String toyueadd) {
        this.toyueadd = toyueadd;
    }

    public String getToyue() {
        return toyue;
    }

    public void setToyue(String toyue) {
        this.toyue = toyue;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getImgh() {
        return imgh;
    }

    public void setImgh(String imgh) {
        this.imgh = imgh;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getGiftname() {
        return giftname;
    }

    public void setGiftname(String giftname) {
        this.giftname = giftname;
    }

    public String getUpdate_avatar_time() {
        return update_avatar_time;
    }

    public void setUpdate_avatar_time(String update_avatar_time) {
        this.update_avatar_time = update_avatar_time;
    }

    public boolean isflash() {
        return isflash;
    }

    public void setIsflash(boolean isflash) {
        this.isflash = isflash;
    }

    public int getFlashscale() {
        return flashscale;
    }

    public void setFlashscale(int flashscale) {
        this.flashscale = flashscale;
    }
}
