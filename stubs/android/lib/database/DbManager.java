/* Stand-in for the maker's lib.database.DbManager, which can't be had: a small annotation-driven mapper over Android's SQLite. */
package lib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lib.database.ex.DbException;
import lib.database.sqlite.KeyValue;
import lib.database.sqlite.Selector;
import lib.database.sqlite.WhereBuilder;
import lib.database.table.ColumnEntity;
import lib.database.table.TableEntity;

/**
 * One SQLite database file and the entity tables in it. Entities are classes annotated with
 * {@link lib.database.annotation.Table} / {@link lib.database.annotation.Column} (see Column for
 * the supported types and the id rules).
 * <pre>
 * DbManager db = DbManager.getInstance(new DbManager.DaoConfig(context).setDbName("app.db").setDbVersion(1));
 * // or DbManager.open(context, "app.db", 1)
 * db.save(level);                                   // INSERT (creates the table on first write)
 * db.selector(LevelTable.class).where("_rankid", "=", id).findFirst();
 * </pre>
 * Writes create the table when missing; reads never do (a missing table reads as empty, so
 * {@code getTable(X.class).tableIsExist()} tells whether anything was ever written). Every value
 * is passed to SQLite as a bound argument. Calls may come from any thread. A list (any
 * {@code List}) given to save/saveOrUpdate/replace/update/delete is handled row by row in one
 * transaction.
 */
public final class DbManager implements Closeable {

    /** Called when an existing file has an older version than {@link DaoConfig#getDbVersion()}. */
    public interface DbUpgradeListener {
        void onUpgrade(DbManager db, int oldVersion, int newVersion) throws DbException;
    }

    /** Called once after the database is opened (and upgraded). */
    public interface DbOpenListener {
        void onDbOpened(DbManager db);
    }

    /** Where the database lives and which version it has. */
    public static final class DaoConfig {
        private final Context context;
        private String dbName = "data.db";
        private int dbVersion = 1;
        private File dbDir;
        private DbUpgradeListener dbUpgradeListener;
        private DbOpenListener dbOpenListener;

        public DaoConfig(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Context getContext() {
            return context;
        }

        public String getDbName() {
            return dbName;
        }

        public DaoConfig setDbName(String dbName) {
            if (!TextUtils.isEmpty(dbName)) {
                this.dbName = dbName;
            }
            return this;
        }

        public int getDbVersion() {
            return dbVersion;
        }

        public DaoConfig setDbVersion(int dbVersion) {
            if (dbVersion < 1) {
                throw new IllegalArgumentException("version must be at least 1");
            }
            this.dbVersion = dbVersion;
            return this;
        }

        /** The folder of the file; by default the app's databases folder. */
        public File getDbDir() {
            return dbDir;
        }

        public DaoConfig setDbDir(File dbDir) {
            this.dbDir = dbDir;
            return this;
        }

        public DbUpgradeListener getDbUpgradeListener() {
            return dbUpgradeListener;
        }

        /**
         * Without a listener an upgrade keeps the tables and their rows; the columns that a newer
         * entity class adds are added to its table on its next write.
         */
        public DaoConfig setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
            this.dbUpgradeListener = dbUpgradeListener;
            return this;
        }

        public DbOpenListener getDbOpenListener() {
            return dbOpenListener;
        }

        public DaoConfig setDbOpenListener(DbOpenListener dbOpenListener) {
            this.dbOpenListener = dbOpenListener;
            return this;
        }

        File getDbFile() {
            return dbDir != null ? new File(dbDir, dbName) : context.getDatabasePath(dbName);
        }
    }

    private static final Map<String, DbManager> INSTANCES = new HashMap<>();

    private final DaoConfig config;
    private final File file;
    private final SQLiteDatabase database;
    private final Map<Class<?>, TableEntity<?>> tables = new HashMap<>();

    /**
     * The manager of the config's file, opened (and upgraded) on first use; later calls for the
     * same file get the same manager until it is closed.
     */
    public static DbManager getInstance(DaoConfig config) throws DbException {
        synchronized (INSTANCES) {
            String key = config.getDbFile().getAbsolutePath();
            DbManager db = INSTANCES.get(key);
            if (db == null || !db.database.isOpen()) {
                db = new DbManager(config);
                INSTANCES.put(key, db);
                if (config.getDbOpenListener() != null) {
                    config.getDbOpenListener().onDbOpened(db);
                }
            }
            return db;
        }
    }

    /** {@code getInstance(new DaoConfig(context).setDbName(dbName).setDbVersion(dbVersion))}. */
    public static DbManager open(Context context, String dbName, int dbVersion) throws DbException {
        return getInstance(new DaoConfig(context).setDbName(dbName).setDbVersion(dbVersion));
    }

    private DbManager(DaoConfig config) throws DbException {
        this.config = config;
        this.file = config.getDbFile();
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs() && !dir.exists()) {
            throw new DbException("cannot make the folder " + dir);
        }
        try {
            database = SQLiteDatabase.openOrCreateDatabase(file, null);
        } catch (SQLException e) {
            throw new DbException("cannot open " + file, e);
        }
        int oldVersion = database.getVersion();
        int newVersion = config.getDbVersion();
        if (oldVersion != newVersion) {
            database.beginTransaction();
            try {
                if (oldVersion != 0 && config.getDbUpgradeListener() != null) {
                    config.getDbUpgradeListener().onUpgrade(this, oldVersion, newVersion);
                }
                database.setVersion(newVersion);
                database.setTransactionSuccessful();
            } catch (SQLException e) {
                throw new DbException(e);
            } finally {
                database.endTransaction();
            }
        }
    }

    public DaoConfig getDaoConfig() {
        return config;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    /** The table of an entity class (it may not exist in the file yet: see tableIsExist). */
    @SuppressWarnings("unchecked")
    public <T> TableEntity<T> getTable(Class<T> entityType) throws DbException {
        synchronized (tables) {
            TableEntity<T> table = (TableEntity<T>) tables.get(entityType);
            if (table == null) {
                table = new TableEntity<>(this, entityType);
                tables.put(entityType, table);
            }
            return table;
        }
    }

    /** Drops the entity's table (nothing happens when it does not exist). */
    public void dropTable(Class<?> entityType) throws DbException {
        TableEntity<?> table = getTable(entityType);
        try {
            database.execSQL("DROP TABLE IF EXISTS " + TableEntity.quote(table.getName()));
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            table.reset();
        }
    }

    /** Drops every table of the file. */
    public void dropDb() throws DbException {
        List<String> names = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null);
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        try {
            for (String name : names) {
                database.execSQL("DROP TABLE IF EXISTS " + TableEntity.quote(name));
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
        synchronized (tables) {
            for (TableEntity<?> t : tables.values()) {
                t.reset();
            }
        }
    }

    /**
     * Inserts the entity (or each entity of a List). A generated id is written back into the
     * entity. Fails (DbException) when a row with the same id already exists.
     */
    public void save(Object entity) throws DbException {
        inTransaction(entity, new RowAction() {
            @Override
            public void run(Object e) throws DbException {
                insert(e, false);
            }
        });
    }

    /** Inserts like {@link #save} and tells whether the generated id was written back. */
    public boolean saveBindingId(Object entity) throws DbException {
        final boolean[] bound = {true};
        inTransaction(entity, new RowAction() {
            @Override
            public void run(Object e) throws DbException {
                bound[0] &= insert(e, false);
            }
        });
        return bound[0];
    }

    /** Inserts the entity, replacing a row with the same id (or the same UNIQUE value). */
    public void replace(Object entity) throws DbException {
        inTransaction(entity, new RowAction() {
            @Override
            public void run(Object e) throws DbException {
                insert(e, true);
            }
        });
    }

    /**
     * Updates the row with the entity's id when there is one, else inserts the entity (a generated
     * id is then written back).
     */
    public void saveOrUpdate(Object entity) throws DbException {
        inTransaction(entity, new RowAction() {
            @Override
            public void run(Object e) throws DbException {
                TableEntity<?> table = getTable(e.getClass());
                ColumnEntity id = table.getId();
                if (id == null) {
                    throw new DbException(table.getName() + " has no id column");
                }
                table.createTableIfNotExist();
                if (!isEmptyId(id, e) && updateRow(table, e, null) > 0) {
                    return;
                }
                insert(e, false);
            }
        });
    }

    /**
     * Updates the row with the entity's id: every column, or only the named ones. The class needs
     * an id column.
     */
    public void update(Object entity, final String... updateColumnNames) throws DbException {
        inTransaction(entity, new RowAction() {
            @Override
            public void run(Object e) throws DbException {
                TableEntity<?> table = getTable(e.getClass());
                if (!table.tableIsExist()) {
                    return;
                }
                updateRow(table, e, updateColumnNames);
            }
        });
    }

    /** {@code UPDATE table SET key = value, ... WHERE where}; returns the number of rows changed. */
    public int update(Class<?> entityType, WhereBuilder where, KeyValue... nameValuePairs) throws DbException {
        TableEntity<?> table = getTable(entityType);
        if (!table.tableIsExist() || nameValuePairs == null || nameValuePairs.length == 0) {
            return 0;
        }
        ContentValues values = new ContentValues();
        for (KeyValue kv : nameValuePairs) {
            if (!table.getColumnMap().containsKey(kv.key)) {
                throw new DbException("no column " + kv.key + " in " + table.getName());
            }
            putValue(values, kv.key, kv.value);
        }
        try {
            return database.update(TableEntity.quote(table.getName()), values, whereSql(where), whereArgs(where));
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** Deletes the entity's row (by id), or each entity of a List. */
    public void delete(Object entity) throws DbException {
        inTransaction(entity, new RowAction() {
            @Override
            public void run(Object e) throws DbException {
                TableEntity<?> table = getTable(e.getClass());
                ColumnEntity id = table.getId();
                if (id == null) {
                    throw new DbException(table.getName() + " has no id column");
                }
                deleteById(e.getClass(), id.getColumnValue(e));
            }
        });
    }

    /** Deletes the row whose id is {@code idValue}. */
    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        TableEntity<?> table = getTable(entityType);
        ColumnEntity id = table.getId();
        if (id == null) {
            throw new DbException(table.getName() + " has no id column");
        }
        delete(entityType, WhereBuilder.b(id.getName(), "=", idValue));
    }

    /** Deletes every row of the entity's table; returns the number deleted. */
    public int delete(Class<?> entityType) throws DbException {
        return delete(entityType, null);
    }

    /** Deletes the matching rows (all when {@code where} is null); returns the number deleted. */
    public int delete(Class<?> entityType, WhereBuilder where) throws DbException {
        TableEntity<?> table = getTable(entityType);
        if (!table.tableIsExist()) {
            return 0;
        }
        try {
            String sql = whereSql(where);
            return database.delete(TableEntity.quote(table.getName()), sql == null ? "1" : sql, whereArgs(where));
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** The row whose id is {@code idValue}, or null. */
    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        TableEntity<T> table = getTable(entityType);
        if (table.getId() == null) {
            throw new DbException(table.getName() + " has no id column");
        }
        return selector(entityType).where(table.getId().getName(), "=", idValue).findFirst();
    }

    /** The first row (in storage order), or null. */
    public <T> T findFirst(Class<T> entityType) throws DbException {
        return selector(entityType).findFirst();
    }

    /** Every row, as an ArrayList (empty when the table is empty or does not exist). */
    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return selector(entityType).findAll();
    }

    /** A query over the entity's table. */
    public <T> Selector<T> selector(Class<T> entityType) throws DbException {
        return new Selector<>(this, getTable(entityType));
    }

    /** Runs SQL written in the code; its {@code ?}s take {@code bindArgs}. */
    public void execNonQuery(String sql, Object... bindArgs) throws DbException {
        try {
            Object[] args = bindArgs == null ? new Object[0] : new Object[bindArgs.length];
            for (int i = 0; i < args.length; i++) {
                args[i] = ColumnEntity.toDbValue(bindArgs[i]);
            }
            database.execSQL(sql, args);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** Runs a query written in the code; the caller closes the cursor. */
    public Cursor execQuery(String sql, String... selectionArgs) throws DbException {
        try {
            return database.rawQuery(sql, selectionArgs);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** Closes the file; the next getInstance for it opens it again. */
    @Override
    public void close() {
        synchronized (INSTANCES) {
            INSTANCES.remove(file.getAbsolutePath());
        }
        if (database.isOpen()) {
            database.close();
        }
    }

    // ----------------------------------------------------------------------------------------

    private interface RowAction {
        void run(Object entity) throws DbException;
    }

    private void inTransaction(Object entity, RowAction action) throws DbException {
        if (entity == null) {
            throw new DbException("entity is null");
        }
        if (!(entity instanceof List)) {
            action.run(entity);
            return;
        }
        List<?> list = (List<?>) entity;
        if (list.isEmpty()) {
            return;
        }
        try {
            database.beginTransaction();
        } catch (SQLException e) {
            throw new DbException(e);
        }
        try {
            for (Object e : list) {
                if (e != null) {
                    action.run(e);
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** Inserts one entity; returns whether a generated id was written back (true if none). */
    private boolean insert(Object entity, boolean replace) throws DbException {
        TableEntity<?> table = getTable(entity.getClass());
        table.createTableIfNotExist();
        ColumnEntity id = table.getId();
        ContentValues values = new ContentValues();
        boolean generate = false;
        for (ColumnEntity c : table.getColumnMap().values()) {
            if (c.isAutoId() && isEmptyId(c, entity)) {
                generate = true;
                continue;
            }
            putValue(values, c.getName(), c.getColumnValue(entity));
        }
        long rowId;
        try {
            String name = TableEntity.quote(table.getName());
            if (values.size() == 0) {
                rowId = database.insertOrThrow(name, id != null ? TableEntity.quote(id.getName()) : null, values);
            } else if (replace) {
                rowId = database.replaceOrThrow(name, null, values);
            } else {
                rowId = database.insertOrThrow(name, null, values);
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
        if (rowId == -1) {
            return false;
        }
        if (generate) {
            id.setValueFromRowId(entity, rowId);
        }
        return true;
    }

    private int updateRow(TableEntity<?> table, Object entity, String[] columnNames) throws DbException {
        ColumnEntity id = table.getId();
        if (id == null) {
            throw new DbException(table.getName() + " has no id column");
        }
        Object idValue = id.getColumnValue(entity);
        if (idValue == null) {
            throw new DbException("the id of the " + table.getName() + " row is null");
        }
        table.createTableIfNotExist();
        Set<String> only = null;
        if (columnNames != null && columnNames.length > 0) {
            only = new HashSet<>(Arrays.asList(columnNames));
            for (String n : only) {
                if (!table.getColumnMap().containsKey(n)) {
                    throw new DbException("no column " + n + " in " + table.getName());
                }
            }
        }
        ContentValues values = new ContentValues();
        for (ColumnEntity c : table.getColumnMap().values()) {
            if (c.isId() || (only != null && !only.contains(c.getName()))) {
                continue;
            }
            putValue(values, c.getName(), c.getColumnValue(entity));
        }
        if (values.size() == 0) {
            return 0;
        }
        WhereBuilder where = WhereBuilder.b(id.getName(), "=", idValue);
        try {
            return database.update(TableEntity.quote(table.getName()), values, where.getSql(), where.getArgs());
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private static boolean isEmptyId(ColumnEntity id, Object entity) throws DbException {
        Object v = id.getColumnValue(entity);
        return v == null || (id.isAutoId() && v instanceof Long && (Long) v == 0L);
    }

    private static void putValue(ContentValues values, String column, Object value) {
        Object v = ColumnEntity.toDbValue(value);
        String key = TableEntity.quote(column);
        if (v == null) {
            values.putNull(key);
        } else if (v instanceof Long) {
            values.put(key, (Long) v);
        } else if (v instanceof Double) {
            values.put(key, (Double) v);
        } else if (v instanceof byte[]) {
            values.put(key, (byte[]) v);
        } else {
            values.put(key, v.toString());
        }
    }

    private static String whereSql(WhereBuilder where) {
        return where == null || where.getWhereItemSize() == 0 ? null : where.getSql();
    }

    private static String[] whereArgs(WhereBuilder where) {
        return where == null || where.getWhereItemSize() == 0 ? null : where.getArgs();
    }
}
