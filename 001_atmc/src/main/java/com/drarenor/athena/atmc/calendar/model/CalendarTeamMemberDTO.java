package com.drarenor.athena.atmc.calendar.model;

import lombok.Data;

@Data
public class CalendarTeamMemberDTO {
    private Long teamId;
}
