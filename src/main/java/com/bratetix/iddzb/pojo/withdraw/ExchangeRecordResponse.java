/*
 * Models the exchange history answer as a ResponseResult whose data holds one Item per exchange,
 * each with exchange_amount, receive_amount and created_at kept as strings.
 */
package com.bratetix.iddzb.pojo.withdraw;

import com.bratetix.iddzb.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of v2/exchange/list: exchanges of points into balance; created_at in seconds as text.
 */
public class ExchangeRecordResponse extends ResponseResult {
    private ArrayList<Item> data;

    public ArrayList<Item> getData() {
        return data;
    }

    public void setData(ArrayList<Item> data) {
        this.data = data;
    }

    public static class Item implements Serializable {
        private String exchange_amount;
        private String receive_amount;
        /**
         * Multiply by 1000 before building a java.util.Date, e.g. "1700000000" becomes
         * 1700000000000 milliseconds.
         */
        private String created_at;

        public String getExchange_amount() {
            return exchange_amount;
        }

        public void setExchange_amount(String exchange_amount) {
            this.exchange_amount = exchange_amount;
        }

        public String getReceive_amount() {
            return receive_amount;
        }

        public void setReceive_amount(String receive_amount) {
            this.receive_amount = receive_amount;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }
    }
}
