/*
 * Event that wraps a BacklogEventDTO with the acting user, and the operation type is handed to
 * EventBase as a free string instead of an OperatorType enum.
 */
package com.drarenor.athena.atmc.enentbus;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.enentbus.EventBase;
import com.drarenor.athena.atmc.common.domain.eventbus.BacklogEventDTO;

/**
 * 待办事件
 */
public class BacklogEvent extends EventBase<BacklogEventDTO> {

    /**
     * Package-private and set only by the constructor, then read through getAuthoredUser.
     */
    AuthoredUser authoredUser;

    public BacklogEvent(BacklogEventDTO backlog, String operatorType,AuthoredUser authoredUser) {
        super(operatorType,backlog);
        this.authoredUser = authoredUser;
    }

    public AuthoredUser getAuthoredUser() {
        return authoredUser;
    }
}
