/*
 * A MyBatis-Plus row of table reassign_trace. It records the performer of a target before and
 * after the change, who made the change, and a comment, all under a tenant and a ReassignCategory.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.atmc.reassign.model.ReassignCategory;
import java.time.LocalDateTime;
import lombok.Data;

/**
 * One reassignment of a task (backlog) or project: targetId is its id in the category.
 */
@Data
@TableName("reassign_trace")
public class ReassignTrace {
    @TableId
    private Long id;
    private String tenantId;
    private ReassignCategory category;
    private Long targetId;
    private String oldPerformerId;
    private String oldPerformerName;
    private String newPerformerId;
    private String newPerformerName;
    private String operatorId;
    private String operatorName;
    private String comment;
    /**
     * FieldFill.INSERT marks createDate to be filled on insert only, while modifyDate below is
     * marked for filling on both insert and update.
     */
    @TableField(fill = FieldFill.INSERT)
    private LocalDateTime createDate;
    @TableField(fill = FieldFill.INSERT_UPDATE)
    private LocalDateTime modifyDate;
}
