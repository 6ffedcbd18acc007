package com.drarenor.athena.atmc.backlog.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.BacklogPerformer;
import com.drarenor.athena.atmc.http.domain.Backlog;
import com.drarenor.athena.atmc.http.domain.Task;
import org.springframework.stereotype.Service;

@Service
public class BacklogRemindService {

    public void sendPerformerNotice(BacklogPerformer arg0, AuthoredUser arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public void sendPerformerNoticeBacklog(Object arg0, Backlog arg1, Task arg2, AuthoredUser arg3) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public void sendTaskChargerBacklogOverdue(Backlog arg0, Task arg1, AuthoredUser arg2) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
