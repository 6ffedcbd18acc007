package com.drarenor.athena.atmc.calendar.model;

import com.drarenor.athena.atmc.dao.calendar.entity.CalendarTeamMemberWorkItemInTimeRangeDO;

import java.util.List;

import lombok.Data;

/**
 * A repeated task to schedule for team members between startTime and endTime (yyyy-MM-dd HH:mm:ss). The check answers
 * which of the users are members (members), which are not (notMemberUserIds), and the first work each member has in
 * that time already (busyWorkItems), leaving out the work item being scheduled.
 */
@Data
public class CheckRepeatTaskDTO {
    private Long teamId;
    private List<String> memberUserIds;
    private String startTime;
    private String endTime;
    private Long excludeWorkItemId;
    private List<CalendarTeamMemberDTO> members;
    private List<String> notMemberUserIds;
    private List<CalendarTeamMemberWorkItemInTimeRangeDO> busyWorkItems;
}
