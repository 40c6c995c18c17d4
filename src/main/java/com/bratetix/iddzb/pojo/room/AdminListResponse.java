/*
 * Holds a room's admin list as Admin entries, each wrapping one Guard that carries only an id.
 * Reaching an admin's id takes two steps, getGuard() then getId(), and either step gives null when
 * unset.
 */
package com.bratetix.iddzb.pojo.room;

import com.bratetix.iddzb.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The admins of a room; each entry holds the admin user as guard.
 */
public class AdminListResponse extends ResponseResult {
    private ArrayList<Admin> data;

    public ArrayList<Admin> getData() {
        return data;
    }

    public void setData(ArrayList<Admin> data) {
        this.data = data;
    }

    public static class Admin implements Serializable {
        /**
         * The single field of Admin; the wrapper adds no data of its own.
         */
        private Guard guard;

        public Guard getGuard() {
            return guard;
        }

        public void setGuard(Guard guard) {
            this.guard = guard;
        }
    }

    public static class Guard implements Serializable {
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
