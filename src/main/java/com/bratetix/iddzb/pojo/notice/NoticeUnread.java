package com.bratetix.iddzb.pojo.notice;

import com.bratetix.iddzb.pojo.ResponseResult;

/**
 * Answer of v2/notice/num: data is the number of unread notices, as text.
 */
public class NoticeUnread extends ResponseResult {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
