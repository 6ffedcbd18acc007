package com.drarenor.athena.atmc.ptm.service.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.ptm.service.PtmOverdueBacklogService;
import org.springframework.stereotype.Service;

@Service
public class PtmOverdueBacklogServiceImpl implements PtmOverdueBacklogService {

    @Override
    public void addWorkItem(Long backlogId, String tenantId, AuthoredUser authoredUser) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public void addAssistant(Long originalWorkItemId,String userId,AuthoredUser authoredUser) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
