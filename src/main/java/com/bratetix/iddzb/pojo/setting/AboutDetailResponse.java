/*
 * Holds the about screen's page list: this class's own code text next to a list of Detail entries,
 * each a title with its http_address. code and data are set apart, so code can read "200" while
 * getData() is still null or empty.
 */
package com.bratetix.iddzb.pojo.setting;

import com.bratetix.iddzb.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of v2/about_page_list: the pages listed on the about screen; code "200" on success.
 */
public class AboutDetailResponse extends ResponseResult {
    private String code;
    private ArrayList<Detail> data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public ArrayList<Detail> getData() {
        return data;
    }

    public void setData(ArrayList<Detail> data) {
        this.data = data;
    }

    public static class Detail implements Serializable {
        private String title;
        /**
         * Kept as given; nothing here checks that it is a well-formed address.
         */
        private String http_address;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getHttp_address() {
            return http_address;
        }

        public void setHttp_address(String http_address) {
            this.http_address = http_address;
        }
    }
}
