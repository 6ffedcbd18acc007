/*
 * Gives every error-handling strategy shared access to the backlog and BPM activity, step and
 * workitem mappers, plus a check on whether the environment is a test environment.
 */
package com.drarenor.athena.atmc.apiExecuteError.handler;

import com.drarenor.athena.atmc.common.dao.BacklogMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityStepMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.http.env.EnvProperties;

import javax.annotation.Resource;

public abstract class AbstractApiExecuteErrorHandler implements ApiExecuteErrorHandler {

    @Resource
    protected BacklogMapper backlogMapper;

    @Resource
    protected BpmActivityMapper bpmActivityMapper;

    @Resource
    protected BpmActivityStepMapper bpmActivityStepMapper;

    @Resource
    protected BpmActivityWorkitemMapper bpmActivityWorkitemMapper;

    @Resource
    private EnvProperties envProperties;

    /**
     * Returns whatever EnvProperties reports for the test-environment flag; deciding whether to
     * skip is left to each subclass that calls it.
     */
    protected boolean skipHandleInTestEnv(){
        return this.envProperties.isTestEnv();
    }
}
