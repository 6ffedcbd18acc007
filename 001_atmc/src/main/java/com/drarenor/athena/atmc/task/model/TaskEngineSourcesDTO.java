/*
 * Holds a task's sources, its source operations as an untyped List, and a start time; Lombok
 * generates accessors.
 */
package com.drarenor.athena.atmc.task.model;

import com.drarenor.athena.atmc.common.domain.task.TaskSourceDTO;
import java.time.LocalDateTime;
import java.util.List;
import lombok.Data;

@Data
public class TaskEngineSourcesDTO {
    private List sourceOperations;
    private TaskSourceDTO sources;
    private LocalDateTime startTime;
}
