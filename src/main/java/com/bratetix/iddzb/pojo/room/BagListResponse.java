/*
 * Holds one bag answer as BagItem entries. Each BagItem pairs a count with an Item describing the
 * gift, and adds its own id and the selected mark. The Item carries the gift's id, name, icon,
 * texts and exp. The two ids live on separate objects and the code never compares them, so take
 * care which one a call needs.
 */
package com.bratetix.iddzb.pojo.room;

import com.bratetix.iddzb.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of v2/user/backpack/list: the gifts in the user's bag (item) and how many (item_num).
 * selected is the screen's own state.
 */
public class BagListResponse extends ResponseResult {
    /**
     * Null until setData runs. The getter returns this same list, not a copy.
     */
    private ArrayList<BagItem> data;

    public ArrayList<BagItem> getData() {
        return data;
    }

    public void setData(ArrayList<BagItem> data) {
        this.data = data;
    }

    public static class BagItem implements Serializable {
        private Item item;
        /**
         * An int, so it reads 0 when never set. Nothing here lowers it when a gift is sent, so the
         * shown count changes only through setItem_num.
         */
        private int item_num;
        private boolean selected;
        private String id;

        public Item getItem() {
            return item;
        }

        public void setItem(Item item) {
            this.item = item;
        }

        public int getItem_num() {
            return item_num;
        }

        public void setItem_num(int item_num) {
            this.item_num = item_num;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    public static class Item implements Serializable {
        private String id;
        private String name;
        private String icon;
        private String intr;
        private String desc;
        /**
         * An int, read as 0 when never set.
         */
        private int exp;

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

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getIntr() {
            return intr;
        }

        public void setIntr(String intr) {
            this.intr = intr;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public int getExp() {
            return exp;
        }

        public void setExp(int exp) {
            this.exp = exp;
        }
    }
}
