/*
 * Lombok-generated data holder for a traced backlog: the current project's id, serial number,
 * state and sub-state, and data map, plus the ids and data maps of the original project, task,
 * activity, backlog and work item.
 */
package com.drarenor.athena.atmc.ptm.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Map;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class PtmTraceBacklogDTO {

    private Long projectId;

    private String processSerialNumber;

    /**
     * Raw Map, so the types of its keys and values are not checked.
     */
    private Map projectData;

    private Integer projectState;

    private Integer projectSubState;

    private Long originalProjectId;

    private Long originalTaskId;

    private Long originalActivityId;

    private Long originalBacklogId;

    private Long originalWorkItemId;

    private Map originalTaskData;

    private Map originalTaskStateData;

}
