/*
 * A row class that the lib.database annotations map onto the table "level". Each @Column field is
 * a text column named with a leading underscore, and only id is given by the database.
 */
package com.bratetix.iddzb.db.level;

import java.io.Serializable;

import lib.database.annotation.Column;
import lib.database.annotation.Table;

/**
 * One user level: its rank id, name, badge image and the experience range [min, max) it covers
 * (the numbers as the server sends them, as text).
 */
@Table(name = "level")
public class LevelTable implements Serializable {
    @Column(name = "_id", isId = true, autoGen = true)
    private int id;
    @Column(name = "_rankid")
    private String rankid;
    @Column(name = "_name")
    private String name;
    @Column(name = "_img")
    private String img;
    @Column(name = "_type")
    private String type;
    /**
     * min and max are kept as text, so a caller parses them before comparing: as strings, "900"
     * sorts after "1000". As numbers, an experience of 1500 falls in a row with min "1000" and max
     * "2000".
     */
    @Column(name = "_min")
    private String min;
    @Column(name = "_max")
    private String max;
    @Column(name = "_level")
    private String level;

    public String getRankid() {
        return rankid;
    }

    public void setRankid(String rankid) {
        this.rankid = rankid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    /**
     * type can be set but has no getter here, so it is stored without being read back through this
     * class.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
