package com.drarenor.athena.atmc.bpm.domain;

import lombok.Data;

/**
 * The state of a backlog (work item) of a manual task.
 */
@Data
public class TaskState {
    private Long backlogId;
    private Integer state;
    private Integer subState;
    private boolean closed;
    private String performerId;
    private String actionId;
}
