/*
 * Maps an activity_email_relation row that links the email whose ActivityEmail key is emailId to
 * an activity and a task of a tenant. The builder and both constructors let rows be built
 * fluently.
 */
package com.drarenor.athena.atmc.domain;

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
@TableName("activity_email_relation")
public class ActivityEmailRelation {
    private String activityId;
    private LocalDateTime createDate;
    private Long emailId;
    @TableId
    private Long id;
    private LocalDateTime modifyDate;
    private String taskId;
    private String tenantId;
}
