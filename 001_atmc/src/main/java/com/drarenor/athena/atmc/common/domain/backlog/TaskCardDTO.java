package com.drarenor.athena.atmc.common.domain.backlog;

import java.time.LocalDateTime;
import lombok.Data;

@Data
public class TaskCardDTO {
    private Long backlogId;
    private String name;
    private String performerId;
    private String tenantId;
    private LocalDateTime startTime;
    private LocalDateTime endTime;
    private boolean overdue;
}
