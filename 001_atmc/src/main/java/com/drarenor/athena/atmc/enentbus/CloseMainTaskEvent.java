/*
 * Event that carries a TaskEventDTO and the acting user, with the name of the OperatorType
 * constant used as the operation string in EventBase.
 */
package com.drarenor.athena.atmc.enentbus;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.enentbus.EventBase;
import com.drarenor.athena.atmc.common.domain.eventbus.OperatorType;
import com.drarenor.athena.atmc.common.domain.eventbus.TaskEventDTO;

public class CloseMainTaskEvent extends EventBase<TaskEventDTO> {

    AuthoredUser authoredUser;

    public CloseMainTaskEvent(TaskEventDTO taskEventDTO, OperatorType operatorType, AuthoredUser authoredUser) {
        // name() is called on the enum, so a null operatorType fails with NullPointerException
        // before the event is built.
        super(operatorType.name(),taskEventDTO);
        this.authoredUser = authoredUser;
    }

    public AuthoredUser getAuthoredUser() {
        return authoredUser;
    }
}
