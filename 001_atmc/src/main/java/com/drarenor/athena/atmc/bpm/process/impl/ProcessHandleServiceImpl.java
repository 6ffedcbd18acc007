package com.drarenor.athena.atmc.bpm.process.impl;

import com.drarenor.athena.atmc.bpm.process.ProcessHandleService;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.bpm.domain.BpmProcessDTO;
import com.drarenor.athena.atmc.http.domain.Task;
import org.springframework.stereotype.Service;

@Service
public class ProcessHandleServiceImpl implements ProcessHandleService {

    public Boolean closeMainTaskByFlow(Task arg0, int arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public void processStateChanged(BpmProcessDTO arg0, AuthoredUser arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public void removeTaskAndBacklogTeam(Task arg0, Long arg1, AuthoredUser arg2, String arg3) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
