package com.bratetix.iddzb.pojo.personal;

import com.bratetix.iddzb.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of v2/live/time: the signed-in anchor's shows, newest first, a page of them in data.
 * total_time and month_time are the seconds live in all and in the current month; each show's
 * start_time and end_time are in seconds as text (end_time empty or "0" while it is still live).
 */
public class LiveTimeResponse extends ResponseResult {
    private String total_time;
    private String month_time;
    private ArrayList<Item> data;

    public String getTotal_time() {
        return total_time;
    }

    public void setTotal_time(String total_time) {
        this.total_time = total_time;
    }

    public String getMonth_time() {
        return month_time;
    }

    public void setMonth_time(String month_time) {
        this.month_time = month_time;
    }

    public ArrayList<Item> getData() {
        return data;
    }

    public void setData(ArrayList<Item> data) {
        this.data = data;
    }

    public static class Item implements Serializable {
        private String title;
        private String start_time;
        private String end_time;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getStart_time() {
            return start_time;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }
    }
}
