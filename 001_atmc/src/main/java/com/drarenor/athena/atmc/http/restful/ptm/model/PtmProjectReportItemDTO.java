/*
 * One row of the project report, joining a backlog with its project card and project. It holds the
 * performer, the card's person in charge, task definition and name, process serial number, create,
 * plan end and closed times, and closed and overdue flags; category and pattern stay untyped
 * Object.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import java.time.LocalDateTime;
import lombok.Data;

@Data
public class PtmProjectReportItemDTO {
    private Long backlogId;
    private Boolean closed;
    private LocalDateTime closedTime;
    private LocalDateTime createTime;
    private Long id;
    private Boolean overdue;
    private String performerId;
    private String performerName;
    private String personInCharge;
    private String personInChargeName;
    private LocalDateTime planEndTime;
    private String processSerialNumber;
    private Long projectCardId;
    private String projectDefCode;
    private Long projectId;
    private Object taskDefCategory;
    private String taskDefCode;
    private Object taskDefPattern;
    private String taskName;
}
