package com.bratetix.iddzb.db;

import com.bratetix.iddzb.application.base.App;

import lib.database.DbManager;
import lib.database.ex.DbException;

/**
 * The app's SQLite database (levels, chat, regions), one file in the app's databases folder.
 * The *TableManager classes take their DbManager from here.
 */
public class BBDBManager {
    private static final String DB_NAME = "bb.db";
    private static final int DB_VERSION = 1;

    private BBDBManager() {
    }

    /**
     * The database, opened on first use; the same manager on later calls. Null when it can't be
     * opened or before the application object exists, so a caller asks again later.
     */
    public static DbManager getInstance() {
        App app = App.getApp();
        if (app == null) {
            return null;
        }
        try {
            return DbManager.getInstance(new DbManager.DaoConfig(app)
                    .setDbName(DB_NAME)
                    .setDbVersion(DB_VERSION));
        } catch (DbException e) {
            return null;
        }
    }
}
