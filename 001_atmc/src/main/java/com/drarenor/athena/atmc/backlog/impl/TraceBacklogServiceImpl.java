package com.drarenor.athena.atmc.backlog.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.backlog.TraceBacklogService;
import com.drarenor.athena.atmc.common.domain.BpmProcess;
import org.springframework.stereotype.Service;

@Service
public class TraceBacklogServiceImpl implements TraceBacklogService {

    @Override
    public void updateBacklogState(AuthoredUser user, BpmProcess process) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public void tryCloseBacklog(AuthoredUser user, BpmProcess process) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public void closeBacklog(String backlogId) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
