/*
 * Data categories, each with the lower-case key that getValue returns: task, activity, email and
 * setting.
 */
package com.drarenor.athena.atmc.common.enums;

/**
 * 数据类别
 */
public enum TypeEnum {
    TASK("task"),
    ACTIVITY("activity"),
    EMAIL("email"),
    SETTING("setting");

    private final String value;

    TypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
