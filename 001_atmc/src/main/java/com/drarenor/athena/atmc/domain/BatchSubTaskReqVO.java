/*
 * Request holding a main task id plus optional time filter fields.
 */
package com.drarenor.athena.atmc.domain;

import lombok.Data;

import javax.validation.constraints.NotBlank;

@Data
public class BatchSubTaskReqVO {
    /**
     * Validation rejects null, empty or whitespace-only ids.
     */
    @NotBlank
    private String mainTaskId;
    private String timeIntervalType;
    private String timeInterval;
}
