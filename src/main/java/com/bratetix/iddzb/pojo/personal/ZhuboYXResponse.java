/*
 * Holds the impression list of one answer as Item records. Each Item carries two separate marks:
 * ischoose, the text flag from the answer, and selected, a boolean the screen sets itself. The
 * code never links them, so a screen that wants the answer's choice as its starting state must
 * copy ischoose into selected itself.
 */
package com.bratetix.iddzb.pojo.personal;

import com.bratetix.iddzb.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of v2/zhuboyingxiang: the impressions an anchor can have; ischoose "1" marks the ones
 * chosen. selected is the screen's own state.
 */
public class ZhuboYXResponse extends ResponseResult {
    private ArrayList<Item> data;

    public ArrayList<Item> getData() {
        return data;
    }

    public void setData(ArrayList<Item> data) {
        this.data = data;
    }

    public static class Item implements Serializable {
        private String id;
        private String ischoose;
        /**
         * A primitive boolean, so every new Item starts with false whatever ischoose says.
         */
        private boolean selected;
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getIschoose() {
            return ischoose;
        }

        public void setIschoose(String ischoose) {
            this.ischoose = ischoose;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
