package com.drarenor.athena.atmc.taskWorkitemMessage.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.taskWorkitemMessage.model.TeamProjectSearchDTO;
import com.drarenor.athena.atmc.taskWorkitemMessage.model.TeamTaskSearchDTO;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The searchable text of task and project cards (task_workitem_message). The user's own searches cover the cards of
 * the user and of the users the user acts for; team searches cover the employees of the personnel structures.
 */
public interface TaskWorkitemMessageService {

    List<Long> findProjectCardByTerms(AuthoredUser user, List<String> terms);

    List<Long> findProjectCardIdByParam(AuthoredUser user, String queryParam);

    /**
     * The task cards holding every term, open ones (closed false) or closed ones (closed true).
     */
    Set<Long> findTaskCardByTerms(AuthoredUser user, List<String> terms, boolean closed);

    List<Long> findTaskCardIdByParam(AuthoredUser user, String queryParam);

    List<Long> findTeamProjectCardIdByParam(AuthoredUser user, TeamProjectSearchDTO search);

    List<Long> findTeamTaskCardIdByParam(AuthoredUser user, TeamTaskSearchDTO search);

    /**
     * Writes the text of the card given by "workitemId" (a task card) or "taskId" (a project card): "content",
     * "performerId", "closed" and "tenantId", those present.
     */
    void updateByWorkitemIdOrtaskId(Map<String, String> paramMap);
}
