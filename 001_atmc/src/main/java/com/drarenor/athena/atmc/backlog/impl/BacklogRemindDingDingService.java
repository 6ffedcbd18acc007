package com.drarenor.athena.atmc.backlog.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmBacklogMessageDTO;
import org.springframework.stereotype.Service;

@Service
public class BacklogRemindDingDingService {

    public void sendPerformerNewBacklog(PtmBacklogMessageDTO.Backlog arg0, AuthoredUser arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
