package com.drarenor.athena.atmc.common.domain.backlog;

import java.time.LocalDateTime;
import lombok.Data;

@Data
public class TaskCardDTO {
    private Long backlogId;
    private LocalDateTime endTime;
    private boolean overdue;
}
