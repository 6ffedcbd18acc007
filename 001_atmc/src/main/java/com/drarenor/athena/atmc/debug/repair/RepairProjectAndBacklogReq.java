/*
 * Lombok-generated accessors carry backlog ids, one project card id, one backlog id and a tenant
 * id.
 */
package com.drarenor.athena.atmc.debug.repair;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class RepairProjectAndBacklogReq implements Serializable {
    private List<Long> backlogIds;
    private Long projectCardId;
    private Long backLogId;

    private String tenantId;

}
