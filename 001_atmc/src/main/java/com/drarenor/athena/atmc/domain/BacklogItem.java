/*
 * Maps a backlog_item row: a backlog card for a performer, with its task, activity, backlog and
 * flow-engine step ids, time window, importance, approval state and closed flag. closed,
 * importance and type are primitives, so they default to false and 0 and are never null.
 */
package com.drarenor.athena.atmc.domain;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.atmc.http.constant.GlobalConstant;
import java.time.LocalDateTime;
import lombok.Data;

@Data
@TableName("backlog_item")
public class BacklogItem {
    private Long activityId;
    private String approvalState;
    private Long backlogId;
    private Long bpmActivityId;
    private Long bpmActivityStepId;
    private boolean closed;
    private String content;
    private LocalDateTime endTime;
    @TableId
    private Long id;
    private int importance;
    private String importanceSource;
    private String name;
    private String performerId;
    private String performerName;
    private Long reassignFromId;
    private LocalDateTime startTime;
    private Long taskId;
    private String tenantId;
    private int type;
    private String uri;
    /**
     * createDate is filled on insert only; modifyDate below is filled on both insert and update.
     */
    @TableField(fill = FieldFill.INSERT)
    private LocalDateTime createDate;
    @TableField(fill = FieldFill.INSERT_UPDATE)
    private LocalDateTime modifyDate;
}
