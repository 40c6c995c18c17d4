/*
 * Holds one message entry: an int type plus one slot for each payload kind, namely PublicMsg,
 * ByeInfo, WelcomInfo, SYSInfo, SGGInfo and SKKInfo. Nothing links type to the filled slot, so
 * readers choose a payload by type and must still expect null. type defaults to 0, equal to
 * PUBLIC.
 */
package com.bratetix.iddzb.entity.room;

import com.bratetix.live.entity.ByeInfo;
import com.bratetix.live.entity.PublicMsg;
import com.bratetix.live.entity.SGGInfo;
import com.bratetix.live.entity.SKKInfo;
import com.bratetix.live.entity.SYSInfo;
import com.bratetix.live.entity.WelcomInfo;

import java.io.Serializable;

public class MessageItem implements Serializable {
    /**
     * Seven named values, 0, 1 and 3 to 7; no constant uses 2, so a type of 2 matches none of
     * them.
     */
    public static final int PUBLIC = 0;
    public static final int REDPACK = 1;
    public static final int SYSTEM = 3;
    public static final int WELCOME = 4;
    public static final int BYE = 5;
    public static final int GIFT = 6;
    public static final int HEART = 7;


    /**
     * 类型   int
     */
    private int type;
    /**
     * 公聊 PublicMsg
     */
    private PublicMsg publicmsg;
    /**
     * 道别 ByeInfo
     */
    private ByeInfo byeinfo;

    /**
     * welcominfo and sysinfo match WELCOME and SYSTEM by name, but setting them never changes
     * type.
     */
    private WelcomInfo welcominfo;

    private SYSInfo sysinfo;

    public SGGInfo getSggInfo() {
        return sggInfo;
    }

    public void setSggInfo(SGGInfo sggInfo) {
        this.sggInfo = sggInfo;
    }

    private SGGInfo sggInfo;

    public SKKInfo getSkkInfo() {
        return skkInfo;
    }

    public void setSkkInfo(SKKInfo skkInfo) {
        this.skkInfo = skkInfo;
    }

    private SKKInfo skkInfo;

    public SYSInfo getSysinfo() {
        return sysinfo;
    }

    public void setSysinfo(SYSInfo sysinfo) {
        this.sysinfo = sysinfo;
    }

    public PublicMsg getPublicmsg() {
        return publicmsg;
    }

    public void setPublicmsg(PublicMsg publicmsg) {
        this.publicmsg = publicmsg;
    }

    public ByeInfo getByeinfo() {
        return byeinfo;
    }

    public void setByeinfo(ByeInfo byeinfo) {
        this.byeinfo = byeinfo;
    }

    public WelcomInfo getWelcominfo() {
        return welcominfo;
    }

    public void setWelcominfo(WelcomInfo welcominfo) {
        this.welcominfo = welcominfo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
