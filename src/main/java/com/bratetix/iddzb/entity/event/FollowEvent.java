package com.bratetix.iddzb.entity.event;

import java.io.Serializable;

/**
 * The current user followed (isfollow() true) or unfollowed a user; lists showing that user
 * update their is_follow mark.
 */
public class FollowEvent implements Serializable {
    private String userid;
    private boolean follow;

    public FollowEvent() {
    }

    public FollowEvent(String userid, boolean follow) {
        this.userid = userid;
        this.follow = follow;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public boolean isfollow() {
        return follow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }
}
