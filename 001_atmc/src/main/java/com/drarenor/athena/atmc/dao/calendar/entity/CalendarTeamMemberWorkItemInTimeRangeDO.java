package com.drarenor.athena.atmc.dao.calendar.entity;

import java.time.LocalDateTime;
import lombok.Data;

/**
 * A user's first work item within a time range.
 */
@Data
public class CalendarTeamMemberWorkItemInTimeRangeDO {
    private String userId;
    private Long workItemId;
    private LocalDateTime startTime;
    private LocalDateTime endTime;
}
