package com.bratetix.iddzb.db.city;

import com.bratetix.iddzb.db.BBDBManager;

import java.util.ArrayList;
import java.util.List;

import lib.database.DbManager;
import lib.database.ex.DbException;

/**
 * 省份下的城市表（籍贯选择）: the cities of every province, filled once from the server.
 */
public class CityTableManager {

    /**
     * Static and assigned by the constructor, so every instance shares this one handle.
     */
    private static DbManager mDB;
    private static CityTableManager manager;

    private CityTableManager() {
        mDB = BBDBManager.getInstance();
    }

    /**
     * Builds a new instance whenever either the instance or the shared handle is null, so a null
     * handle is requested from BBDBManager again on the next call.
     */
    public static synchronized CityTableManager getInstance() {
        if (manager == null || mDB == null) {
            manager = new CityTableManager();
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
            flag = mDB.getTable(CityTable.class).tableIsExist() && mDB.selector(CityTable.class).count() > 0;
        } catch (DbException e) {

        }
        return flag;
    }

    public boolean insert(CityTable table) {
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
    public List<CityTable> findAll() {
        List<CityTable> list = null;
        if (mDB == null) {
            return null;
        }
        try {
            list = asArrayList(mDB.findAll(CityTable.class));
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
