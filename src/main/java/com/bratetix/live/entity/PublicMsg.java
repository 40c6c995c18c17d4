package com.bratetix.live.entity;

import java.io.Serializable;

/**
 * Room server: a public chat message ("getMessage"): sender id, name and level, to "ALL" or a
 * nickname, the text, and the sender's custom chat picture (img, imgh its height ratio).
 */
public class PublicMsg implements Serializable {
    private String toname;
    private String content;
    private String fromid;
    private String fromname;
    private String fromlevel;
    private String img;
    private String imgh;

    public String getToname() {
        return toname;
    }

    public void setToname(String toname) {
        this.toname = toname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFromid() {
        return fromid;
    }

    public void setFromid(String fromid) {
        this.fromid = fromid;
    }

    public String getFromname() {
        return fromname;
    }

    public void setFromname(String fromname) {
        this.fromname = fromname;
    }

    public String getFromlevel() {
        return fromlevel;
    }

    public void setFromlevel(String fromlevel) {
        this.fromlevel = fromlevel;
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
}
