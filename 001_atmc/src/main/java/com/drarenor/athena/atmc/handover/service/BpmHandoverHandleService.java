package com.drarenor.athena.atmc.handover.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.handover.model.BatchHandoverUserRequestDTO;
import org.springframework.stereotype.Service;

@Service
public class BpmHandoverHandleService {

    public void handoverTask(BatchHandoverUserRequestDTO arg0, AuthoredUser arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
