/*
 * Models a response whose data is a list of GameItem entries, each holding one game's fields as
 * text plus an int online value. Accessors read and write their fields directly, with two
 * exceptions: getId and setId map onto the gameid field, and getRoomcount substitutes a default
 * when room_count is empty.
 */
package com.bratetix.iddzb.pojo.game;

import android.text.TextUtils;

import com.bratetix.iddzb.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

public class GameListResponse extends ResponseResult {
    private ArrayList<GameItem> data;

    public ArrayList<GameItem> getData() {
        return data;
    }

    public void setData(ArrayList<GameItem> data) {
        this.data = data;
    }


    /**
     * Serializable so items can be passed whole. Every field except online is a String, so sizes
     * such as height and touch_height come as text and need parsing before use.
     */
    public static class GameItem implements Serializable {
        private String gameid;
        private String name;
        private String height;
        private String full;
        private String http_address;
        private String icon;
        private int online;
        private String imgbig;
        private String roomnumber;
        private String room_count;
        private String touch_height;

        public String getTouch_height() {
            return touch_height;
        }

        public void setTouch_height(String touch_height) {
            this.touch_height = touch_height;
        }

        public String getRoomnumber() {
            return roomnumber;
        }

        public void setRoomnumber(String roomnumber) {
            this.roomnumber = roomnumber;
        }

        public String getImgbig() {
            return imgbig;
        }

        public void setImgbig(String imgbig) {
            this.imgbig = imgbig;
        }

        /**
         * TextUtils.isEmpty treats both null and "" as empty. In either case the field itself is
         * overwritten with "0" before it is returned, so after setRoomcount(null), getRoomcount()
         * returns "0" and the field now holds "0". The accessor names drop the underscore that the
         * field room_count keeps.
         */
        public String getRoomcount() {
            if(TextUtils.isEmpty(room_count)){
                room_count="0";
            }
            return room_count;
        }

        public void setRoomcount(String roomcount) {
            this.room_count = roomcount;
        }

        public String getFull() {
            return full;
        }

        public void setFull(String full) {
            this.full = full;
        }

        public String getHeight() {
            return height;
        }

        public void setHeight(String height) {
            this.height = height;
        }

        /**
         * Exposes the gameid field under the name id, so code using getId and setId never sees the
         * gameid name.
         */
        public String getId() {
            return gameid;
        }

        public void setId(String id) {
            this.gameid = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public int getOnline() {
            return online;
        }

        public void setOnline(int online) {
            this.online = online;
        }

        public String getHttp_address() {
            return http_address;
        }

        public void setHttp_address(String http_address) {
            this.http_address = http_address;
        }
    }
}
