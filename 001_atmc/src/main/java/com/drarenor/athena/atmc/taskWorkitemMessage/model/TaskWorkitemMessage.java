package com.drarenor.athena.atmc.taskWorkitemMessage.model;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * The searchable text of a card: a task card (cardType 0, cardId the work item id) or a project card (cardType 1,
 * cardId the task id), with the user it belongs to.
 */
@Data
@TableName("task_workitem_message")
public class TaskWorkitemMessage {
    public static final int TASK_CARD = 0;
    public static final int PROJECT_CARD = 1;

    @TableId
    private Long id;
    private String tenantId;
    private Long cardId;
    private Integer cardType;
    private Long taskId;
    private Long workitemId;
    private String content;
    private String performerId;
    private Boolean closed;
    @TableField(fill = FieldFill.INSERT)
    private LocalDateTime createDate;
    @TableField(fill = FieldFill.INSERT_UPDATE)
    private LocalDateTime modifyDate;
}
