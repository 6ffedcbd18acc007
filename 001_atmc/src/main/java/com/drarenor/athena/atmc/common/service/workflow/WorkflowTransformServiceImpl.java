package com.drarenor.athena.atmc.common.service.workflow;

import com.drarenor.athena.atmc.common.domain.WorkflowInstance;
import org.springframework.stereotype.Service;

@Service
public class WorkflowTransformServiceImpl implements WorkflowTransformService {

    @Override
    public Object getWorkflowHistoryList(WorkflowInstance arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
