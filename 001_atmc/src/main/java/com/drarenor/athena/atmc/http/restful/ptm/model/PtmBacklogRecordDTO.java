/*
 * A backlog record from PTM: its create, start, plan end, end and closed times, its performer,
 * project card, project, activity, work item, task definition, tenant, type and read count.
 * Category and pattern are untyped Object, so they keep whatever JSON shape was decoded.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import java.time.LocalDateTime;
import lombok.Data;

@Data
public class PtmBacklogRecordDTO {
    private Long activityId;
    private Boolean closed;
    private LocalDateTime closedTime;
    private LocalDateTime createTime;
    private LocalDateTime endTime;
    private Long id;
    private String name;
    private String performerId;
    private String performerName;
    private LocalDateTime planEndTime;
    private Long projectCardId;
    private Long projectId;
    private String projectDefCode;
    private Integer readCount;
    private LocalDateTime startTime;
    private Object taskDefCategory;
    private String taskDefCode;
    private Object taskDefPattern;
    private Long taskId;
    private String tenantId;
    private Integer type;
    private Long workItemId;
}
