/* Stand-in for the maker's lib.database.sqlite.KeyValue, which can't be had: a column name and the value to write into it. */
package lib.database.sqlite;

/** A column and its new value, for {@link lib.database.DbManager#update(Class, WhereBuilder, KeyValue...)}. */
public final class KeyValue {

    public final String key;
    public final Object value;

    public KeyValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
