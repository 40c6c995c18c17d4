/*
 * A row class that the lib.database annotations map onto the table "province". The setters fill it
 * and ProvinceTableManager.insert writes it.
 */
package com.bratetix.iddzb.db.city;

import java.io.Serializable;

import lib.database.annotation.Column;
import lib.database.annotation.Table;

/**
 * One province, for the home-town choice; its cities are CityTable rows. The fields are the server's region fields (s_id is the server's id).
 */
@Table(name = "province")
public class ProvinceTable implements Serializable {
    /**
     * A local row number the database assigns on save; it is separate from s_id.
     */
    @Column(name = "_id", isId = true, autoGen = true)
    private int id;
    /**
     * The province's server id; CityTable rows point to it through their parent_id, so this is the
     * key to match on, not id.
     */
    @Column(name = "_s_id")
    private String s_id;
    @Column(name = "_code")
    private String code;
    @Column(name = "_region_name")
    private String region_name;
    @Column(name = "_parent_id")
    private String parent_id;
    @Column(name = "_pinyin")
    private String pinyin;
    @Column(name = "_region_type")
    private String region_type;

    public String getS_id() {
        return s_id;
    }

    public void setS_id(String s_id) {
        this.s_id = s_id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getRegion_name() {
        return region_name;
    }

    public void setRegion_name(String region_name) {
        this.region_name = region_name;
    }

    /**
     * Only s_id and region_name have getters; the other columns are written but not read back
     * through this class.
     */
    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setRegion_type(String region_type) {
        this.region_type = region_type;
    }
}
