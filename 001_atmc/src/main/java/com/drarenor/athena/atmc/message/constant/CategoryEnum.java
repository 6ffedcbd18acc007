package com.drarenor.athena.atmc.message.constant;

/**
 * 通知中心 Category 枚举
 */
public enum CategoryEnum {

    //新分配
    NEW,
    //紧急
    EMERGENCY,
    //异常
    EXCEPTION,
    //逾期
    OVERDUE,
    //待签核
    SIGN_NOTICE,
    //待查阅
    SHARE_NOTICE,
    //待办通知
    NOTICE,
    //代理任务
    PROXY,
    //邮件发送失败
    EMAIL_SEND_FAILED,
    //任务/项目终结邮件发送
    TERMINATE,
    //其他
    OTHER

}
