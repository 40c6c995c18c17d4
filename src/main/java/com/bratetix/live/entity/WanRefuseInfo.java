/*
 * Holds a refusal as three plain strings: the message text and the refused item's title and money,
 * all null until set and stored as given; money is text, not a number.
 */
package com.bratetix.live.entity;

import java.io.Serializable;

/**
 * Room server: the anchor refused a play request ("wan_jujue").
 */
public class WanRefuseInfo implements Serializable {
    private String msg;
    private String title;
    private String money;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
