package com.drarenor.athena.atmc.backlog.impl;

import com.drarenor.athena.atmc.common.domain.backlog.ReplyTaskMessageDTO;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import java.util.Map;
import org.springframework.stereotype.Service;

@Service
public class BpmReplyBacklogService extends ReplyBacklogParentService {

    public ReplyTaskMessageDTO replyTaskInvite(Map arg0, AuthoredUser arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public ReplyTaskMessageDTO replyTaskResendTask(long arg0, AuthoredUser arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
