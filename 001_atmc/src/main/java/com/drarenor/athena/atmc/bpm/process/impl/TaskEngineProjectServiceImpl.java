package com.drarenor.athena.atmc.bpm.process.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.bpm.domain.BpmProcessDTO;
import org.springframework.stereotype.Service;

@Service
public class TaskEngineProjectServiceImpl {

    public void processStateChanged(BpmProcessDTO arg0, AuthoredUser arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
