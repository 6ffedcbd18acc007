/*
 * Event recording a failed mail send for an activity payload. The constructor fixes the authored
 * user, while the email type and the thrown exception are filled in afterwards through setters.
 */
package com.drarenor.athena.atmc.message.eventbus.event;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.enentbus.EventBase;
import com.drarenor.athena.atmc.common.domain.eventbus.ActivityEventDTO;
import lombok.Getter;
import lombok.Setter;

/**
 * 发信件失败
 */
public class RecordFailedSendMailMsgEvent extends EventBase<ActivityEventDTO> {


    @Getter
    AuthoredUser authoredUser;

    /**
     * email类型
     */
    @Getter
    @Setter
    private String emailType;

    /**
     * 发信件时抛出的异常
     */
    @Getter
    @Setter
    private RuntimeException exception;

    public RecordFailedSendMailMsgEvent(ActivityEventDTO activityEventDTO,AuthoredUser authoredUser) {
        // EventBase receives the string "NONE" and the activity DTO; emailType and exception start
        // out null.
        super("NONE", activityEventDTO);
        this.authoredUser = authoredUser;
    }
}
