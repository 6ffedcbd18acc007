package com.drarenor.athena.atmc.calendar.model;

import java.util.List;

import lombok.Data;

/**
 * A calendar team; roleType and defaultTeam are those of the user asking.
 */
@Data
public class CalendarTeamDTO {
    private Long id;
    private String teamName;
    /** CalendarConstants.TeamType */
    private Integer teamType;
    private String adminUserId;
    private String adminUserName;
    /** CalendarConstants.TeamMemberRoleType */
    private Integer roleType;
    private Boolean defaultTeam;
    private List<CalendarTeamMemberDTO> members;
}
