package com.drarenor.athena.atmc.dao.calendar.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("calendar_team_member_d_o")
public class CalendarTeamMemberDO {
    private String memberUserId;
}
