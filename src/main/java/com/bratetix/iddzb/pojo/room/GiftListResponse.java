/*
 * Holds the gift catalogue of one answer as Gift entries. Each Gift mixes values from the answer
 * (id, name, icon, intr, uptime, and the numeric price and exp) with selected, which only the
 * screen sets. Because price and exp are primitives, they read 0 when missing, never null.
 */
package com.bratetix.iddzb.pojo.room;

import com.bratetix.iddzb.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of v2/gift/list: the gift catalogue. price in the balance unit, exp what it brings;
 * uptime versions the gift's animation zip. selected is the screen's own state.
 */
public class GiftListResponse extends ResponseResult {
    private ArrayList<Gift> data;

    public ArrayList<Gift> getData() {
        return data;
    }

    public void setData(ArrayList<Gift> data) {
        this.data = data;
    }

    public static class Gift implements Serializable {
        private String id;
        /**
         * Text, stored as given; nothing here turns it into a time or a number.
         */
        private String uptime;
        /**
         * A long, while play items and guard plans keep their prices as text. Here the price is
         * numeric, so it can be compared with a balance without parsing.
         */
        private long price;
        private boolean selected;
        private String intr;
        private String icon;
        private int exp;
        private String name;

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

        public long getPrice() {
            return price;
        }

        public void setPrice(long price) {
            this.price = price;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public String getIntr() {
            return intr;
        }

        public void setIntr(String intr) {
            this.intr = intr;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public int getExp() {
            return exp;
        }

        public void setExp(int exp) {
            this.exp = exp;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
