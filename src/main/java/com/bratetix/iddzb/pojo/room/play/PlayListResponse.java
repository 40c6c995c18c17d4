/*
 * Holds an anchor's play items as Item entries with id, title, intr and the price in balance.
 * balance is text here, unlike the numeric price on gift entries, so a cost check against a
 * numeric balance has to parse it first.
 */
package com.bratetix.iddzb.pojo.room.play;

import com.bratetix.iddzb.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The anchor's play items (paid requests a viewer can make): title, intr and the price as balance.
 */
public class PlayListResponse extends ResponseResult {
    private ArrayList<Item> data;

    public ArrayList<Item> getData() {
        return data;
    }

    public void setData(ArrayList<Item> data) {
        this.data = data;
    }

    public static class Item implements Serializable {
        private String title;
        private String intr;
        /**
         * Integer.parseInt or Long.parseLong on this value throws NumberFormatException when it is
         * null, empty or has a decimal point, as in "9.5".
         */
        private String balance;
        private String id;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getIntr() {
            return intr;
        }

        public void setIntr(String intr) {
            this.intr = intr;
        }

        public String getBalance() {
            return balance;
        }

        public void setBalance(String balance) {
            this.balance = balance;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
