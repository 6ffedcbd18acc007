/*
 * Event that carries an ActivityEventDTO and the acting user onto the event bus, and its operation
 * string is always the literal NONE.
 */
package com.drarenor.athena.atmc.enentbus;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.enentbus.EventBase;
import com.drarenor.athena.atmc.common.domain.eventbus.ActivityEventDTO;
import lombok.Getter;
import lombok.Setter;

/**
 *  动态事件
 */
public class ActivityEvent  extends EventBase<ActivityEventDTO> {

    // 用户信息
    AuthoredUser authoredUser;

    /**
     * Boxed flag that stays null until setHasException is called, with Lombok generating both
     * accessors.
     */
    @Setter
    @Getter
    private Boolean hasException;

    public ActivityEvent(ActivityEventDTO activityEventDTO,AuthoredUser authoredUser) {
        super("NONE",activityEventDTO);
        this.authoredUser = authoredUser;
    }

    public AuthoredUser getAuthoredUser() {
        return authoredUser;
    }
}
