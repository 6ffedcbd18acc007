/*
 * Holds constants shared across the module; the private constructor keeps the class from being
 * instantiated.
 */
package com.drarenor.athena.atmc.http.constant;

/**
 * 全局常量
 */
public final class GlobalConstant {

    /** 空主键：没有指向任何数据 */
    public static final long EMPTY_PRIMARY_KEY = 0L;

    /** 逾时待办的类型 */
    public static final int OVERDUE_BACKLOG_TYPE = 99;

    private GlobalConstant() {
    }
}
