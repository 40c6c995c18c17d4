/*
 * Holds the guard plans of one answer as Vip entries: id, name, validity and price as text, plus
 * the selected mark. Because price and validity are text, showing them needs no parsing, but any
 * sum or numeric sort does.
 */
package com.bratetix.iddzb.pojo.shop.vip;

import com.bratetix.iddzb.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The guard plans for an anchor. selected is the screen's own state.
 */
public class ShouHuListResponse extends ResponseResult {
    private ArrayList<Vip> data;

    public ArrayList<Vip> getData() {
        return data;
    }

    public void setData(ArrayList<Vip> data) {
        this.data = data;
    }

    public static class Vip implements Serializable {
        private String id;
        private String name;
        /**
         * A primitive boolean that starts false on each new Vip. Nothing here clears the other
         * entries when one is set, so keeping a single choice across the list is up to the screen.
         */
        private boolean selected;
        private String validity;
        private String price;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public String getValidity() {
            return validity;
        }

        public void setValidity(String validity) {
            this.validity = validity;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }
}
