package com.drarenor.athena.atmc.ptm.service.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmBacklogMessageDTO;
import com.drarenor.athena.atmc.ptm.model.PtmSignInformMessageDTO;
import com.drarenor.athena.atmc.ptm.model.PtmWorkItemMessageDTO;
import com.drarenor.athena.atmc.ptm.service.PtmMqTaskService;
import org.springframework.stereotype.Service;

@Service
public class PtmMqTaskServiceImpl implements PtmMqTaskService {

    @Override
    public void processBacklogMessage(PtmBacklogMessageDTO backlogMessage , AuthoredUser authoredUser) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public void processSignInformMessage(PtmSignInformMessageDTO signInformMessage , AuthoredUser authoredUser) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public void processWorkItemMessage(PtmWorkItemMessageDTO workItemMessage , AuthoredUser authoredUser) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
