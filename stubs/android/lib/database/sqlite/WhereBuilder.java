/* Stand-in for the maker's lib.database.sqlite.WhereBuilder, which can't be had: a WHERE clause with its values kept as bound arguments. */
package lib.database.sqlite;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import lib.database.table.ColumnEntity;
import lib.database.table.TableEntity;

/**
 * Builds a WHERE clause: {@code WhereBuilder.b("selfid", "=", id).and("remoteid", "=", other)}.
 * Column names are quoted, values never enter the SQL text: each becomes a {@code ?} whose value
 * is in {@link #getArgs()}.
 * <p>
 * Operators: {@code = == != <> < <= > >= LIKE NOT LIKE IN NOT IN BETWEEN NOT BETWEEN IS IS NOT}
 * (case-insensitive). A null value with {@code =} gives {@code IS NULL}, with {@code !=} or
 * {@code <>} {@code IS NOT NULL}. IN takes a Collection or an array; BETWEEN one of two values.
 */
public final class WhereBuilder {

    private static final Set<String> OPERATORS = new HashSet<>(Arrays.asList(
            "=", "==", "!=", "<>", "<", "<=", ">", ">=", "LIKE", "NOT LIKE", "IN", "NOT IN",
            "BETWEEN", "NOT BETWEEN", "IS", "IS NOT"));

    private final StringBuilder sql = new StringBuilder();
    private final List<Object> args = new ArrayList<>();
    private int items;

    private WhereBuilder() {
    }

    /** An empty clause. */
    public static WhereBuilder b() {
        return new WhereBuilder();
    }

    /** A clause holding one condition. */
    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().append(null, columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        return append("AND", columnName, op, value);
    }

    /** Adds the other clause, in parentheses, with AND. */
    public WhereBuilder and(WhereBuilder where) {
        return appendGroup("AND", where);
    }

    public WhereBuilder or(String columnName, String op, Object value) {
        return append("OR", columnName, op, value);
    }

    /** Adds the other clause, in parentheses, with OR. */
    public WhereBuilder or(WhereBuilder where) {
        return appendGroup("OR", where);
    }

    /**
     * Adds a raw SQL condition with AND; its {@code ?} placeholders take {@code bindArgs}. Only for
     * SQL written in the code, never for values.
     */
    public WhereBuilder expr(String expr, Object... bindArgs) {
        if (items > 0) {
            sql.append(" AND ");
        }
        sql.append('(').append(expr).append(')');
        if (bindArgs != null) {
            args.addAll(Arrays.asList(bindArgs));
        }
        items++;
        return this;
    }

    /** The number of conditions added. */
    public int getWhereItemSize() {
        return items;
    }

    /** The clause's SQL, with {@code ?} for each value. */
    public String getSql() {
        return sql.toString();
    }

    /** The values, in the order of the {@code ?}s, converted to text for SQLite's string arguments. */
    public String[] getArgs() {
        String[] result = new String[args.size()];
        for (int i = 0; i < result.length; i++) {
            Object v = ColumnEntity.toDbValue(args.get(i));
            if (v instanceof byte[]) {
                throw new IllegalArgumentException("a BLOB cannot be a WHERE argument");
            }
            result[i] = v == null ? null : v.toString();
        }
        return result;
    }

    @Override
    public String toString() {
        return getSql();
    }

    private WhereBuilder appendGroup(String join, WhereBuilder where) {
        if (where == null || where.items == 0) {
            return this;
        }
        if (items > 0) {
            sql.append(' ').append(join).append(' ');
        }
        sql.append('(').append(where.sql).append(')');
        args.addAll(where.args);
        items++;
        return this;
    }

    private WhereBuilder append(String join, String columnName, String op, Object value) {
        if (columnName == null || columnName.length() == 0) {
            throw new IllegalArgumentException("column name is empty");
        }
        String o = op == null ? "" : op.trim().toUpperCase(Locale.US).replaceAll("\\s+", " ");
        if (!OPERATORS.contains(o)) {
            throw new IllegalArgumentException("unknown operator: " + op);
        }
        if (items > 0 && join != null) {
            sql.append(' ').append(join).append(' ');
        }
        sql.append(TableEntity.quote(columnName)).append(' ');
        if (value == null) {
            if (o.equals("=") || o.equals("==") || o.equals("IS")) {
                sql.append("IS NULL");
            } else if (o.equals("!=") || o.equals("<>") || o.equals("IS NOT")) {
                sql.append("IS NOT NULL");
            } else {
                throw new IllegalArgumentException("null value with operator " + op);
            }
        } else if (o.equals("IN") || o.equals("NOT IN")) {
            List<Object> values = toList(value);
            if (values.isEmpty()) {
                throw new IllegalArgumentException(o + " needs at least one value");
            }
            sql.append(o).append(" (");
            for (int i = 0; i < values.size(); i++) {
                sql.append(i == 0 ? "?" : ", ?");
            }
            sql.append(')');
            args.addAll(values);
        } else if (o.equals("BETWEEN") || o.equals("NOT BETWEEN")) {
            List<Object> values = toList(value);
            if (values.size() != 2) {
                throw new IllegalArgumentException(o + " needs two values");
            }
            sql.append(o).append(" ? AND ?");
            args.addAll(values);
        } else {
            sql.append(o).append(" ?");
            args.add(value);
        }
        items++;
        return this;
    }

    private static List<Object> toList(Object value) {
        List<Object> list = new ArrayList<>();
        if (value instanceof Collection) {
            list.addAll((Collection<?>) value);
        } else if (value.getClass().isArray() && !(value instanceof byte[])) {
            int n = Array.getLength(value);
            for (int i = 0; i < n; i++) {
                list.add(Array.get(value, i));
            }
        } else {
            list.add(value);
        }
        return list;
    }
}
