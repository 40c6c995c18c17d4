/*
 * Holds one room answer as flat text fields: the anchor's identity and levels, the show's title,
 * id and end time, viewer-specific state such as isfav and blocklevel, and page settings such as
 * the game and bottom urls and their heights. Every field is a String, so numbers and flags come
 * back as text. A missing field reads null, not "0". As a result, blocklevel.equals("1") throws on
 * null, while "1".equals(blocklevel) simply gives false.
 */
package com.bratetix.iddzb.pojo.room;

import com.bratetix.iddzb.pojo.ResponseResult;

/**
 * A room as the room info call answers it: its anchor, show, settings (pwd, blocklevel of the
 * viewer: "0" may chat, "1" kicked, "2" muted) and the game pages it shows.
 */
public class RoomInfo extends ResponseResult {
    private String userid;
    private String update_avatar_time;
    private String roomnumber;
    private String nickname;
    private String gxqm;
    /**
     * Text, so adding to it or sorting by it needs parsing; compared as text, "99" sorts after
     * "100".
     */
    private String totalpoint;
    private String viplevel;
    private String showtitle;
    private String showid;
    /**
     * A text flag. The setter lets a screen update it locally after a follow change without
     * fetching the room again.
     */
    private String isfav;
    private String game_url;
    private String bottom_url;
    /**
     * Kept as text. A layout that sizes a view from it needs Integer.parseInt, which throws
     * NumberFormatException on null or empty text.
     */
    private String bottom_url_height;
    private String touch_height;
    /**
     * Held as text, so comparing it with the three codes means string equality. Null or any other
     * value matches none of them, so a caller needs a default branch.
     */
    private String blocklevel;
    private String richlevel;
    /**
     * Kept as unparsed text; no time zone or format is applied here.
     */
    private String endtime;
    private String isphone;
    private String download_video_add;
    private String pwd;
    private String upload_cover;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUpdate_avatar_time() {
        return update_avatar_time;
    }

    public void setUpdate_avatar_time(String update_avatar_time) {
        this.update_avatar_time = update_avatar_time;
    }

    public String getRoomnumber() {
        return roomnumber;
    }

    public void setRoomnumber(String roomnumber) {
        this.roomnumber = roomnumber;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getGxqm() {
        return gxqm;
    }

    public void setGxqm(String gxqm) {
        this.gxqm = gxqm;
    }

    public String getTotalpoint() {
        return totalpoint;
    }

    public void setTotalpoint(String totalpoint) {
        this.totalpoint = totalpoint;
    }

    public String getViplevel() {
        return viplevel;
    }

    public void setViplevel(String viplevel) {
        this.viplevel = viplevel;
    }

    public String getShowtitle() {
        return showtitle;
    }

    public void setShowtitle(String showtitle) {
        this.showtitle = showtitle;
    }

    public String getShowid() {
        return showid;
    }

    public void setShowid(String showid) {
        this.showid = showid;
    }

    public String getIsfav() {
        return isfav;
    }

    public void setIsfav(String isfav) {
        this.isfav = isfav;
    }

    public String getGame_url() {
        return game_url;
    }

    public void setGame_url(String game_url) {
        this.game_url = game_url;
    }

    public String getBottom_url() {
        return bottom_url;
    }

    public void setBottom_url(String bottom_url) {
        this.bottom_url = bottom_url;
    }

    public String getBottom_url_height() {
        return bottom_url_height;
    }

    public void setBottom_url_height(String bottom_url_height) {
        this.bottom_url_height = bottom_url_height;
    }

    public String getTouch_height() {
        return touch_height;
    }

    public void setTouch_height(String touch_height) {
        this.touch_height = touch_height;
    }

    public String getBlocklevel() {
        return blocklevel;
    }

    public void setBlocklevel(String blocklevel) {
        this.blocklevel = blocklevel;
    }

    public String getRichlevel() {
        return richlevel;
    }

    public void setRichlevel(String richlevel) {
        this.richlevel = richlevel;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getIsphone() {
        return isphone;
    }

    public void setIsphone(String isphone) {
        this.isphone = isphone;
    }

    public String getDownload_video_add() {
        return download_video_add;
    }

    public void setDownload_video_add(String download_video_add) {
        this.download_video_add = download_video_add;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getUpload_cover() {
        return upload_cover;
    }

    public void setUpload_cover(String upload_cover) {
        this.upload_cover = upload_cover;
    }
}
