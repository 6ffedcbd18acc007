package com.drarenor.athena.atmc.devops.model;

import lombok.Data;

/**
 * An API error met while executing a work item, sent to the devops platform.
 */
@Data
public class ErrorInfoWorkItemApiDTO {
    private String tenantId;
    private Long workItemId;
    private String apiName;
    private String traceId;
    private String errorCode;
    private String errorMessage;
}
