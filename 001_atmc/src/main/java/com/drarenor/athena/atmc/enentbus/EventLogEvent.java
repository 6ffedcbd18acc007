/*
 * Event that wraps an EventLogDTO with the fixed operation NONE.
 */
package com.drarenor.athena.atmc.enentbus;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.enentbus.EventBase;
import com.drarenor.athena.atmc.http.domain.eventlog.EventLogDTO;

public class EventLogEvent  extends EventBase<EventLogDTO>  {
    // 用户信息
    AuthoredUser authoredUser;

    public EventLogEvent(EventLogDTO eventLogDTO) {
        super("NONE", eventLogDTO);
    }

    public AuthoredUser getAuthoredUser() {
        return authoredUser;
    }

}
