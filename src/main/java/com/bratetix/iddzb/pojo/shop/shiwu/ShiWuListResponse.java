package com.bratetix.iddzb.pojo.shop.shiwu;

import com.bratetix.iddzb.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of v2/shiwu/list: one page of the physical goods (实物) of the shop, each with its name,
 * picture (a server path) and price in the balance currency.
 */
public class ShiWuListResponse extends ResponseResult {
    private ArrayList<ShiWuItem> data;

    public ArrayList<ShiWuItem> getData() {
        return data;
    }

    public void setData(ArrayList<ShiWuItem> data) {
        this.data = data;
    }

    public static class ShiWuItem implements Serializable {
        private String id;
        private String name;
        private String image;
        private String price;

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

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }
}
