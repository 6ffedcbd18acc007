/*
 * Holds a task code, an activity id and a string-keyed bk map, with Lombok-generated accessors.
 */
package com.drarenor.athena.atmc.backlog.domain.external;

import java.util.Map;

import lombok.Data;

@Data
public class QryBacklogIdDTO {
    private String taskCode;
    private String bpmActivityId;
    private Map<String, Object> bk;
}
