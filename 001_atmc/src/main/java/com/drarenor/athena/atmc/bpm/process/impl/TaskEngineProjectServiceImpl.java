/*
 * Passes each project message to ProcessHandleServiceImpl.applyProcessChange with TaskEngine
 * fixed, skipping the engine check that processStateChanged makes there.
 */
package com.drarenor.athena.atmc.bpm.process.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.bpm.domain.BpmProcessDTO;
import com.drarenor.athena.atmc.common.enums.BpmEngineCategory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Project messages of the task engine: kept like the flow engine's, marked TaskEngine.
 */
@Service
public class TaskEngineProjectServiceImpl {

    @Autowired
    private ProcessHandleServiceImpl processHandleService;

    public void processStateChanged(BpmProcessDTO bpmProcessDTO, AuthoredUser user) {
        // The task that applyProcessChange returns is dropped.
        processHandleService.applyProcessChange(bpmProcessDTO, user, BpmEngineCategory.TaskEngine);
    }
}
