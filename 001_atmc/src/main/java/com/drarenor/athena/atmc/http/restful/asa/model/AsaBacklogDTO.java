package com.drarenor.athena.atmc.http.restful.asa.model;

import lombok.Data;

/**
 * A PTM backlog event for ASA: the backlog's fields of the same name and the operation (add, close).
 */
@Data
public class AsaBacklogDTO {
    private Long backlogId;
    private Long workItemId;
    private String tenantId;
    private String performerId;
    private String taskName;
    private String ptmMqOperation;
}
