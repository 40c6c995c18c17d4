/*
 * Groups a room entry as the entering user (Userinfo) and an optional ride (Car) plus two picture
 * strings; the getters hand back exactly what was set, so a caller must check car, and userinfo
 * too, for null before use.
 */
package com.bratetix.live.entity;

import java.io.Serializable;

/**
 * Room server: someone entered the room ("welcome"); its data is read by Gson: userinfo (the
 * user) and car (the horse they ride in, if any). img and imgh (custom chat picture) come from the
 * message itself.
 */
public class WelcomInfo implements Serializable {
    private String img;
    private String imgh;
    private Userinfo userinfo;
    private Car car;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getImgh() {
        return imgh;
    }

    public void setImgh(String imgh) {
        this.imgh = imgh;
    }

    public Userinfo getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(Userinfo userinfo) {
        this.userinfo = userinfo;
    }

    public Car getCar() {
        return car;
    }

    public void setCar(Car car) {
        this.car = car;
    }

    /**
     * Serializing a WelcomInfo also writes its car, which would throw NotSerializableException if
     * Car did not implement Serializable.
     */
    public static class Car implements Serializable {
        private String giftname;
        private String giftid;

        public String getGiftname() {
            return giftname;
        }

        public void setGiftname(String giftname) {
            this.giftname = giftname;
        }

        public String getGiftid() {
            return giftid;
        }

        public void setGiftid(String giftid) {
            this.giftid = giftid;
        }
    }

    /**
     * Like Car, it must stay Serializable for the outer object to serialize; being static, it
     * holds no hidden reference to a WelcomInfo.
     */
    public static class Userinfo implements Serializable {
        private String userid;
        private String nickname;
        /**
         * An int while viplevel is a String: Gson leaves 0 when the key is absent and fails the
         * parse when the value is not a number.
         */
        private int richlevel;
        private String viplevel;
        /**
         * Gson matches keys to field names as written, with no annotation here, so renaming this
         * or any field stops it from being filled.
         */
        private String update_avatar_time;

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public int getRichlevel() {
            return richlevel;
        }

        public void setRichlevel(int richlevel) {
            this.richlevel = richlevel;
        }

        public String getViplevel() {
            return viplevel;
        }

        public void setViplevel(String viplevel) {
            this.viplevel = viplevel;
        }

        public String getUpdate_avatar_time() {
            return update_avatar_time;
        }

        public void setUpdate_avatar_time(String update_avatar_time) {
            this.update_avatar_time = update_avatar_time;
        }
    }
}
