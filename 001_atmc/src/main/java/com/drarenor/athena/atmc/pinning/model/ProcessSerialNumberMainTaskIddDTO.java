/*
 * A Lombok-backed value holder that pairs one process serial number with one main task id, with
 * equality and hashing over both fields.
 */
package com.drarenor.athena.atmc.pinning.model;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
public class ProcessSerialNumberMainTaskIddDTO {
    private String processSerialNumber;
    private Long mainTaskId;

}
