package com.bratetix.iddzb.entity.room;

import java.io.Serializable;

/**
 * A luxury gift animation file to fetch and play: name is the file name under DIR.ROOM, url
 * where to load it, localpath where it lies once loaded; type is set to -1 when loading fails.
 */
public class LuxuryPic implements Serializable {
    private String name;
    private int type;
    private String localpath;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLocalpath() {
        return localpath;
    }

    public void setLocalpath(String localpath) {
        this.localpath = localpath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
