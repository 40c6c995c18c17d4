/*
 * Holds a list of Item entries, each only a name and an id as strings. The list is null until set
 * and is returned as the same instance.
 */
package com.bratetix.iddzb.pojo.home;

import com.bratetix.iddzb.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The topics an anchor can give a show (TopicChooseActivity).
 */
public class LiveTagResponse extends ResponseResult {
    private ArrayList<Item> data;

    public ArrayList<Item> getData() {
        return data;
    }

    public void setData(ArrayList<Item> data) {
        this.data = data;
    }

    /**
     * Text only: an id is not checked or parsed here, so an empty or missing id reaches callers as
     * it came.
     */
    public static class Item implements Serializable {
        private String name;
        private String id;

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
    }
}
