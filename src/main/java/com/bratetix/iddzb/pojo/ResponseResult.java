package com.bratetix.iddzb.pojo;

import java.io.Serializable;

/**
 * The part every server answer has: api_code ("200" on success, another code otherwise) and
 * api_msg (the reason, shown to the user). A few answers put their text under msg instead.
 * The answer classes extend this and add their own fields, named as the JSON keys.
 */
public class ResponseResult implements Serializable {
    private String api_code;
    private String api_msg;
    private String msg;

    public String getApi_code() {
        return api_code;
    }

    public void setApi_code(String api_code) {
        this.api_code = api_code;
    }

    public String getApi_msg() {
        return api_msg;
    }

    public void setApi_msg(String api_msg) {
        this.api_msg = api_msg;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
