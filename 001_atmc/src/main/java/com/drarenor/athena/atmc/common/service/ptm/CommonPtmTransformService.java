/*
 * Finds a task-engine main task as a Task, by backlog or project card id.
 */
package com.drarenor.athena.atmc.common.service.ptm;

import com.drarenor.athena.atmc.http.domain.Task;
public interface CommonPtmTransformService {

    Task getActivityTask(Long backlogId);

    Task getTask(Long projectCardId);
}
