/*
 * MyBatis-Plus entity of table task_backlog_history. closedMainTask fills one row per closed main
 * task, with type 0, a generated id and the same value in taskId and mainTaskId.
 */
package com.drarenor.athena.atmc.history.model;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.time.LocalDateTime;
import lombok.Data;

/**
 * A history row of a project (type 0) or a task (type 1) and who was in charge of or performed it.
 */
@Data
@TableName("task_backlog_history")
public class TaskBacklogHistoryDTO {
    /**
     * closedMainTask sets it from SnowflakeIdWorker before inserting.
     */
    @TableId
    private Long id;
    private String tenantId;
    private Integer type;
    private Long taskId;
    private Long mainTaskId;
    private Long backlogId;
    private String projectDefCode;
    private String projectDefName;
    private String taskDefCode;
    private String taskDefName;
    private String name;
    private String personInCharge;
    private String personInChargeName;
    private String performerId;
    private String performerName;
    private Integer state;
    private LocalDateTime startTime;
    private LocalDateTime endTime;
    private LocalDateTime closedTime;
    /**
     * Filled on insert, and modifyDate on insert and update, through MyBatis-Plus field fill.
     */
    @TableField(fill = FieldFill.INSERT)
    private LocalDateTime createDate;
    @TableField(fill = FieldFill.INSERT_UPDATE)
    private LocalDateTime modifyDate;
}
