package com.bratetix.iddzb.db.chat;

import com.bratetix.iddzb.db.BBDBManager;

import java.util.ArrayList;
import java.util.List;

import lib.database.DbManager;
import lib.database.ex.DbException;

/**
 * 私信会话表: one row per conversation of the signed-in user with another user.
 */
public class ConversationTableManager {

    /**
     * Static and assigned by the constructor, so every instance shares this one handle.
     */
    private static DbManager mDB;
    private static ConversationTableManager manager;

    private ConversationTableManager() {
        mDB = BBDBManager.getInstance();
    }

    /**
     * Builds a new instance whenever the instance is null or the shared handle is not the current
     * App's database (null, or another App's, as when the App is created again), so the handle is
     * requested from BBDBManager again on the next call.
     */
    public static synchronized ConversationTableManager getInstance() {
        if (manager == null || mDB == null || mDB != BBDBManager.getInstance()) {
            manager = new ConversationTableManager();
        }
        return manager;
    }

    /**
     * Inserts the conversation; the id the database gives it is written back into it, so a later
     * update(conversationTable) finds its row.
     *
     * @return true when the row was written and its id set
     */
    public boolean insertWithId(ConversationTable conversationTable) {
        boolean flag;
        if (mDB == null || conversationTable == null) {
            return false;
        }
        try {
            flag = mDB.saveBindingId(conversationTable);
        } catch (DbException e) {
            flag = false;
        }
        return flag;
    }

    /**
     * Writes every field of the conversation to its row (found by id).
     */
    public boolean update(ConversationTable conversationTable) {
        boolean flag = true;
        if (mDB == null || conversationTable == null) {
            return false;
        }
        try {
            mDB.update(conversationTable);
        } catch (DbException e) {
            flag = false;
        }
        return flag;
    }

    /**
     * @return the conversations of the user selfid, newest first, as an ArrayList (empty when
     * there are none); null when the query fails
     */
    public List<ConversationTable> findBySelf(String selfid) {
        List<ConversationTable> list = null;
        if (mDB == null) {
            return null;
        }
        try {
            list = mDB.selector(ConversationTable.class)
                    .where("_selfid", "=", selfid)
                    .orderBy("_time", true)
                    .findAll();
            if (list != null && !(list instanceof ArrayList)) {
                list = new ArrayList<>(list);
            }
        } catch (DbException e) {

        }
        return list;
    }

    /**
     * @return the conversation of the user selfid with the user remoteid, or null
     */
    public ConversationTable findByRemoteAndSelf(String remoteid, String selfid) {
        ConversationTable table = null;
        if (mDB == null) {
            return null;
        }
        try {
            table = mDB.selector(ConversationTable.class)
                    .where("_remoteid", "=", remoteid)
                    .and("_selfid", "=", selfid)
                    .findFirst();
        } catch (DbException e) {

        }
        return table;
    }
}
