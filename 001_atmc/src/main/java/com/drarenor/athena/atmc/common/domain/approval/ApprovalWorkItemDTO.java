package com.drarenor.athena.atmc.common.domain.approval;

import java.time.LocalDateTime;
import lombok.Data;

/**
 * One work item in an approval view: who performed it, its state and when it closed.
 */
@Data
public class ApprovalWorkItemDTO {
    private LocalDateTime closedTime;
    private String performerId;
    private String performerName;
    private Integer state;
}
