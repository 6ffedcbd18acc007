/*
 * Declares operations to update a backlog's state or try to close it from a BpmProcess for a user,
 * and to close one by string id.
 */
package com.drarenor.athena.atmc.backlog;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.BpmProcess;

public interface TraceBacklogService {

    void updateBacklogState(AuthoredUser user, BpmProcess process);

    void tryCloseBacklog(AuthoredUser user, BpmProcess process);

    void closeBacklog(String backlogId);
}
