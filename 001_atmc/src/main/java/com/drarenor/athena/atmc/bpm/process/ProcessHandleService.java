/*
 * Contract for handling a single BPM process state change, with an optional acting user.
 */
package com.drarenor.athena.atmc.bpm.process;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.bpm.domain.BpmProcessDTO;

public interface ProcessHandleService {

    void processStateChanged(BpmProcessDTO bpmProcessDTO, AuthoredUser user);
}
