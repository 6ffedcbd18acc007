/*
 * Maps a ptm_backlog row holding a copy of a PTM backlog. It stores the task, performer, plan end
 * and close state, with links to the activity, project card, project and work item. createDate is
 * filled on insert.
 */
package com.drarenor.athena.atmc.common.domain.ptm;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.time.LocalDateTime;
import lombok.Data;

/**
 * A task engine backlog kept here, under the backlog's own id.
 */
@Data
@TableName("ptm_backlog")
public class PtmBacklog {
    private String actionId;
    private Long activityId;
    /**
     * The key is backlogId, so selects and updates by id go by the PTM backlog's own id.
     */
    @TableId
    private Long backlogId;
    private Boolean closed;
    private LocalDateTime closedTime;
    private LocalDateTime createTime;
    @TableField(fill = FieldFill.INSERT)
    private LocalDateTime createDate;
    /**
     * modifyDate carries no fill annotation, so MyBatis-Plus leaves it as callers set it.
     */
    private LocalDateTime modifyDate;
    private String performerId;
    private String performerName;
    private LocalDateTime planEndTime;
    private Long projectCardId;
    private Long projectId;
    private Integer submitId;
    private String targetTenantId;
    private String taskDefCode;
    private String taskName;
    private String tenantId;
    private Integer type;
    private Long workItemId;
}
