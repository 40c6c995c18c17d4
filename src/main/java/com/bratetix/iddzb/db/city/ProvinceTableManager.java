package com.bratetix.iddzb.db.city;

import com.bratetix.iddzb.db.BBDBManager;

import java.util.ArrayList;
import java.util.List;

import lib.database.DbManager;
import lib.database.ex.DbException;

/**
 * 省份表（籍贯选择）: the provinces, filled once from the server.
 */
public class ProvinceTableManager {

    /**
     * Static and assigned by the constructor, so every instance shares this one handle.
     */
    private static DbManager mDB;
    private static ProvinceTableManager manager;

    private ProvinceTableManager() {
        mDB = BBDBManager.getInstance();
    }

    /**
     * Builds a new instance whenever either the instance or the shared handle is null, so a null
     * handle is requested from BBDBManager again on the next call.
     */
    public static synchronized ProvinceTableManager getInstance() {
        if (manager == null || mDB == null) {
            manager = new ProvinceTableManager();
        }
        return manager;
    }

    /**
     * @return true once the table holds rows written by insert (the list was fetched before)
     */
    public boolean isExit() {
        boolean flag = false;
        if (mDB == null) {
            return false;
        }
        try {
            flag = mDB.getTable(ProvinceTable.class).tableIsExist() && mDB.selector(ProvinceTable.class).count() > 0;
        } catch (DbException e) {

        }
        return flag;
    }

    public boolean insert(ProvinceTable table) {
        boolean flag = true;
        if (mDB == null || table == null) {
            return false;
        }
        try {
            mDB.save(table);
        } catch (DbException e) {
            flag = false;
        }
        return flag;
    }

    /**
     * @return every row in insertion order, as an ArrayList; null when the query fails
     */
    public List<ProvinceTable> findAll() {
        List<ProvinceTable> list = null;
        if (mDB == null) {
            return null;
        }
        try {
            list = asArrayList(mDB.findAll(ProvinceTable.class));
        } catch (DbException e) {

        }
        return list;
    }

    private static <T> List<T> asArrayList(List<T> list) {
        if (list == null || list instanceof ArrayList) {
            return list;
        }
        return new ArrayList<>(list);
    }
}
