/*
 * Event that carries an ActivityUniformityEventDTO and the acting user onto the event bus, with
 * the name of the OperatorType constant passed to EventBase as the operation string.
 */
package com.drarenor.athena.atmc.enentbus;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.enentbus.EventBase;
import com.drarenor.athena.atmc.common.domain.eventbus.ActivityUniformityEventDTO;
import com.drarenor.athena.atmc.common.domain.eventbus.OperatorType;
import lombok.Getter;
import lombok.Setter;

/**
 *  动态事件
 */
public class ActivityBusinessKeyEvent extends EventBase<ActivityUniformityEventDTO> {

    // 用户信息
    AuthoredUser authoredUser;

    /**
     * Boxed Boolean with Lombok accessors, so it is null rather than false until the setter is
     * called.
     */
    @Setter
    @Getter
    private Boolean hasException;

    public ActivityBusinessKeyEvent(ActivityUniformityEventDTO activityUniformityEventDTO, OperatorType operatorType, AuthoredUser authoredUser) {
        // name() gives the enum constant's identifier, and a null operatorType throws
        // NullPointerException here.
        super(operatorType.name(), activityUniformityEventDTO);
        this.authoredUser = authoredUser;
    }

    public AuthoredUser getAuthoredUser() {
        return authoredUser;
    }
}
