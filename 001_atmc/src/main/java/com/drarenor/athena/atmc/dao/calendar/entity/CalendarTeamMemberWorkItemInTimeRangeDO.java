package com.drarenor.athena.atmc.dao.calendar.entity;

import lombok.Data;

@Data
public class CalendarTeamMemberWorkItemInTimeRangeDO {
}
