/*
 * MyBatis-Plus entity of table backlog, which can also be made through Lombok's builder. The
 * no-args constructor serves the mapper and the all-args one the builder.
 */
package com.drarenor.athena.atmc.http.domain;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.atmc.http.constant.GlobalConstant;
import java.time.LocalDateTime;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("backlog")
public class Backlog {
    private String activityCode;
    private Long activityId;
    private String approvalState;
    private Long bpmActivityId;
    private Long bpmActivityStepId;
    /**
     * closed, importance, isExternal and type are primitives, so a builder that skips them leaves
     * false or 0, never null.
     */
    private boolean closed;
    private String content;
    private LocalDateTime closedTime;
    private LocalDateTime endTime;
    private String engineType;
    @TableId
    private Long id;
    private int importance;
    private String importanceSource;
    private int isExternal;
    private String name;
    private String performerId;
    private String performerName;
    private Long reassignFromId;
    private String sourceTenantId;
    private String sourceTenantName;
    private LocalDateTime startTime;
    private Long taskId;
    private String tenantId;
    private int type;
    private String uri;
    /**
     * Filled on insert, and modifyDate on insert and update, through MyBatis-Plus field fill
     * rather than by callers.
     */
    @TableField(fill = FieldFill.INSERT)
    private LocalDateTime createDate;
    @TableField(fill = FieldFill.INSERT_UPDATE)
    private LocalDateTime modifyDate;
}
