/*
 * MyBatis-Plus entity for calendar_team_member, linking a user to a team with a role, a default
 * flag and a check-in flag.
 */
package com.drarenor.athena.atmc.dao.calendar.entity;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.time.LocalDateTime;
import lombok.Data;

/**
 * 日历团队成员
 */
@Data
@TableName("calendar_team_member")
public class CalendarTeamMemberDO {
    @TableId
    private Long id;
    private String tenantId;
    private Long teamId;
    private String memberUserId;
    private String memberUserName;
    /**
     * roleType is the per-member value that the member queries copy into CalendarTeamDO.roleType.
     */
    private Integer roleType;
    /**
     * Boolean wrapper fields may be null when a row leaves them unset.
     */
    private Boolean isDefault;
    private Boolean checkIn;
    @TableField(fill = FieldFill.INSERT)
    private LocalDateTime createDate;
    @TableField(fill = FieldFill.INSERT_UPDATE)
    private LocalDateTime modifyDate;
}
