/*
 * One step of an approval activity with its work items. It has the same builder and constructors
 * as ApprovalActivityDTO.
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
public class ApprovalStepDTO {
    private String bpmActivityId;
    private String bpmActivityName;
    private boolean isReexecute;
    private int state;
    private List<ApprovalWorkItemDTO> workitemList;
}
