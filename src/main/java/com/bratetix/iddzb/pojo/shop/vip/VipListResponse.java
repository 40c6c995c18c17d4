/*
 * Models the VIP plan list answer as a ResponseResult whose data holds one Vip entry per plan.
 * Each entry keeps price, name, aging, aging_unit and id as plain strings, so a caller must parse
 * them before any arithmetic or comparison.
 */
package com.bratetix.iddzb.pojo.shop.vip;

import com.bratetix.iddzb.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of v2/vip/list: the VIP plans for sale.
 */
public class VipListResponse extends ResponseResult {
    /**
     * Null until setData runs; getData returns this same list rather than a copy, so changing it
     * changes the answer.
     */
    private ArrayList<Vip> data;

    public ArrayList<Vip> getData() {
        return data;
    }

    public void setData(ArrayList<Vip> data) {
        this.data = data;
    }

    public static class Vip implements Serializable {
        private String price;
        private String name;
        private String aging;
        private String aging_unit;
        private String id;

        public String getPrice() {
            return price;
        }

        /**
         * Stored exactly as given, e.g. "9.90" stays text until the caller parses it.
         */
        public void setPrice(String price) {
            this.price = price;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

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

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
