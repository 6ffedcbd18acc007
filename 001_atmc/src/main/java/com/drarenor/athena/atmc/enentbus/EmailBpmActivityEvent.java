/*
 * Event that carries an ActivityEventDTO and the acting user for the email path, and its operation
 * is always NONE. It matches ActivityEvent field for field, but as its own class it can be handled
 * apart from it.
 */
package com.drarenor.athena.atmc.enentbus;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.enentbus.EventBase;
import com.drarenor.athena.atmc.common.domain.eventbus.ActivityEventDTO;
import lombok.Getter;
import lombok.Setter;

/**
 * 活动事件：用于发送邮件
 */
public class EmailBpmActivityEvent  extends EventBase<ActivityEventDTO> {

    // 用户信息
    AuthoredUser authoredUser;

    /**
     * Null until set, with Lombok generating getHasException and setHasException.
     */
    @Setter
    @Getter
    private Boolean hasException;


    public EmailBpmActivityEvent(ActivityEventDTO activityEventDTO, AuthoredUser authoredUser) {
        super("NONE",activityEventDTO);
        this.authoredUser = authoredUser;
    }

    public AuthoredUser getAuthoredUser() {
        return authoredUser;
    }
}
