/*
 * Approval view of one activity, holding its steps (each with work items) and its own work items.
 * Lombok adds a builder and both constructors.
 */
package com.drarenor.athena.atmc.common.domain.approval;

import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ApprovalActivityDTO {
    private String bpmActivityId;
    private String bpmActivityName;
    private Long id;
    private boolean isReexecute;
    /**
     * state is a primitive int, so an unset state reads 0.
     */
    private int state;
    private List<ApprovalStepDTO> steps;
    private List<ApprovalWorkItemDTO> workitemList;
}
