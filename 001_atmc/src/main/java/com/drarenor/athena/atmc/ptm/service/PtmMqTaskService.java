/*
 * Declares handlers for three kinds of task queue messages: backlog, sign-inform and work item.
 * The caller supplies the authenticated user for each message.
 */
package com.drarenor.athena.atmc.ptm.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmBacklogMessageDTO;
import com.drarenor.athena.atmc.ptm.model.PtmSignInformMessageDTO;
import com.drarenor.athena.atmc.ptm.model.PtmWorkItemMessageDTO;

public interface PtmMqTaskService {

    /**
     * PtmBacklogMessageDTO comes from the common domain package, unlike the other two message
     * types.
     */
    void processBacklogMessage(PtmBacklogMessageDTO backlogMessage , AuthoredUser authoredUser);

    void processSignInformMessage(PtmSignInformMessageDTO signInformMessage , AuthoredUser authoredUser);

    void processWorkItemMessage(PtmWorkItemMessageDTO workItemMessage , AuthoredUser authoredUser);

}
