package com.bratetix.iddzb.db.city;

import com.bratetix.iddzb.db.BBDBManager;

import java.util.ArrayList;
import java.util.List;

import lib.database.DbManager;
import lib.database.ex.DbException;

/**
 * 全国城市表（附近城市选择）: the nationwide city list, filled once from the server.
 */
public class CityAllTableManager {

    /**
     * Static and assigned by the constructor, so every instance shares this one handle.
     */
    private static DbManager mDB;
    private static CityAllTableManager manager;

    private CityAllTableManager() {
        mDB = BBDBManager.getInstance();
    }

    /**
     * Builds a new instance whenever either the instance or the shared handle is null, so a null
     * handle is requested from BBDBManager again on the next call.
     */
    public static synchronized CityAllTableManager getInstance() {
        if (manager == null || mDB == null) {
            manager = new CityAllTableManager();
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
            flag = mDB.getTable(CityAllTable.class).tableIsExist() && mDB.selector(CityAllTable.class).count() > 0;
        } catch (DbException e) {

        }
        return flag;
    }

    public boolean insert(CityAllTable table) {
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
    public List<CityAllTable> findAll() {
        List<CityAllTable> list = null;
        if (mDB == null) {
            return null;
        }
        try {
            list = asArrayList(mDB.findAll(CityAllTable.class));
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
