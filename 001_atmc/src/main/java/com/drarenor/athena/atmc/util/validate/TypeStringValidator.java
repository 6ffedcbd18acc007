/*
 * Checks a String against the length range and null allowance read from a TypeStringCheck
 * annotation.
 */
package com.drarenor.athena.atmc.util.validate;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class TypeStringValidator implements ConstraintValidator<TypeStringCheck, String> {
    private boolean nullAble;
    private int min;
    private int max;

    @Override
    public void initialize(TypeStringCheck constraintAnnotation) {
        min=constraintAnnotation.min();
        max=constraintAnnotation.max();
        nullAble=constraintAnnotation.nullable();
    }

    @Override
    public boolean isValid(String object, ConstraintValidatorContext constraintContext) {
        // Null passes only when nullable is set. Both bounds are inclusive, so min 2 and max 5
        // accept lengths 2 to 5.
        if (object == null) {
            return nullAble;
        } else if(object.length()<min||object.length()>max) {
            return false;
        }
        return true;
    }
}
