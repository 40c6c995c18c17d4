/*
 * Plain bean for one like event, holding six text fields with plain getters and setters and no
 * checks. level is text here, unlike the int level of ByeInfo.
 */
package com.bratetix.live.entity;

import java.io.Serializable;

/**
 * Room server: someone liked the anchor (kickbackResult SKK...).
 */
public class SKKInfo implements Serializable {
    private String roomnumber;
    private String userid;
    private String name;
    private String level;
    /**
     * img and imgh appear together here as in PublicMsg and SGGInfo; both are kept as text and
     * stay null until set, so a reader must handle a missing picture.
     */
    private String img;
    private String imgh;

    public String getRoomnumber() {
        return roomnumber;
    }

    public void setRoomnumber(String roomnumber) {
        this.roomnumber = roomnumber;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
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
