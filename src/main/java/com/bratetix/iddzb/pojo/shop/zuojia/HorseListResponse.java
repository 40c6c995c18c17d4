/*
 * Models the horse list answer as two levels: data holds HorseGroup entries, and each group holds
 * its own list of HorseItem entries, so reaching every horse means walking the groups and then
 * each group's items. Every item value, price and need_exp included, is a string that needs
 * parsing before numeric use. Each list stays null until its setter runs, and the getters return
 * the stored lists themselves.
 */
package com.bratetix.iddzb.pojo.shop.zuojia;

import com.bratetix.iddzb.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of v2/horse/list: the horses (cars) for sale, in groups. uptime versions each
 * horse's animation zip.
 */
public class HorseListResponse extends ResponseResult {
    /**
     * Group order is kept as stored; to get one flat list of horses, append each group's horses in
     * turn.
     */
    private ArrayList<HorseGroup> data;

    public ArrayList<HorseGroup> getData() {
        return data;
    }

    public void setData(ArrayList<HorseGroup> data) {
        this.data = data;
    }

    public static class HorseGroup implements Serializable {
        /**
         * May be null for a group, so a walk over all groups should skip a null list rather than
         * iterate it.
         */
        private ArrayList<HorseItem> horses;

        public ArrayList<HorseItem> getHorses() {
            return horses;
        }

        public void setHorses(ArrayList<HorseItem> horses) {
            this.horses = horses;
        }
    }

    public static class HorseItem implements Serializable {
        private String id;
        private String uptime;
        private String images;
        private String name;
        /**
         * The value stays text: "30" must be parsed to 30 before use as a number.
         */
        private String need_exp;
        private String aging;
        private String aging_unit;
        /**
         * Like need_exp, this is text; "120" and "99" compare as strings by characters, so parse
         * both before ordering by price.
         */
        private String price;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUptime() {
            return uptime;
        }

        public void setUptime(String uptime) {
            this.uptime = uptime;
        }

        public String getImages() {
            return images;
        }

        public void setImages(String images) {
            this.images = images;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNeed_exp() {
            return need_exp;
        }

        public void setNeed_exp(String need_exp) {
            this.need_exp = need_exp;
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

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }
}
