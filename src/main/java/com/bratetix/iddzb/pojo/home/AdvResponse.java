package com.bratetix.iddzb.pojo.home;

import com.bratetix.iddzb.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of v2/adbanner: the banners on the hot list. A banner of rank 9 opens identity
 * verification, any other opens its url in the web screen.
 */
public class AdvResponse extends ResponseResult {
    private ArrayList<AdvItem> data;

    public ArrayList<AdvItem> getData() {
        return data;
    }

    public void setData(ArrayList<AdvItem> data) {
        this.data = data;
    }

    public static class AdvItem implements Serializable {
        private String banner;
        private int rank;
        private String url;
        private String title;

        public String getBanner() {
            return banner;
        }

        public void setBanner(String banner) {
            this.banner = banner;
        }

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
