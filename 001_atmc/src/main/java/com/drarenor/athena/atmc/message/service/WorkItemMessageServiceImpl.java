package com.drarenor.athena.atmc.message.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.message.domain.WorkItemMessageDTO;
import org.springframework.stereotype.Service;

@Service
public class WorkItemMessageServiceImpl implements WorkItemMessageService {

    public void sendWorkItemMessage(WorkItemMessageDTO arg0, AuthoredUser arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
