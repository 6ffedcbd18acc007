/*
 * Event that carries a CalendarMessageDTO together with the AuthoredUser it concerns. The
 * constructor passes "NONE" and the message to EventBase and keeps the user in its own field.
 */
package com.drarenor.athena.atmc.message.eventbus.event.calendar;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.enentbus.EventBase;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class CalendarMessageEvent extends EventBase<CalendarMessageDTO> {

    private AuthoredUser authoredUser;

    public CalendarMessageEvent(AuthoredUser authoredUser, CalendarMessageDTO message) {
        super("NONE", message);
        this.authoredUser = authoredUser;
    }
}
