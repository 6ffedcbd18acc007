/*
 * Declares handlers for two kinds of project queue messages, a project card message and a project
 * message. The caller supplies the authenticated user for each message.
 */
package com.drarenor.athena.atmc.ptm.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.ptm.model.PtmProjectCardMessageDTO;
import com.drarenor.athena.atmc.ptm.model.PtmProjectMessageDTO;

public interface PtmMqProjectService {

    void processProjectCardMessage(PtmProjectCardMessageDTO projectCardMessage , AuthoredUser authoredUser);

    void processProjectMessage(PtmProjectMessageDTO projectMessage , AuthoredUser authoredUser);

}
