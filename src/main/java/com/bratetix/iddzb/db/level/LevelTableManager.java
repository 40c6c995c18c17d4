/*
 * Wraps the shared database handle for the level-to-rank mapping table as one lazily created
 * singleton: existence check, drop, save, update, delete and lookups. Every method catches
 * DbException itself and signals failure only through its return value, false for writes and null
 * for reads, so callers never see the exception.
 */
package com.bratetix.iddzb.db.level;

import com.bratetix.iddzb.db.BBDBManager;

import java.util.List;

import lib.database.DbManager;
import lib.database.ex.DbException;

/**
 * 等级和排名的映射表数据
 */
public class LevelTableManager {

    /**
     * Static, so every instance shares one handle; only the constructor assigns it.
     */
    private static DbManager mDB;
    private static LevelTableManager manager;

    private LevelTableManager() {
        mDB = BBDBManager.getInstance();
    }

    public static LevelTableManager getInstance() {
        // Rebuilds the instance not only on first use but also while the handle is null, so a null
        // from BBDBManager is retried on the next call.
        if (manager == null || mDB == null) {
            manager = new LevelTableManager();
        }
        return manager;
    }

    /**
     * @return true 存在            false 不存在
     */
    public boolean isExit() {
        boolean flag = false;
        try {
            // A DbException leaves flag false, so a failed check reads the same as a missing
            // table.
            flag = mDB.getTable(LevelTable.class).tableIsExist();
        } catch (DbException e) {

        }
        return flag;
    }

    /**
     * 删除等级表
     *
     * @return true:成功      false：失败
     */
    public boolean dropTable() {
        boolean flag = true;
        try {
            mDB.dropTable(LevelTable.class);
        } catch (DbException e) {
            flag = false;
        }
        return flag;
    }

    public boolean insert(LevelTable levelTable) {
        boolean flag = true;
        try {
            mDB.save(levelTable);
        } catch (DbException e) {
            flag = false;
        }
        return flag;
    }

    public boolean update(LevelTable levelTable) {
        boolean flag = true;
        try {
            mDB.update(levelTable);
        } catch (DbException e) {
            flag = false;
        }
        return flag;
    }


    public boolean delete(LevelTable levelTable) {
        boolean flag = true;
        try {
            mDB.delete(levelTable);
        } catch (DbException e) {
            flag = false;
        }
        return flag;
    }

    /**
     * @return LevelTable的集合
     */
    public List<LevelTable> findAll() {
        // Stays null when the query throws, so callers must null-check rather than expect an empty
        // list.
        List<LevelTable> levelTableList = null;
        try {
            levelTableList = mDB.findAll(LevelTable.class);
        } catch (DbException e) {

        }
        return levelTableList;
    }


    public LevelTable findByRankId(String rankId) {
        LevelTable levelTable = null;
        try {
            // Filters on the _rankid column and keeps only the first row; a thrown DbException
            // also yields null.
            levelTable = mDB.selector(LevelTable.class).where("_rankid", "=", rankId).findFirst();
        } catch (DbException e) {

        }
        return levelTable;
    }
}
