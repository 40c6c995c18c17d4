/*
 * Holds a room's viewer or guard list: this class's own code text, the viewer count as text in
 * num, and the user list of User entries. getCode() here returns this class's own field. num and
 * user are set separately, so num need not match user.size().
 */
package com.bratetix.iddzb.pojo.room;

import com.bratetix.iddzb.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The viewers (or guards) of a room: code "200" on success, num the viewer count, user the list.
 */
public class UserList extends ResponseResult {
    private String code;
    private ArrayList<User> user;
    /**
     * Text, not the size of the list. A page of 20 users can arrive with num "350", since nothing
     * here ties the two together.
     */
    private String num;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public ArrayList<User> getUser() {
        return user;
    }

    public void setUser(ArrayList<User> user) {
        this.user = user;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public static class User implements Serializable {
        private String userid;
        private String update_avatar_time;
        private String nickname;
        /**
         * Unparsed text; it reads null when never set.
         */
        private String guard_time;
        private String viplevel;
        private String richlevel;

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public String getUpdate_avatar_time() {
            return update_avatar_time;
        }

        public void setUpdate_avatar_time(String update_avatar_time) {
            this.update_avatar_time = update_avatar_time;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getGuard_time() {
            return guard_time;
        }

        public void setGuard_time(String guard_time) {
            this.guard_time = guard_time;
        }

        public String getViplevel() {
            return viplevel;
        }

        public void setViplevel(String viplevel) {
            this.viplevel = viplevel;
        }

        public String getRichlevel() {
            return richlevel;
        }

        public void setRichlevel(String richlevel) {
            this.richlevel = richlevel;
        }
    }
}
