package com.drarenor.athena.atmc.backlog.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.BacklogPerformer;
import com.drarenor.athena.atmc.http.domain.Backlog;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class BacklogNoticeServiceImpl implements BacklogNoticeService {

    @Override
    public Backlog getBacklogByWorkItemIdForPTM(BacklogPerformer backlogPerformer, Long workItemId) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public void batchRemind(List<BacklogPerformer> backlogPerformers, AuthoredUser authoredUser) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
