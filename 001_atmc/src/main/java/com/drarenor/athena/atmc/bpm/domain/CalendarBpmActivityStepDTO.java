package com.drarenor.athena.atmc.bpm.domain;

import com.drarenor.athena.atmc.common.domain.bpm.BpmActivityStepDTO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A step of a manual (calendar) task: a new step when backlogId is empty (the backlog created is
 * written back here), else the state change of that backlog (work item).
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CalendarBpmActivityStepDTO extends BpmActivityStepDTO {
    private Long backlogId;
}
