/*
 * Holds a list of RecordItem entries, each a status flag plus three strings, with nothing parsed
 * here. The list is returned as the same instance that was set.
 */
package com.bratetix.iddzb.pojo.personal;

import com.bratetix.iddzb.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of v2/usercharge: charges; status 1 is a charge that succeeded, created_at in seconds
 * as text.
 */
public class ChargeRecordResponse extends ResponseResult {
    private ArrayList<RecordItem> data;

    public ArrayList<RecordItem> getData() {
        return data;
    }

    public void setData(ArrayList<RecordItem> data) {
        this.data = data;
    }

    public static class RecordItem implements Serializable {
        /**
         * An int that reads 0 when unset; only 1 marks success, so 0 or any other value reads as
         * not succeeded.
         */
        private int status;
        /**
         * Text, so showing it as a time needs Long.parseLong and then times 1000: "60" gives 60000
         * ms. Parsing null or non-digit text throws NumberFormatException.
         */
        private String created_at;
        /**
         * amount and balanceadd are strings, kept as sent with no parsing or rounding.
         */
        private String amount;
        private String balanceadd;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getBalanceadd() {
            return balanceadd;
        }

        public void setBalanceadd(String balanceadd) {
            this.balanceadd = balanceadd;
        }
    }
}
