/* Stand-in for the maker's lib.database.sqlite.Selector, which can't be had: a SELECT over one entity table. */
package lib.database.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

import lib.database.DbManager;
import lib.database.ex.DbException;
import lib.database.table.TableEntity;

/**
 * {@code db.selector(MessageTable.class).where("selfid", "=", me).and("remoteid", "=", other)
 * .orderBy("time", true).limit(20).findAll()}. Values are bound arguments. A query on a table that
 * does not exist yet finds nothing (null / an empty list / 0); it does not create the table.
 */
public final class Selector<T> {

    private final DbManager db;
    private final TableEntity<T> table;
    private WhereBuilder where;
    private final List<String> orderBy = new ArrayList<>();
    private int limit = 0;
    private int offset = 0;

    public Selector(DbManager db, TableEntity<T> table) {
        this.db = db;
        this.table = table;
    }

    public TableEntity<T> getTable() {
        return table;
    }

    /** Replaces the condition by this one. */
    public Selector<T> where(String columnName, String op, Object value) {
        where = WhereBuilder.b(columnName, op, value);
        return this;
    }

    /** Replaces the condition by this clause. */
    public Selector<T> where(WhereBuilder whereBuilder) {
        where = whereBuilder;
        return this;
    }

    public Selector<T> and(String columnName, String op, Object value) {
        builder().and(columnName, op, value);
        return this;
    }

    public Selector<T> and(WhereBuilder whereBuilder) {
        builder().and(whereBuilder);
        return this;
    }

    public Selector<T> or(String columnName, String op, Object value) {
        builder().or(columnName, op, value);
        return this;
    }

    public Selector<T> or(WhereBuilder whereBuilder) {
        builder().or(whereBuilder);
        return this;
    }

    /** Adds a raw SQL condition (written in the code) with AND; values go in {@code bindArgs}. */
    public Selector<T> expr(String expr, Object... bindArgs) {
        builder().expr(expr, bindArgs);
        return this;
    }

    /** Ascending order by the column; later calls add further keys. */
    public Selector<T> orderBy(String columnName) {
        return orderBy(columnName, false);
    }

    public Selector<T> orderBy(String columnName, boolean desc) {
        orderBy.add(TableEntity.quote(columnName) + (desc ? " DESC" : " ASC"));
        return this;
    }

    /** At most this many rows (0 or less: no limit). */
    public Selector<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    /** Skips this many rows. */
    public Selector<T> offset(int offset) {
        this.offset = offset;
        return this;
    }

    /** The first matching row, or null. */
    public T findFirst() throws DbException {
        int oldLimit = limit;
        limit = 1;
        try {
            List<T> list = findAll();
            return list.isEmpty() ? null : list.get(0);
        } finally {
            limit = oldLimit;
        }
    }

    /** Every matching row, as an ArrayList (empty when none). */
    public List<T> findAll() throws DbException {
        ArrayList<T> result = new ArrayList<>();
        if (!table.tableIsExist()) {
            return result;
        }
        try {
            query(result);
        } catch (SQLiteException e) {
            // The table may have been dropped and made again with other columns: look again.
            table.reset();
            result.clear();
            try {
                query(result);
            } catch (SQLiteException again) {
                throw new DbException(again);
            }
        }
        return result;
    }

    private void query(List<T> result) throws DbException {
        Cursor cursor = db.getDatabase().rawQuery(toSql(table.getSelectColumns()), args());
        try {
            while (cursor.moveToNext()) {
                result.add(table.fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
    }

    /** The number of matching rows (limit and offset apply). */
    public long count() throws DbException {
        if (!table.tableIsExist()) {
            return 0;
        }
        Cursor cursor = null;
        try {
            String inner = toSql("1");
            cursor = db.getDatabase().rawQuery("SELECT COUNT(*) FROM (" + inner + ")", args());
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } catch (SQLiteException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public String toString() {
        return toSql("*");
    }

    private WhereBuilder builder() {
        if (where == null) {
            where = WhereBuilder.b();
        }
        return where;
    }

    private String[] args() {
        return where == null ? null : where.getArgs();
    }

    private String toSql(String what) {
        StringBuilder sql = new StringBuilder("SELECT ").append(what).append(" FROM ")
                .append(TableEntity.quote(table.getName()));
        if (where != null && where.getWhereItemSize() > 0) {
            sql.append(" WHERE ").append(where.getSql());
        }
        if (!orderBy.isEmpty()) {
            sql.append(" ORDER BY ");
            for (int i = 0; i < orderBy.size(); i++) {
                sql.append(i == 0 ? "" : ", ").append(orderBy.get(i));
            }
        }
        if (limit > 0) {
            sql.append(" LIMIT ").append(limit);
            if (offset > 0) {
                sql.append(" OFFSET ").append(offset);
            }
        } else if (offset > 0) {
            sql.append(" LIMIT -1 OFFSET ").append(offset);
        }
        return sql.toString();
    }
}
