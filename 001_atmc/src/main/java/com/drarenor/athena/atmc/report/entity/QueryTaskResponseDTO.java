/*
 * Holds one row of a report's task query. queryTaskV2 fills it by JSON conversion from a database
 * row whose keys match these field names, with timestamps already turned into LocalDateTime.
 * taskBusinessKeys is set afterwards, and only when business keys are requested.
 */
package com.drarenor.athena.atmc.report.entity;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

/**
 * A task (work item) met by a report's task query, with its project.
 */
@Data
public class QueryTaskResponseDTO {
    private Long taskId;
    private String taskCode;
    private String taskName;
    private LocalDateTime taskPlanStartTime;
    private LocalDateTime taskPlanEndTime;
    private String taskPerformerId;
    private String taskPerformerName;
    private LocalDateTime taskActualEndTime;
    private String projectPersonInChargeId;
    private String projectPersonInChargeName;
    private String processSerialNumber;
    private Long projectId;
    private Boolean closed;
    private Long mainProjectId;
    private String tmTaskId;
    private String tmPattern;
    private String tmCategory;
    private Boolean taskOverdue;
    private Long ptmWorkItemId;
    private List<Object> taskBusinessKeys;
}
