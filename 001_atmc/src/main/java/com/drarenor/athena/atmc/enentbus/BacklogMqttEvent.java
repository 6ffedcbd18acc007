/*
 * Event that pairs a BacklogEventDTO with the acting user for the MQTT notification path. It has
 * the same fields as BacklogEvent but is a separate class, so handlers that dispatch on event type
 * can tell the two apart.
 */
package com.drarenor.athena.atmc.enentbus;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.enentbus.EventBase;
import com.drarenor.athena.atmc.common.domain.eventbus.BacklogEventDTO;

/**
 * 待办发送MQTT通知
 */
public class BacklogMqttEvent extends EventBase<BacklogEventDTO> {

    AuthoredUser authoredUser;

    public BacklogMqttEvent(BacklogEventDTO backlog, String operatorType, AuthoredUser authoredUser) {
        // operatorType is passed through unchecked, and no enum limits its values here.
        super(operatorType, backlog);
        this.authoredUser = authoredUser;
    }

    public AuthoredUser getAuthoredUser() {
        return authoredUser;
    }
}
