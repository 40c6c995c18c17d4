package com.bratetix.iddzb.application.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a view field of an activity, dialog, fragment or pop-up window. InjectUtil assigns it the
 * view with this id from the owner's current layout, e.g. {@code @Inject(R.id.tv_title)}.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Inject {
    /**
     * The view id (R.id.*).
     */
    int value();
}
