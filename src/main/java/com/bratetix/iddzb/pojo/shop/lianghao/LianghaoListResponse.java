/*
 * Describes a list reply whose data is a list of LianghaoItem entries on top of the ResponseResult
 * base. Each entry carries an id, haoma, price, aging and aging unit, all kept as strings. Nothing
 * here parses, sorts or validates these values; callers convert them where they need numbers.
 */
package com.bratetix.iddzb.pojo.shop.lianghao;

import com.bratetix.iddzb.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

public class LianghaoListResponse extends ResponseResult {

    private ArrayList<LianghaoItem> data;

    public ArrayList<LianghaoItem> getData() {
        return data;
    }

    public void setData(ArrayList<LianghaoItem> data) {
        this.data = data;
    }

    /**
     * Implements Serializable so single items can be put into Intent extras or Bundles. Every
     * field and list element it holds must therefore stay serializable.
     */
    public static class LianghaoItem implements Serializable {
        private String id;
        private String haoma;
        /**
         * Kept as a String, not a number, so any arithmetic must parse it first and handle empty
         * or non-numeric values.
         */
        private String price;
        private String aging;
        private String aging_unit;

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

        public String getHaoma() {
            return haoma;
        }

        public void setHaoma(String haoma) {
            this.haoma = haoma;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }
}
