/*
 * Lombok data holder for one backlog task: its id, performer, planned end time, definition code
 * and name.
 */
package com.drarenor.athena.atmc.http.domain.task;

import java.time.LocalDateTime;
import lombok.Data;

@Data
public class TaskExceptionDTO {
    private Long backlogId;
    private String performerId;
    private String performerName;
    private LocalDateTime planEndTime;
    private String taskDefCode;
    private String taskName;
}
