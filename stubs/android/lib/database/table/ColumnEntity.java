/* Stand-in for the maker's lib.database.table.ColumnEntity, which can't be had: one mapped field of an entity class. */
package lib.database.table;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.Date;

import lib.database.ex.DbException;

/**
 * One column of a {@link TableEntity}: the field it reads and writes, its SQLite type and whether
 * it is the id.
 */
public final class ColumnEntity {

    private final Field field;
    private final String name;
    private final String property;
    private final boolean isId;
    private final boolean autoGen;
    private final Class<?> type;

    ColumnEntity(Field field, String name, String property, boolean isId, boolean autoGen) throws DbException {
        this.field = field;
        this.name = name;
        this.property = property == null ? "" : property.trim();
        this.type = field.getType();
        if (sqlType(type) == null) {
            throw new DbException("unsupported column type " + type.getName() + " of field "
                    + field.getDeclaringClass().getName() + "." + field.getName());
        }
        this.isId = isId;
        this.autoGen = isId && autoGen && isIntegral(type);
        field.setAccessible(true);
    }

    public String getName() {
        return name;
    }

    public Field getField() {
        return field;
    }

    public boolean isId() {
        return isId;
    }

    /** True for an int/long id that SQLite generates. */
    public boolean isAutoId() {
        return autoGen;
    }

    /** The column definition used in CREATE TABLE / ALTER TABLE ADD COLUMN. */
    String definition() {
        StringBuilder sb = new StringBuilder(TableEntity.quote(name)).append(' ').append(sqlType(type));
        if (isId) {
            sb.append(autoGen ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
        }
        if (property.length() > 0) {
            sb.append(' ').append(property);
        }
        return sb.toString();
    }

    /** The field's value in the form SQLite stores (Long, Double, String, byte[] or null). */
    public Object getColumnValue(Object entity) throws DbException {
        try {
            return toDbValue(field.get(entity));
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /** Writes an id that SQLite generated into the field. */
    public void setValueFromRowId(Object entity, long rowId) throws DbException {
        setValue(entity, rowId);
    }

    /** Sets the field from the cursor's column {@code index}. */
    void setFromCursor(Object entity, Cursor cursor, int index) throws DbException {
        Object value;
        if (cursor.isNull(index)) {
            value = null;
        } else if (type == String.class) {
            value = cursor.getString(index);
        } else if (type == int.class || type == Integer.class) {
            value = cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            value = cursor.getLong(index);
        } else if (type == short.class || type == Short.class) {
            value = cursor.getShort(index);
        } else if (type == byte.class || type == Byte.class) {
            value = (byte) cursor.getInt(index);
        } else if (type == boolean.class || type == Boolean.class) {
            value = cursor.getLong(index) != 0;
        } else if (type == float.class || type == Float.class) {
            value = cursor.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            value = cursor.getDouble(index);
        } else if (type == char.class || type == Character.class) {
            String s = cursor.getString(index);
            value = s == null || s.isEmpty() ? null : s.charAt(0);
        } else if (type == byte[].class) {
            value = cursor.getBlob(index);
        } else if (type == Date.class) {
            value = new Date(cursor.getLong(index));
        } else {
            throw new DbException("unsupported column type " + type.getName());
        }
        setValue(entity, value);
    }

    /** Sets the field from a value in SQLite's form (as {@link #toDbValue} makes). */
    void setValue(Object entity, Object value) throws DbException {
        try {
            if (value == null) {
                if (!type.isPrimitive()) {
                    field.set(entity, null);
                }
                return;
            }
            if (value instanceof Number && !(type == byte[].class)) {
                Number n = (Number) value;
                if (type == int.class || type == Integer.class) {
                    value = n.intValue();
                } else if (type == long.class || type == Long.class) {
                    value = n.longValue();
                } else if (type == short.class || type == Short.class) {
                    value = n.shortValue();
                } else if (type == byte.class || type == Byte.class) {
                    value = n.byteValue();
                } else if (type == float.class || type == Float.class) {
                    value = n.floatValue();
                } else if (type == double.class || type == Double.class) {
                    value = n.doubleValue();
                } else if (type == boolean.class || type == Boolean.class) {
                    value = n.longValue() != 0;
                } else if (type == String.class) {
                    value = n.toString();
                } else if (type == Date.class) {
                    value = new Date(n.longValue());
                }
            }
            field.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        } catch (IllegalArgumentException e) {
            throw new DbException("cannot set " + field.getName() + " to " + value, e);
        }
    }

    /** Converts a Java value to the form SQLite stores: Long, Double, String, byte[] or null. */
    public static Object toDbValue(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte) {
            return ((Number) v).longValue();
        }
        if (v instanceof Float || v instanceof Double) {
            return ((Number) v).doubleValue();
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? 1L : 0L;
        }
        if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        if (v instanceof byte[]) {
            return v;
        }
        if (v instanceof Character) {
            return String.valueOf(v);
        }
        return v.toString();
    }

    static boolean isIntegral(Class<?> t) {
        return t == int.class || t == Integer.class || t == long.class || t == Long.class;
    }

    static String sqlType(Class<?> t) {
        if (t == String.class || t == char.class || t == Character.class) {
            return "TEXT";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class || t == Date.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == byte[].class) {
            return "BLOB";
        }
        return null;
    }
}
