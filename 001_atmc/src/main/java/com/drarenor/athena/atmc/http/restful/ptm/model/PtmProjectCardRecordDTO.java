/*
 * A project card record from PTM: person in charge by id and name, project definition code and
 * name, project name, state, tenant, read count, start and end times, and a list of source ids.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import java.time.LocalDateTime;
import java.util.List;
import lombok.Data;

@Data
public class PtmProjectCardRecordDTO {
    private LocalDateTime endTime;
    private Long id;
    private String personInCharge;
    private String personInChargeName;
    private String projectDefCode;
    private String projectDefName;
    private String projectName;
    private Integer readCount;
    private List<String> sourceIds;
    private LocalDateTime startTime;
    private Integer state;
    private String tenantId;
}
