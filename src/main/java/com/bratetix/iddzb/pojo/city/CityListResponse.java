/*
 * Adds to the common answer fields of ResponseResult a data list of City records, one per region,
 * each holding its id, code, name, parent id, pinyin and region type as text.
 */
package com.bratetix.iddzb.pojo.city;

import com.bratetix.iddzb.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of v2/region/province and v2/region/city/<id>: the regions, stored in the city tables.
 */
public class CityListResponse extends ResponseResult {
    /**
     * Null until set, so a reader must check it before looping.
     */
    private ArrayList<City> data;

    public ArrayList<City> getData() {
        return data;
    }

    public void setData(ArrayList<City> data) {
        this.data = data;
    }

    /**
     * Every field is a String, so ids and codes compare as text, not as numbers; Serializable lets
     * a City travel inside an Intent or Bundle.
     */
    public static class City implements Serializable {
        private String id;
        private String code;
        private String region_name;
        private String parent_id;
        private String pinyin;
        private String region_type;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCode() {
            return code;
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

        public String getParent_id() {
            return parent_id;
        }

        public void setParent_id(String parent_id) {
            this.parent_id = parent_id;
        }

        public String getPinyin() {
            return pinyin;
        }

        public void setPinyin(String pinyin) {
            this.pinyin = pinyin;
        }

        public String getRegion_type() {
            return region_type;
        }

        public void setRegion_type(String region_type) {
            this.region_type = region_type;
        }
    }
}
