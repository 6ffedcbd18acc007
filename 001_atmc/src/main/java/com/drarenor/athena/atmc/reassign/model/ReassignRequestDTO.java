/*
 * Carries a single reassign request: a record id and submitId, the new performer and department, a
 * comment, and whether the request targets a task or a project.
 */
package com.drarenor.athena.atmc.reassign.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class ReassignRequestDTO {
    private Long id;
    private Integer submitId;
    private String newPerformerId;
    private String newDeptId;
    private String comment;
    private ReassignCategory category;
}
