/*
 * Holds one answer's list of Tag entries, each pairing a gift's id with its name as text. No
 * lookup into the gift catalogue happens here.
 */
package com.bratetix.iddzb.pojo.ranklist;

import com.bratetix.iddzb.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The gifts that event rankings are kept for.
 */
public class TagListResponse extends ResponseResult {
    /**
     * Null until setData runs. getData returns this same list, so a caller's edits show through
     * this object.
     */
    private ArrayList<Tag> data;

    public ArrayList<Tag> getData() {
        return data;
    }

    public void setData(ArrayList<Tag> data) {
        this.data = data;
    }

    public static class Tag implements Serializable {
        private String gift_id;
        private String gift_name;

        public String getGift_id() {
            return gift_id;
        }

        public void setGift_id(String gift_id) {
            this.gift_id = gift_id;
        }

        public String getGift_name() {
            return gift_name;
        }

        public void setGift_name(String gift_name) {
            this.gift_name = gift_name;
        }
    }
}
