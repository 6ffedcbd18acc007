package com.drarenor.athena.atmc.common.service.workflow;

import com.drarenor.athena.atmc.common.domain.WorkflowInstance;

public interface WorkflowTransformService {

    Object getWorkflowHistoryList(WorkflowInstance arg0);
}
