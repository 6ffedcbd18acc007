/*
 * MyBatis-Plus entity for calendar_team_member_work_item, tying a work item to a team member
 * together with its performer id.
 */
package com.drarenor.athena.atmc.dao.calendar.entity;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.time.LocalDateTime;
import lombok.Data;

/**
 * 日历团队成员工作安排: a work item (backlog) placed on a member's calendar in a team
 */
@Data
@TableName("calendar_team_member_work_item")
public class CalendarTeamMemberWorkItemDO {
    @TableId
    private Long id;
    private String tenantId;
    private Long teamId;
    private String memberUserId;
    /**
     * workItemId links this row to the backlog; performerId keeps the performer separately from
     * memberUserId.
     */
    private Long workItemId;
    private String performerId;
    @TableField(fill = FieldFill.INSERT)
    private LocalDateTime createDate;
    @TableField(fill = FieldFill.INSERT_UPDATE)
    private LocalDateTime modifyDate;
}
