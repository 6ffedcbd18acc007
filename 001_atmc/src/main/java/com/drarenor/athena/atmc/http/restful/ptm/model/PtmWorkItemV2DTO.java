/*
 * A work item as queryUserWorkItemListByTimeRange returns it: backlog and work item ids, task
 * name, type, state, performer, tenant, and start and plan end times.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import java.time.LocalDateTime;
import lombok.Data;

@Data
public class PtmWorkItemV2DTO {
    private Long backlogId;
    private String performerId;
    private String performerName;
    private LocalDateTime planEndTime;
    private LocalDateTime startTime;
    private Integer state;
    private String taskName;
    private String tenantId;
    private Integer type;
    private Long workItemId;
}
