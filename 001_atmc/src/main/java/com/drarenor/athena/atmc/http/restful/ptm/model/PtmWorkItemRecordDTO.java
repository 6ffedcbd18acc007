/*
 * A work item record from PTM, linked to its activity, backlog and project card, with its
 * performer, state, tenant, and create and closed times.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import java.time.LocalDateTime;
import lombok.Data;

@Data
public class PtmWorkItemRecordDTO {
    private Long activityId;
    private Long backlogId;
    private LocalDateTime closedTime;
    private LocalDateTime createTime;
    private LocalDateTime createdTime;
    private String performerId;
    private String performerName;
    private Long projectCardId;
    private Integer state;
    private String tenantId;
    private Long workItemId;
}
