/*
 * Plain bean for one private message: the sender's id and the text, both kept as given and null
 * until set, with nothing checked or trimmed.
 */
package com.bratetix.live.entity;

import java.io.Serializable;

/**
 * Room server: a private message ("getPrivateMessage").
 */
public class PrivateMsg implements Serializable {
    private String fromid;
    private String content;

    public String getFromid() {
        return fromid;
    }

    public void setFromid(String fromid) {
        this.fromid = fromid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
