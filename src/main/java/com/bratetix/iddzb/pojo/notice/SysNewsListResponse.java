/*
 * Holds a list of news Item entries, each only three strings, with no parsing done here. The list
 * is returned as the same instance that was set.
 */
package com.bratetix.iddzb.pojo.notice;

import com.bratetix.iddzb.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of v2/system/notice: system news; strdate is a date as "yyyy-MM-dd HH:mm:ss", and
 * http_address the page it opens.
 */
public class SysNewsListResponse extends ResponseResult {
    private ArrayList<Item> data;

    public ArrayList<Item> getData() {
        return data;
    }

    public void setData(ArrayList<Item> data) {
        this.data = data;
    }

    public static class Item implements Serializable {
        /**
         * Stays text; turning it into a time needs a parser with that pattern, such as
         * SimpleDateFormat, whose parse throws ParseException on text in another form.
         */
        private String strdate;
        private String title;
        /**
         * Not checked here, so null or an empty string reaches whatever opens it.
         */
        private String http_address;

        public String getStrdate() {
            return strdate;
        }

        public void setStrdate(String strdate) {
            this.strdate = strdate;
        }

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
