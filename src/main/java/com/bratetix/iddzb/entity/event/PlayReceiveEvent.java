/*
 * Carries the anchor's answer to a viewer's play request as a plain Serializable bean. It has only
 * a no-argument constructor, so the sender fills each field through its setter before passing it
 * on; nothing here checks or converts a value.
 */
package com.bratetix.iddzb.entity.event;

import java.io.Serializable;

/**
 * The anchor's answer to a viewer's play request (WanApplyInfo): received is true when accepted;
 * the other fields are copied from the request.
 */
public class PlayReceiveEvent implements Serializable {
    /**
     * False by default, so an event whose sender never calls setReceived(true) reads as not
     * accepted.
     */
    private boolean received;
    private String id;
    private String userid;
    private String nickname;
    private String avatar;
    private String title;
    private String introduce;
    /**
     * Kept as the String it was given; no parsing or rounding happens in this class.
     */
    private String money;

    public PlayReceiveEvent() {
    }

    public boolean isReceived() {
        return received;
    }

    public void setReceived(boolean received) {
        this.received = received;
    }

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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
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
}
