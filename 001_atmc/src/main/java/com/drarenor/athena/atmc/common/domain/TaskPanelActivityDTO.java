package com.drarenor.athena.atmc.common.domain;

import java.time.LocalDateTime;
import lombok.Data;

/**
 * An activity of a task panel: a flow-engine activity of the task or its sub tasks, or a backlog of a
 * task-engine (PTM) project card.
 */
@Data
public class TaskPanelActivityDTO {
    private Long id;
    private Long taskId;
    private String tmActivityId;
    private String name;
    private Integer state;
    private String performerId;
    private String performerName;
    private LocalDateTime planEndTime;
    private Boolean closed;
}
