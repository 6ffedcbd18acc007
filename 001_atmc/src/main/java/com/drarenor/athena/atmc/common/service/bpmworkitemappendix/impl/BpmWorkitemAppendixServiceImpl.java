package com.drarenor.athena.atmc.common.service.bpmworkitemappendix.impl;

import com.drarenor.athena.atmc.common.domain.backlog.ReplyTaskMessageDTO;
import org.springframework.stereotype.Service;

@Service
public class BpmWorkitemAppendixServiceImpl {

    public static ReplyTaskMessageDTO translateReplyTaskMessage(Integer arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
