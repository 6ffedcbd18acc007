/*
 * Maps one activity_define row for MyBatis-Plus. FieldFill marks createDate to be filled on insert
 * and modifyDate on both insert and update.
 */
package com.drarenor.athena.atmc.common.domain;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.time.LocalDateTime;
import lombok.Data;

/**
 * The definition of an activity of a task (taskId is the task's sql id, tmTaskId its code).
 */
@Data
@TableName("activity_define")
public class ActivityDefine {
    private String assignedUser;
    /**
     * Marks id as the primary key, which BaseMapper's selectById and updateById use.
     */
    @TableId
    private Long id;
    private String lang;
    /**
     * This is a primitive boolean, so a row or object without a value reads false rather than
     * null.
     */
    private boolean merge;
    private String overdueRules;
    private Integer sequence;
    private Long taskId;
    private String tenantId;
    private String tmActivityId;
    private String tmActivityName;
    private String tmCategory;
    private String tmPattern;
    private String tmTaskId;
    @TableField(fill = FieldFill.INSERT)
    private LocalDateTime createDate;
    @TableField(fill = FieldFill.INSERT_UPDATE)
    private LocalDateTime modifyDate;
}
