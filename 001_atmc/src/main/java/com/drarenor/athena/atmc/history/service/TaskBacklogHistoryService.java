package com.drarenor.athena.atmc.history.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.history.model.TaskBacklogHistoryDTO;

import java.util.Map;

/**
 * History of finished projects (type 0) and tasks (type 1) in task_backlog_history.
 */
public interface TaskBacklogHistoryService {

    /**
     * Closes the main tasks whose close time the old system reports (findNeedClosedMainTask) and records them in the
     * history; returns how many were closed.
     */
    int closedMainTask(Map<String, Object> paramMap);

    /**
     * A page ("pageNum", "pageSize") of the user's history, in charge or performer, newest closed first; optional
     * filters "type", "name" (part of the name), "startTime" and "endTime" (closed between, yyyy-MM-dd HH:mm:ss).
     */
    IPage<TaskBacklogHistoryDTO> findTaskBacklogH(AuthoredUser user, Map<String, Object> paramMap);
}
