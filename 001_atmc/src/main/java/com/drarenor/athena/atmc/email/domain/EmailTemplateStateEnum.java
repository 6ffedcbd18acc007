/*
 * Maps three template states to the integer codes 0, 1 and 2, read through getValue().
 */
package com.drarenor.athena.atmc.email.domain;

public enum EmailTemplateStateEnum {
    STOP(0), INUSE(1), INVALID(2);
    private Integer value;

    EmailTemplateStateEnum(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
