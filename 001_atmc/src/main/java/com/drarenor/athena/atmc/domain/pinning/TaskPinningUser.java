/*
 * Maps a task_pinning_user row that ties a pinning user to a main task id, a process serial number
 * and a task perform id within a tenant, together with a type. createDate is filled on insert and
 * modifyDate on insert or update.
 */
package com.drarenor.athena.atmc.domain.pinning;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.time.LocalDateTime;
import lombok.Data;

/**
 * 卡片置顶关联用户: a user who pinned a main task (or card)
 */
@Data
@TableName("task_pinning_user")
public class TaskPinningUser {
    @TableId
    private Long id;
    private String tenantId;
    private Long mainTaskId;
    private String processSerialNumber;
    private String pinningUserId;
    private String taskPerformId;
    private Integer type;
    @TableField(fill = FieldFill.INSERT)
    private LocalDateTime createDate;
    @TableField(fill = FieldFill.INSERT_UPDATE)
    private LocalDateTime modifyDate;
}
