/* Stand-in for the maker's lib.database.annotation.Table, which can't be had: names the SQLite table of an entity class. */
package lib.database.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class as a table that {@link lib.database.DbManager} maps. Without this annotation the
 * table is named after the class's simple name.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {

    /** The table name. */
    String name();

    /** Optional SQL run once, right after the table is created (for example an index). */
    String onCreated() default "";
}
