package com.bratetix.iddzb.db.chat;

import com.bratetix.iddzb.pojo.login.UserDetailResponse;

import java.io.Serializable;

import lib.database.annotation.Column;
import lib.database.annotation.Table;

/**
 * One private-chat conversation of the signed-in user (selfid) with another user (remoteid): the
 * last message (text, or a file with its type), its time and the number of unread messages.
 */
@Table(name = "conversation")
public class ConversationTable implements Serializable {
    /**
     * Given by the database on insert (ConversationTableManager.insertWithId); rows are told apart
     * by it.
     */
    @Column(name = "_id", isId = true, autoGen = true)
    private int id;
    @Column(name = "_selfid")
    private String selfid;
    @Column(name = "_remoteid")
    private String remoteid;
    @Column(name = "_remotename")
    private String remotename;
    @Column(name = "_remoteavatar")
    private String remoteavatar;
    @Column(name = "_text")
    private String text;
    @Column(name = "_file")
    private String file;
    /**
     * 0 text; other values are the file types of the chat's file messages.
     */
    @Column(name = "_type")
    private int type;
    /**
     * Milliseconds.
     */
    @Column(name = "_time")
    private long time;
    @Column(name = "_unreadcount")
    private int unreadcount;
    /**
     * The other user's details when a screen has them; not stored.
     */
    private transient UserDetailResponse userDetail;

    public int getId() {
        return id;
    }

    public void setSelfid(String selfid) {
        this.selfid = selfid;
    }

    public String getRemoteid() {
        return remoteid;
    }

    public void setRemoteid(String remoteid) {
        this.remoteid = remoteid;
    }

    public String getRemotename() {
        return remotename;
    }

    public void setRemotename(String remotename) {
        this.remotename = remotename;
    }

    public String getRemoteavatar() {
        return remoteavatar;
    }

    public void setRemoteavatar(String remoteavatar) {
        this.remoteavatar = remoteavatar;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getUnreadcount() {
        return unreadcount;
    }

    public void setUnreadcount(int unreadcount) {
        this.unreadcount = unreadcount;
    }

    public UserDetailResponse getUserDetail() {
        return userDetail;
    }
}
