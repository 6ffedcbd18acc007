/*
 * Declares overdue-backlog operations: adding a work item to a backlog and adding an assistant
 * user.
 */
package com.drarenor.athena.atmc.ptm.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

public interface PtmOverdueBacklogService {

    void addWorkItem(Long backlogId, String tenantId, AuthoredUser authoredUser);

    void addAssistant(Long originalWorkItemId,String userId,AuthoredUser authoredUser);
}
