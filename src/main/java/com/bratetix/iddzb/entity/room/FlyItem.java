/*
 * Wraps one flying item: an int type, optional HBFInfo, SFMInfo and SANInfo payloads, and an
 * avatartime string. The payloads are independent fields, so any number of them may be set
 * whatever the type is, and readers must expect null.
 */
package com.bratetix.iddzb.entity.room;

import com.bratetix.live.entity.HBFInfo;
import com.bratetix.live.entity.SANInfo;
import com.bratetix.live.entity.SFMInfo;

import java.io.Serializable;

public class FlyItem implements Serializable {
    /**
     * Named values for type; 0, MESSAGE, is also what getType returns if setType is never called.
     */
    public static final int MESSAGE = 0;
    public static final int REDPACK = 1;
    public static final int LABA = 2;

    public SANInfo getSanInfo() {
        return sanInfo;
    }

    public void setSanInfo(SANInfo sanInfo) {
        this.sanInfo = sanInfo;
    }

    public String getAvatartime() {
        return avatartime;
    }

    public void setAvatartime(String avatartime) {
        this.avatartime = avatartime;
    }

    /**
     * 类型
     */
    private int type;

    public HBFInfo getHbfInfo() {
        return hbfInfo;
    }

    public void setHbfInfo(HBFInfo hbfInfo) {
        this.hbfInfo = hbfInfo;
    }

    private HBFInfo hbfInfo;

    public SFMInfo getSfmInfo() {
        return sfmInfo;
    }

    public void setSfmInfo(SFMInfo sfmInfo) {
        this.sfmInfo = sfmInfo;
    }

    private SFMInfo sfmInfo;
    private SANInfo sanInfo;
    private String avatartime;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
