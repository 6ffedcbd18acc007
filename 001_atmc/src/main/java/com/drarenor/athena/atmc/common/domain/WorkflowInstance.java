/*
 * Holds only the process serial number of a workflow instance.
 */
package com.drarenor.athena.atmc.common.domain;

import lombok.Data;

@Data
public class WorkflowInstance {
    private String processSerialNumber;
}
