package com.bratetix.live.entity;

import java.io.Serializable;

/**
 * Room server: a system line for the chat (sendGiftResult SYS...).
 */
public class SYSInfo implements Serializable {
    private String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
