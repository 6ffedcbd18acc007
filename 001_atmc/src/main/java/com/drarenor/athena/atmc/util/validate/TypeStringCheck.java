/*
 * Bean Validation constraint for fields and parameters; its attributes bound the string length and
 * say whether null passes, and TypeStringValidator performs the check at runtime.
 */
package com.drarenor.athena.atmc.util.validate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * A string whose length lies between min and max; null passes only when nullable.
 */
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = TypeStringValidator.class)
public @interface TypeStringCheck {

    String message() default "invalid string length";

    int min() default 0;

    // With the defaults min 0 and max Integer.MAX_VALUE, any length passes.
    int max() default Integer.MAX_VALUE;

    boolean nullable() default true;

    // groups and payload are the members Bean Validation requires on every constraint annotation.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
