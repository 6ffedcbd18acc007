/*
 * MyBatis-Plus entity of table task. autoResultMap makes the type handler on businessUnit apply
 * when rows are read as well as when they are written. closedMainTask reads rows by id and updates
 * their state and closed_time.
 */
package com.drarenor.athena.atmc.http.domain;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.atmc.http.handler.MySqlJsonHandler;
import java.time.LocalDateTime;
import lombok.Data;
import net.sf.json.JSONObject;

/**
 * A task of the flow engine; a project (main task) has main_task_id 0.
 */
@Data
@TableName(value = "task", autoResultMap = true)
public class Task {
    /**
     * MySqlJsonHandler maps this JSON column to and from JSONObject.
     */
    @TableField(typeHandler = MySqlJsonHandler.class)
    private JSONObject businessUnit;
    private LocalDateTime closedTime;
    private Boolean completedReport;
    private LocalDateTime createTime;
    private LocalDateTime dueDate;
    private String dueDateTimeDistance;
    private Integer emergency;
    private LocalDateTime endTime;
    private String engineType;
    private String eocCode;
    private String eocName;
    private int eocType;
    @TableId
    private Long id;
    private int importance;
    /**
     * In the history row of a closed project, mainTaskId is set to the task's own id, not to this
     * field.
     */
    private Long mainTaskId;
    private String name;
    private String personInCharge;
    private String personInChargeName;
    private String processSerialNumber;
    private String projectName;
    private String sourceEntityName;
    private String sourceIds;
    private String sourceName;
    private LocalDateTime startTime;
    private Integer state;
    private String targetId;
    private String targetName;
    private String tenantId;
    /**
     * Copied into projectDefCode of the history row when the task is closed.
     */
    private String tmTaskId;
    private Boolean expired;
    @TableField(fill = FieldFill.INSERT)
    private LocalDateTime createDate;
    @TableField(fill = FieldFill.INSERT_UPDATE)
    private LocalDateTime modifyDate;
}
