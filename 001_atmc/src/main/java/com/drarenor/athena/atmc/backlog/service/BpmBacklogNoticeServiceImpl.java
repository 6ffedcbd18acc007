package com.drarenor.athena.atmc.backlog.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.BacklogPerformer;
import com.drarenor.athena.atmc.http.domain.Backlog;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class BpmBacklogNoticeServiceImpl implements BpmBacklogNoticeService {

    @Override
    public Backlog getBacklogByWorkItemIdForFlowEngine(BacklogPerformer backlogPerformer, Long workItemId) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public void batchRemind(List<BacklogPerformer> backlogPerformerList, AuthoredUser user) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
