/*
 * Plain data holder for project, task, work-item and backlog identifiers, with Lombok generating
 * accessors, equality, a builder and both constructors.
 */
package com.drarenor.athena.atmc.devops.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The all-arguments constructor takes fields in declaration order, so reordering fields changes
 * its parameter order.
 */
@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class CustomDTO {

    /**project code*/
    private String projectCode;
    /**task code*/
    private String taskCode;
    /**task name*/
    private String taskName;
    private String ptmWorkitemId;
    /**backlog id*/
    private String backlogId;
}
