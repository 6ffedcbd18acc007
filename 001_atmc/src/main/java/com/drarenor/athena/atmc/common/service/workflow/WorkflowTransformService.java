/*
 * Contract for turning a flow-engine process instance into its activity history, with each
 * activity's approval steps.
 */
package com.drarenor.athena.atmc.common.service.workflow;

import com.drarenor.athena.atmc.common.domain.WorkflowInstance;
import com.drarenor.athena.atmc.common.domain.approval.ApprovalActivityDTO;
import java.util.List;

public interface WorkflowTransformService {

    List<ApprovalActivityDTO> getWorkflowHistoryList(WorkflowInstance workflowInstance);
}
