/*
 * Stand-in for the maker's lib.viewpager.inject.LibBannerInject, which can't be had: marks a field
 * of a banner ViewHolder that AbsBannerPageAdapter fills with itemView.findViewById(value()).
 */
package lib.viewpager.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface LibBannerInject {
    /**
     * The view id looked up under the holder's itemView.
     */
    int value();
}
