/*
 * Holds one answer's list of Item records. Each record has two text fields, time and xingtan,
 * which are kept as given with no parsing.
 */
package com.bratetix.iddzb.pojo.personal;

import com.bratetix.iddzb.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of v2/tuiguang_shouyi: commission records.
 */
public class YongjinListResponse extends ResponseResult {
    /**
     * Null until setData runs. The getter returns this same list, not a copy, so edits to it show
     * through this object.
     */
    private ArrayList<Item> data;

    public ArrayList<Item> getData() {
        return data;
    }

    public void setData(ArrayList<Item> data) {
        this.data = data;
    }

    public static class Item implements Serializable {
        private String time;
        private String xingtan;

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getXingtan() {
            return xingtan;
        }

        public void setXingtan(String xingtan) {
            this.xingtan = xingtan;
        }
    }
}
