/*
 * MyBatis-Plus entity for calendar_log, linking a backlog to the operator, tenant and action of
 * one calendar execution.
 */
package com.drarenor.athena.atmc.dao.calendar.entity;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.time.LocalDateTime;
import lombok.Data;

/**
 * 日历执行记录
 */
@Data
@TableName("calendar_log")
public class CalendarLogDO {
    @TableId
    private Long id;
    private Long backlogId;
    private String operatorUserId;
    private String operatorUserName;
    private String operatorTenantId;
    private String actionId;
    /**
     * Stored as a Short, so only small action-type codes fit.
     */
    private Short actionType;
    /**
     * createDate is filled only on insert; modifyDate is filled on both insert and update through
     * MyBatis-Plus field fill.
     */
    @TableField(fill = FieldFill.INSERT)
    private LocalDateTime createDate;
    @TableField(fill = FieldFill.INSERT_UPDATE)
    private LocalDateTime modifyDate;
}
