/*
 * Stand-in for the maker's lib.recyclerview.inject.LibRecInject, which can't be had: marks a field
 * of a RecyclerView.ViewHolder that AbsBaseDataAdapter fills with itemView.findViewById(value()).
 */
package lib.recyclerview.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface LibRecInject {
    /**
     * The view id looked up under the holder's itemView.
     */
    int value();
}
