/*
 * Contract for notifying each work item's performer of a project task, acting as a given user.
 */
package com.drarenor.athena.atmc.message.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.message.domain.WorkItemMessageDTO;

public interface WorkItemMessageService {

    void sendWorkItemMessage(WorkItemMessageDTO message, AuthoredUser authoredUser);
}
