/*
 * MyBatis-Plus entity for calendar_team, holding a tenant's team with its type and administrator.
 */
package com.drarenor.athena.atmc.dao.calendar.entity;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.time.LocalDateTime;
import lombok.Data;

/**
 * 日历团队; roleType and defaultTeam are the querying member's own, filled by the member queries
 */
@Data
@TableName("calendar_team")
public class CalendarTeamDO {
    @TableId
    private Long id;
    private String tenantId;
    private String teamName;
    private Integer teamType;
    private String adminUserId;
    private String adminUserName;
    /**
     * exist = false keeps roleType and defaultTeam out of the SQL that MyBatis-Plus generates for
     * calendar_team. They hold values only when a custom query maps them.
     */
    @TableField(exist = false)
    private Integer roleType;
    @TableField(exist = false)
    private Boolean defaultTeam;
    /**
     * createDate is filled on insert only; modifyDate is filled on insert and update.
     */
    @TableField(fill = FieldFill.INSERT)
    private LocalDateTime createDate;
    @TableField(fill = FieldFill.INSERT_UPDATE)
    private LocalDateTime modifyDate;
}
