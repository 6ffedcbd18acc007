/*
 * Marks a type or method with a data-source name, with runtime retention so the values can be read
 * by reflection while the program runs.
 */
package com.galritor.agile.middleware.db.datasource.meta;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface JaDataSource {
    String value();

    // Defaults to false when left out.
    boolean isSlaver() default false;

    // Defaults to an empty string when left out.
    String master() default "";
}
