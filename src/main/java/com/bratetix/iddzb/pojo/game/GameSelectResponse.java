/*
 * Models a response listing selectable games as GameItem entries. This nested type is separate
 * from the one in GameListResponse, though it holds the same fields minus touch_height. Every
 * accessor reads or writes its field directly with no defaults, so the room count can come back
 * null or empty here. GameListResponse.GameItem.getRoomcount, by contrast, turns those cases into
 * "0".
 */
package com.bratetix.iddzb.pojo.game;

import com.bratetix.iddzb.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

public class GameSelectResponse extends ResponseResult {
    private ArrayList<GameItem> data;

    public ArrayList<GameItem> getData() {
        return data;
    }

    public void setData(ArrayList<GameItem> data) {
        this.data = data;
    }


    /**
     * Accessor names follow the field names, so the id is read through getGameid and the room
     * count through getRoom_count. Code that swaps in this type for GameListResponse.GameItem must
     * therefore change its calls.
     */
    public static class GameItem  implements Serializable {
        private String gameid;
        private String name;
        private String height;
        private String full;
        private String http_address;
        private String icon;
        private String room_count;
        private String roomnumber;
        private int online;
        private String imgbig;


        /**
         * Returns the raw value, or null when it was never set. A caller that needs a number must
         * handle both cases itself.
         */
        public String getRoom_count() {
            return room_count;
        }

        public void setRoom_count(String room_count) {
            this.room_count = room_count;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        /**
         * online is the only int field, so it reads as 0 rather than null when absent.
         */
        public int getOnline() {
            return online;
        }

        public void setOnline(int online) {
            this.online = online;
        }

        public String getImgbig() {
            return imgbig;
        }

        public void setImgbig(String imgbig) {
            this.imgbig = imgbig;
        }

        public String getRoomnumber() {
            return roomnumber;
        }

        public void setRoomnumber(String roomnumber) {
            this.roomnumber = roomnumber;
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

        public String getGameid() {
            return gameid;
        }

        public void setGameid(String gameid) {
            this.gameid = gameid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getHttp_address() {
            return http_address;
        }

        public void setHttp_address(String http_address) {
            this.http_address = http_address;
        }
    }
}
