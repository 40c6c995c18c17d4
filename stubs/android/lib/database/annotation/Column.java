/* Stand-in for the maker's lib.database.annotation.Column, which can't be had: maps an entity field to a table column. */
package lib.database.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a field to a column. Supported field types: String, int/Integer, long/Long, short/Short,
 * byte/Byte, boolean/Boolean (stored 0/1), float/Float, double/Double, char/Character (stored as
 * text), byte[] (BLOB) and java.util.Date (stored as milliseconds).
 * <p>
 * Exactly one column of a table may be the id ({@link #isId()}). An int/long id with
 * {@link #autoGen()} true becomes {@code INTEGER PRIMARY KEY AUTOINCREMENT}: it is left out of
 * inserts and the generated value is written back into the field. Any other id is a plain
 * {@code PRIMARY KEY} whose value is inserted as it is.
 * <p>
 * A class with no {@code @Column} field at all is mapped by convention: every non-static,
 * non-transient field of a supported type becomes a column named after the field, and a field
 * named {@code id} (or {@code _id}) is the id.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

    /** The column name. */
    String name();

    /** Column constraints appended to the column definition, for example "NOT NULL" or "UNIQUE". */
    String property() default "";

    /** Whether this column is the table's primary key. */
    boolean isId() default false;

    /** For an int/long id: whether SQLite generates the value (AUTOINCREMENT). */
    boolean autoGen() default true;
}
