package com.drarenor.athena.atmc.devops.model;

import lombok.Data;

/**
 * An error of a process run of an app (from BPM, or sent to the devops platform).
 */
@Data
public class DevopsExceptionMqDTO {
    private String tenantId;
    private String appCode;
    private String processSerialNumber;
    private String traceId;
    private String errorCode;
    private String exception;
}
