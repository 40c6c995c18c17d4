/*
 * Holds a list of owned items, each pointing through horse at a Horse that carries the name,
 * image, term and price. The owned item's own id, active flag and expiration sit on Item, so code
 * reads both levels to show one entry. Nothing here parses a value.
 */
package com.bratetix.iddzb.pojo.personal;

import com.bratetix.iddzb.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The horses (cars) this user owns: active 1 is the one in use.
 */
public class MyHorseResponse extends ResponseResult {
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
         * Null when the item came without details, so reading a name or price through it needs a
         * null check.
         */
        private Horse horse;
        private String id;
        /**
         * An int whose default 0 is also a value other than 1, so an item with no active key reads
         * as not in use.
         */
        private int active;
        /**
         * Text, not parsed here.
         */
        private String expiration;

        public Horse getHorse() {
            return horse;
        }

        public void setHorse(Horse horse) {
            this.horse = horse;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getActive() {
            return active;
        }

        public void setActive(int active) {
            this.active = active;
        }

        public String getExpiration() {
            return expiration;
        }

        public void setExpiration(String expiration) {
            this.expiration = expiration;
        }
    }

    public static class Horse implements Serializable {
        private String name;
        /**
         * One string, not a list, unlike Post.imgs in the notices.
         */
        private String images;
        /**
         * aging and aging_unit are held apart and neither is parsed, so a term shown to users
         * needs both.
         */
        private String aging;
        private String aging_unit;
        /**
         * A String here, while MyLiangHaoResponse.HaomaInfo keeps its price as an int.
         */
        private String price;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImages() {
            return images;
        }

        public void setImages(String images) {
            this.images = images;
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
