/*
 * Backlog as read from PTM: the backlog fields, without project links or close time.
 */
package com.drarenor.athena.atmc.common.domain.ptm.model;

import java.time.LocalDateTime;
import lombok.Data;

@Data
public class PtmBacklogDTO {
    private Long backlogId;
    private Boolean closed;
    private LocalDateTime createTime;
    private String performerId;
    private String performerName;
    private LocalDateTime planEndTime;
    private String taskDefCode;
    private String taskName;
    private String tenantId;
    private Integer type;
    private Long workItemId;
}
