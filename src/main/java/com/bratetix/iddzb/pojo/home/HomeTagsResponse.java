/*
 * Holds one list of tag Data entries, each a name, id and icon string plus a selection flag. The
 * list is stored and returned as the same instance, not copied.
 */
package com.bratetix.iddzb.pojo.home;

import com.bratetix.iddzb.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of v2/tags/anchor and v2/post/cate: the tags (anchor tags on the hot list, post
 * categories when publishing).
 */
public class HomeTagsResponse extends ResponseResult {
    private ArrayList<Data> data;

    public ArrayList<Data> getData() {
        return data;
    }

    public void setData(ArrayList<Data> data) {
        this.data = data;
    }

    public static class Data implements Serializable {
        private String name;
        private String id;
        private String icon;
        /**
         * False unless set. Because getData returns the shared list, setting it on an item changes
         * what every holder of that list sees.
         */
        private boolean isselected;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        /**
         * Named isIsselected because the field is already called isselected and boolean getters
         * take the is prefix.
         */
        public boolean isIsselected() {
            return isselected;
        }

        public void setIsselected(boolean isselected) {
            this.isselected = isselected;
        }
    }
}
