/*
 * Holds a sign-in list reply on top of the ResponseResult base: a list of sign times as Long
 * values, a consecutive-day count, a page string and a message. Each field has one plain getter
 * and setter.
 */
package com.bratetix.iddzb.pojo.personal;

import com.bratetix.iddzb.pojo.ResponseResult;

import java.util.ArrayList;

public class SignInListResponse extends ResponseResult {
    /**
     * Nothing here sorts, copies or checks this list, and it stays null until the setter is
     * called.
     */
    private ArrayList<Long> usersign_time;
    private int continue_days;
    private String signPage;
    private String message;

    public ArrayList<Long> getUsersign_time() {
        return usersign_time;
    }

    public void setUsersign_time(ArrayList<Long> usersign_time) {
        this.usersign_time = usersign_time;
    }

    public int getContinue_days() {
        return continue_days;
    }

    public void setContinue_days(int continue_days) {
        this.continue_days = continue_days;
    }

    public String getSignPage() {
        return signPage;
    }

    public void setSignPage(String signPage) {
        this.signPage = signPage;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
