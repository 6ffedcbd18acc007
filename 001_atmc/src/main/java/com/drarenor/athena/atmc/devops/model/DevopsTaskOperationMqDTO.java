package com.drarenor.athena.atmc.devops.model;

import lombok.Data;

/**
 * A submit operation of a user on a task card, sent to the devops platform.
 */
@Data
public class DevopsTaskOperationMqDTO {
    private String tenantId;
    private String userId;
    private Long backlogId;
    private String actionId;
}
