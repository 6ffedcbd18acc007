/*
 * Maps an activity_email row, keyed by emailId, that holds an email's name, language, preview id,
 * state, type and app for a tenant. The related activities and recipients live in their own tables
 * and point back to this row by emailId.
 */
package com.drarenor.athena.atmc.domain;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.time.LocalDateTime;
import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("activity_email")
public class ActivityEmail {
    /**
     * With exist = false, this list and receiveStaff are never read or written as columns, so the
     * caller must fill them.
     */
    @TableField(exist = false)
    private List<ActivityEmailRelation> activityList;
    private String appCode;
    private LocalDateTime createDate;
    private String description;
    @TableId
    private Long emailId;
    private String emailName;
    private String langName;
    private LocalDateTime modifyDate;
    private String previewId;
    @TableField(exist = false)
    private List<ActivityEmailStaff> receiveStaff;
    private Integer state;
    private String tenantId;
    private Integer type;
    private String uptateBy;
}
