/*
 * Maps one bpm_activity_workitem row. Lombok's @Builder lets callers build instances field by
 * field, and @NoArgsConstructor keeps an empty constructor for MyBatis-Plus to fill when reading.
 */
package com.drarenor.athena.atmc.common.domain;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.time.LocalDateTime;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("bpm_activity_workitem")
public class BpmActivityWorkitem {
    private String actionId;
    private Long activityStepId;
    private LocalDateTime closedTime;
    private LocalDateTime createTime;
    private Long groupId;
    private Integer importance;
    private String importanceSource;
    @TableId
    private Long id;
    private Long overdueWorkitemId;
    private String performerId;
    private String performerName;
    private Integer performerType;
    private LocalDateTime rowMoidfyTime;
    /**
     * state and subState are primitive ints, so an object built without them holds 0. The Integer
     * fields, such as type and importance, stay null when unset.
     */
    private int state;
    private int subState;
    private String targetTenantId;
    private Integer type;
    private String tenantId;
    private String workitemId;
    @TableField(fill = FieldFill.INSERT)
    private LocalDateTime createDate;
    @TableField(fill = FieldFill.INSERT_UPDATE)
    private LocalDateTime modifyDate;
}
