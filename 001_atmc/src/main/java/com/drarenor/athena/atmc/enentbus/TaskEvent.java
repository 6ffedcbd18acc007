/*
 * Event that wraps a TaskEventDTO for the event bus. The constructor passes the OperatorType's
 * enum name and the payload to EventBase, and stores the AuthoredUser that getAuthoredUser
 * returns.
 */
package com.drarenor.athena.atmc.enentbus;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.enentbus.EventBase;
import com.drarenor.athena.atmc.common.domain.eventbus.OperatorType;
import com.drarenor.athena.atmc.common.domain.eventbus.TaskEventDTO;

public class TaskEvent extends EventBase<TaskEventDTO> {
    AuthoredUser authoredUser;

    public TaskEvent(TaskEventDTO eventDTO, OperatorType operatorType, AuthoredUser authoredUser){
        super(operatorType.name(),eventDTO);
        this.authoredUser = authoredUser;
    }

    public AuthoredUser getAuthoredUser() {
        return authoredUser;
    }
}
