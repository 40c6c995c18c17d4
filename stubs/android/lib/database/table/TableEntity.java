/* Stand-in for the maker's lib.database.table.TableEntity, which can't be had: the SQLite table that an entity class maps to. */
package lib.database.table;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lib.database.DbManager;
import lib.database.annotation.Column;
import lib.database.annotation.Table;
import lib.database.ex.DbException;

/**
 * The table of one entity class, read from its {@link Table} and {@link Column} annotations.
 * Obtained from {@link DbManager#getTable(Class)}. Reading never creates the table; the
 * DbManager's writes create it (and add any column that a table created by an older class lacks).
 */
public final class TableEntity<T> {

    private final DbManager db;
    private final Class<T> entityType;
    private final String name;
    private final String onCreated;
    private final LinkedHashMap<String, ColumnEntity> columns = new LinkedHashMap<>();
    private final ColumnEntity id;
    private final Constructor<T> constructor;
    private volatile boolean verified;
    /** The columns the table had when last looked at (null: not looked at since a change). */
    private volatile Set<String> existingColumns;

    public TableEntity(DbManager db, Class<T> entityType) throws DbException {
        this.db = db;
        this.entityType = entityType;
        Table table = entityType.getAnnotation(Table.class);
        this.name = table != null && !TextUtils.isEmpty(table.name()) ? table.name() : entityType.getSimpleName();
        this.onCreated = table != null ? table.onCreated() : "";
        try {
            this.constructor = entityType.getDeclaredConstructor();
            this.constructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new DbException(entityType.getName() + " needs a constructor without arguments", e);
        }

        List<Field> fields = new ArrayList<>();
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
            chain.add(c);
        }
        Collections.reverse(chain);
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
                    fields.add(f);
                }
            }
        }
        boolean annotated = false;
        for (Field f : fields) {
            if (f.getAnnotation(Column.class) != null) {
                annotated = true;
                break;
            }
        }
        ColumnEntity idColumn = null;
        for (Field f : fields) {
            ColumnEntity col;
            if (annotated) {
                Column c = f.getAnnotation(Column.class);
                if (c == null) {
                    continue;
                }
                String cname = TextUtils.isEmpty(c.name()) ? f.getName() : c.name();
                col = new ColumnEntity(f, cname, c.property(), c.isId(), c.autoGen());
            } else {
                if (Modifier.isTransient(f.getModifiers()) || ColumnEntity.sqlType(f.getType()) == null) {
                    continue;
                }
                boolean isId = idColumn == null && ("id".equals(f.getName()) || "_id".equals(f.getName()));
                col = new ColumnEntity(f, f.getName(), "", isId, true);
            }
            if (columns.containsKey(col.getName())) {
                throw new DbException("column " + col.getName() + " is mapped twice in " + entityType.getName());
            }
            if (col.isId()) {
                if (idColumn != null) {
                    throw new DbException(entityType.getName() + " has more than one id column");
                }
                idColumn = col;
            }
            columns.put(col.getName(), col);
        }
        if (columns.isEmpty()) {
            throw new DbException(entityType.getName() + " maps no column");
        }
        this.id = idColumn;
    }

    public String getName() {
        return name;
    }

    public Class<T> getEntityType() {
        return entityType;
    }

    /** The id column, or null when the class has none. */
    public ColumnEntity getId() {
        return id;
    }

    public Map<String, ColumnEntity> getColumnMap() {
        return Collections.unmodifiableMap(columns);
    }

    /** Whether the table exists in the database now. */
    public boolean tableIsExist() throws DbException {
        Cursor cursor = null;
        try {
            cursor = db.getDatabase().rawQuery(
                    "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{name});
            boolean exists = cursor.moveToFirst() && cursor.getLong(0) > 0;
            if (!exists) {
                verified = false;
                existingColumns = null;
            }
            return exists;
        } catch (SQLiteException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Creates the table when it does not exist (then runs the {@link Table#onCreated()} SQL), or
     * adds the mapped columns that an existing table lacks. Called by the DbManager before writes.
     */
    public synchronized void createTableIfNotExist() throws DbException {
        if (verified && tableIsExist()) {
            return;
        }
        SQLiteDatabase sqlite = db.getDatabase();
        try {
            if (!tableIsExist()) {
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(name)).append(" (");
                boolean first = true;
                for (ColumnEntity c : columns.values()) {
                    if (!first) {
                        sql.append(", ");
                    }
                    first = false;
                    sql.append(c.definition());
                }
                sql.append(')');
                sqlite.execSQL(sql.toString());
                if (!TextUtils.isEmpty(onCreated)) {
                    sqlite.execSQL(onCreated);
                }
            } else {
                Set<String> existing = readColumns();
                for (ColumnEntity c : columns.values()) {
                    if (!existing.contains(c.getName()) && !c.isId()) {
                        sqlite.execSQL("ALTER TABLE " + quote(name) + " ADD COLUMN " + c.definition());
                    }
                }
            }
            verified = true;
            existingColumns = null;
        } catch (SQLiteException e) {
            throw new DbException(e);
        }
    }

    /** Forgets what is known of the table (after it was dropped or changed). */
    public void reset() {
        verified = false;
        existingColumns = null;
    }

    /**
     * The quoted, comma-separated mapped columns that the table has, for a SELECT. (Columns are
     * named rather than selected with *, since a statement cached before a column was added would
     * leave the new column out.)
     */
    public String getSelectColumns() throws DbException {
        Set<String> existing = existingColumns;
        if (existing == null) {
            try {
                existing = readColumns();
            } catch (SQLiteException e) {
                throw new DbException(e);
            }
            existingColumns = existing;
        }
        StringBuilder sb = new StringBuilder();
        for (ColumnEntity c : columns.values()) {
            if (existing.contains(c.getName())) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(quote(c.getName()));
            }
        }
        return sb.length() == 0 ? "*" : sb.toString();
    }

    private Set<String> readColumns() {
        Set<String> existing = new HashSet<>();
        Cursor cursor = db.getDatabase().rawQuery("PRAGMA table_info(" + quote(name) + ")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(nameIndex));
            }
        } finally {
            cursor.close();
        }
        return existing;
    }

    /** A new, empty entity made through the class's constructor without arguments. */
    public T newEntity() throws DbException {
        try {
            return constructor.newInstance();
        } catch (Exception e) {
            throw new DbException("cannot make a " + entityType.getName(), e);
        }
    }

    /** An entity filled from the cursor's current row (columns matched by name). */
    public T fromCursor(Cursor cursor) throws DbException {
        T entity = newEntity();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            ColumnEntity c = columns.get(cursor.getColumnName(i));
            if (c != null) {
                c.setFromCursor(entity, cursor, i);
            }
        }
        return entity;
    }

    /** Quotes an SQL identifier (table or column name). */
    public static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }
}
