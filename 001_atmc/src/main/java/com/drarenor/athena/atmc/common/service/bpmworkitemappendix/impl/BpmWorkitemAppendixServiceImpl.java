package com.drarenor.athena.atmc.common.service.bpmworkitemappendix.impl;

import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atmc.common.domain.backlog.ReplyTaskMessageDTO;
import com.drarenor.athena.atmc.common.enums.WorkitemAppendixType;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The replies to a task invitation: each state of the invitation (WorkitemAppendixType) as a code
 * and its text in the current language (message key reply.task.{type name}).
 */
@Service
public class BpmWorkitemAppendixServiceImpl {

    private static MessageUtils messageUtils;

    @Autowired
    public void setMessageUtils(MessageUtils messageUtils) {
        BpmWorkitemAppendixServiceImpl.messageUtils = messageUtils;
    }

    public static ReplyTaskMessageDTO translateReplyTaskMessage(Integer code) {
        WorkitemAppendixType type = WorkitemAppendixType.Normal;
        for (WorkitemAppendixType value : WorkitemAppendixType.values()) {
            if (code != null && value.getValue() == code) {
                type = value;
            }
        }
        String message = messageUtils == null ? type.name() : messageUtils.getMessage("reply.task." + type.name());
        return ReplyTaskMessageDTO.builder().code(type.getValue()).message(message).build();
    }
}
