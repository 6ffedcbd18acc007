/*
 * Lombok data holder with a builder and both constructors, carrying three string identifiers for a
 * process activity.
 */
package com.drarenor.athena.atmc.bpm.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class BpmActivityClosedDTO {

    private String processSerialNumber;

    private String activityId;

    private String businessKey;


}
