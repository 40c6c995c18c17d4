/*
 * Bundles one play request: the item (id, title, introduce, money) and the requesting viewer
 * (userid, nickname, avatar), each a plain string with no checks, null until set.
 */
package com.bratetix.live.entity;

import java.io.Serializable;

/**
 * Room server: a viewer requests one of the anchor's play items ("wan_toshow").
 */
public class WanApplyInfo implements Serializable {
    /**
     * The item's id, distinct from userid, which names the viewer.
     */
    private String id;
    private String title;
    private String introduce;
    /**
     * Kept as a String, so nothing here parses or checks it as a number; a reader that needs
     * arithmetic must parse it and handle a value that is not one.
     */
    private String money;
    private String nickname;
    private String userid;
    private String avatar;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
