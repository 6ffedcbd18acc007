package com.drarenor.athena.atmc.bpm.domain;

import lombok.Data;

@Data
public class CalendarBpmActivityStepDTO {
    private Long backlogId;
}
