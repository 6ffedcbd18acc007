/*
 * Overdue-task event that reuses BacklogEvent, passing the backlog, the fixed string "NONE" and
 * the authored user to its constructor in that order.
 */
package com.drarenor.athena.atmc.message.eventbus.event;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.eventbus.BacklogEventDTO;
import com.drarenor.athena.atmc.enentbus.BacklogEvent;

public class RecordTaskOverdueMsgEvent extends BacklogEvent{
    public RecordTaskOverdueMsgEvent(BacklogEventDTO backlog, AuthoredUser authoredUser) {
        super(backlog,"NONE",authoredUser);
    }
}
