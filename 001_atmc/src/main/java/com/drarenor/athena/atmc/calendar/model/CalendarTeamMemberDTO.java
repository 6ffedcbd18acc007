/*
 * A team member as handed to callers, filled by CalendarTeamServiceImpl.toMemberDTO from the
 * stored member row.
 */
package com.drarenor.athena.atmc.calendar.model;

import lombok.Data;

@Data
public class CalendarTeamMemberDTO {
    private Long teamId;
    private String memberUserId;
    private String memberUserName;
    /** CalendarConstants.TeamMemberRoleType */
    private Integer roleType;
    private Boolean isDefault;
    private Boolean checkIn;
}
