/*
 * Shared string constants for task operations, record types, an auxiliary key and app identifiers.
 * TASK holds "activity" and PROJECT holds "task", so comparisons must use the constant rather than
 * a value guessed from its name.
 */
package com.drarenor.athena.atmc.constant;

public final class AtmcConstants {
    /**
     * 還原
     */
    public final static String UIBOT_RETRIEVE = "uibot_retrive";

    /**
     * 撤回
     */
    public final static String UIBOT_TASK_WITHDRAW = "uibot_task_withdraw";

    /**
     * 跨BK撤回
     */
    public final static String UIBOT_TASK_WITHDRAW_CROSS_BK = "uibot_task_withdraw_cross_bk";

    /**
     * 待办
     */
    public final static String TASK = "activity" ;

    /**
     * 项目
     */
    public final static String PROJECT = "task" ;

    /**
     * 附加字段 - 引擎实例字段
     */
    public final static String AUXILIARY_BPM_KEY = "atmcCustomKey";

    public final static String TASK_RETURN = "task-return" ;

    public final static String DMC_USER_NAME = "entrance";
    public final static String DMC_PWD = "<DMC_PASSWORD>";

    public final static String INTELLIGENTENTRY_APP_ID = "intelligententry";
}
