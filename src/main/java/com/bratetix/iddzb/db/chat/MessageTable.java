/*
 * A row class that the lib.database annotations map onto the table "message": each @Column field
 * is one column named with a leading underscore, and the database fills only the id column. An
 * instance is a plain holder that the setters fill and MessageTableManager.insertWithId writes; it
 * has no logic of its own.
 */
package com.bratetix.iddzb.db.chat;

import java.io.Serializable;

import lib.database.annotation.Column;
import lib.database.annotation.Table;

/**
 * One private-chat message between the signed-in user (self*) and another user (remote*): a text,
 * or a file (its local path, type and, for a voice message, its length in interval).
 */
@Table(name = "message")
public class MessageTable implements Serializable {
    /**
     * Given by the database on insert (MessageTableManager.insertWithId).
     */
    @Column(name = "_id", isId = true, autoGen = true)
    private int id;
    @Column(name = "_selfid")
    private String selfid;
    /**
     * The names and avatars of both sides are stored in the row next to the ids, so a message
     * keeps them as they were when it was saved and does not look them up elsewhere.
     */
    @Column(name = "_selfname")
    private String selfname;
    @Column(name = "_selfavatar")
    private String selfavatar;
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
     * 0 text; other values are file types.
     */
    @Column(name = "_type")
    private int type;
    /**
     * Defaults to 0 unless setInterval is called.
     */
    @Column(name = "_interval")
    private long interval;
    /**
     * Milliseconds.
     */
    @Column(name = "_time")
    private long time;
    /**
     * True for a message the signed-in user sent.
     */
    @Column(name = "_issend")
    private boolean issend;
    /**
     * Defaults to false, so a message saved without setIsread(true) counts as unread.
     */
    @Column(name = "_isread")
    private boolean isread;

    public String getSelfid() {
        return selfid;
    }

    public void setSelfid(String selfid) {
        this.selfid = selfid;
    }

    public void setSelfname(String selfname) {
        this.selfname = selfname;
    }

    public void setSelfavatar(String selfavatar) {
        this.selfavatar = selfavatar;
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

    public void setType(int type) {
        this.type = type;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public long getTime() {
        return time;
    }

    /**
     * Uses milliseconds like ConversationTable's time, so a message's time can go into its
     * conversation's row unchanged.
     */
    public void setTime(long time) {
        this.time = time;
    }

    public void setIssend(boolean issend) {
        this.issend = issend;
    }

    public void setIsread(boolean isread) {
        this.isread = isread;
    }
}
