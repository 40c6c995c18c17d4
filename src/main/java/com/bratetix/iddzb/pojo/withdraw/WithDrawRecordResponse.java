package com.bratetix.iddzb.pojo.withdraw;

import com.bratetix.iddzb.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of v2/withdraw/list: the user's withdrawals (v2/withdraw), newest first. amount is in
 * yuan, type is the withdraw's type ("point" or "yongjin"), status "0" in process, "1" paid,
 * "2" refused; created_at in seconds as text.
 */
public class WithDrawRecordResponse extends ResponseResult {
    private ArrayList<Item> data;

    public ArrayList<Item> getData() {
        return data;
    }

    public void setData(ArrayList<Item> data) {
        this.data = data;
    }

    public static class Item implements Serializable {
        private String amount;
        private String type;
        private String status;
        private String created_at;

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }
    }
}
