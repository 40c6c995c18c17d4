/*
 * Holds a list of owned items, each with its haoma, an active flag, an id, an expiration and a
 * HaomaInfo holding the term and price. Fields for one entry are split between Item and HaomaInfo,
 * so code reads both. Values are stored as given.
 */
package com.bratetix.iddzb.pojo.personal;

import com.bratetix.iddzb.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The numbers (liang hao) this user owns: active 1 is the one in use.
 */
public class MyLiangHaoResponse extends ResponseResult {
    /**
     * Null until setData is called; getData returns this same list, not a copy.
     */
    private ArrayList<Item> data;

    public ArrayList<Item> getData() {
        return data;
    }

    public void setData(ArrayList<Item> data) {
        this.data = data;
    }

    public static class Item implements Serializable {
        /**
         * An int whose default 0 is also a value other than 1, so an item with no active key reads
         * as not in use.
         */
        private int active;
        /**
         * Kept as text, so any leading zeros survive.
         */
        private String haoma;
        /**
         * Null when absent, so reading its price or term needs a null check first.
         */
        private HaomaInfo haoma_info;
        private String id;
        private String expiration;

        public int getActive() {
            return active;
        }

        public void setActive(int active) {
            this.active = active;
        }

        public String getHaoma() {
            return haoma;
        }

        public void setHaoma(String haoma) {
            this.haoma = haoma;
        }

        public HaomaInfo getHaoma_info() {
            return haoma_info;
        }

        public void setHaoma_info(HaomaInfo haoma_info) {
            this.haoma_info = haoma_info;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getExpiration() {
            return expiration;
        }

        public void setExpiration(String expiration) {
            this.expiration = expiration;
        }
    }

    public static class HaomaInfo implements Serializable {
        private String aging;
        private String aging_unit;
        /**
         * An int that reads 0 when unset, which cannot be told apart from a real price of zero.
         */
        private int price;

        public String getAging() {
            return aging;
        }

        public void setAging(String aging) {
            this.aging = aging;
        }

        public String getAging_unit() {
            return aging_unit;
        }

        public void setAging_unit(String aging_unit) {
            this.aging_unit = aging_unit;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }
    }
}
