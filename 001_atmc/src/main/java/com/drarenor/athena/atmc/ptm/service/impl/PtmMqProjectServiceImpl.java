package com.drarenor.athena.atmc.ptm.service.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.ptm.model.PtmProjectCardMessageDTO;
import com.drarenor.athena.atmc.ptm.model.PtmProjectMessageDTO;
import com.drarenor.athena.atmc.ptm.service.PtmMqProjectService;
import org.springframework.stereotype.Service;

@Service
public class PtmMqProjectServiceImpl implements PtmMqProjectService {

    @Override
    public void processProjectCardMessage(PtmProjectCardMessageDTO projectCardMessage , AuthoredUser authoredUser) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public void processProjectMessage(PtmProjectMessageDTO projectMessage , AuthoredUser authoredUser) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
