/*
 * Bundles a process instance's identifiers; Lombok generates accessors, equality, builder and
 * constructors.
 */
package com.drarenor.athena.atmc.approval.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ProcessInstanceDTO {

    private String processSerialNumber;
    /**
     * Generated equals and hashCode compare this array by content.
     */
    private String[] tmActivityIds;
    private Long workitemId;
    private Long ptmWorkItemId;

}
