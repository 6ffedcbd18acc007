/*
 * Dispatches a work item through the task engine via TaskEngineServiceImpl.
 */
package com.drarenor.athena.atmc.http.restful.bpm;

public interface TaskEngineService {

    void dispatchTask(Long workItemId, String performerId, String comment);
}
