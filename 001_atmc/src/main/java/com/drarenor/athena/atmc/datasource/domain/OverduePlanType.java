/*
 * Enumerates six overdue-task handling plans, each bound to a two-digit code. Through MyBatis-Plus
 * IEnum, getValue exposes that code as the persisted value. codeOf maps a code back to its
 * constant.
 */
package com.drarenor.athena.atmc.datasource.domain;

import com.baomidou.mybatisplus.core.enums.IEnum;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;

/**
 * 逾期任务处置
 */
public enum OverduePlanType implements IEnum<String> {
    MESSAGE("01"),
    CHANGE_PERFORMER("02"),
    ASSISTANT("03"),
    ADDWORKITEM("04"),
    DELAY("05"),
    BY_PASS("06");

    /**
     * Set only by the constructor and never reassigned, so each constant keeps its code.
     */
    private String code;

    OverduePlanType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returning the code rather than the constant name means stored values are "01" to "06".
     */
    @Override
    public String getValue() {
        return this.getCode();
    }

    /**
     * Codes 01 to 06 resolve. Unknown codes throw the unsupported-plan error, and null
     * throws NullPointerException.
     */
    public static OverduePlanType codeOf(String code) {
        // The cases repeat the constructor codes by hand, so a new constant or changed code needs
        // a matching case here too.
        switch (code) {
            case "01":
                return OverduePlanType.MESSAGE;
            case "02":
                return OverduePlanType.CHANGE_PERFORMER;
            case "03":
                return OverduePlanType.ASSISTANT;
            case "04":
                return OverduePlanType.ADDWORKITEM;
            case "05":
                return OverduePlanType.DELAY;
            case "06":
                return OverduePlanType.BY_PASS;
            default:
                // The rejected code is passed as the error argument so the message can show it.
                throw ErrorCodeEnum.TASK_UNSUPPORTED_OVERDUE_PLAN.getBusinessExceptionWithArgs(code);
        }
    }
}
