package com.bratetix.iddzb.db.chat;

import com.bratetix.iddzb.db.BBDBManager;

import lib.database.DbManager;
import lib.database.ex.DbException;

/**
 * 私信消息表: every private-chat message received or sent.
 */
public class MessageTableManager {

    /**
     * Static and assigned by the constructor, so every instance shares this one handle.
     */
    private static DbManager mDB;
    private static MessageTableManager manager;

    private MessageTableManager() {
        mDB = BBDBManager.getInstance();
    }

    /**
     * Builds a new instance whenever the instance is null or the shared handle is not the current
     * App's database (null, or another App's, as when the App is created again), so the handle is
     * requested from BBDBManager again on the next call.
     */
    public static synchronized MessageTableManager getInstance() {
        if (manager == null || mDB == null || mDB != BBDBManager.getInstance()) {
            manager = new MessageTableManager();
        }
        return manager;
    }

    /**
     * Inserts the message; the id the database gives it is written back into it.
     *
     * @return true when the row was written and its id set
     */
    public boolean insertWithId(MessageTable messageTable) {
        boolean flag;
        if (mDB == null || messageTable == null) {
            return false;
        }
        try {
            flag = mDB.saveBindingId(messageTable);
        } catch (DbException e) {
            flag = false;
        }
        return flag;
    }
}
