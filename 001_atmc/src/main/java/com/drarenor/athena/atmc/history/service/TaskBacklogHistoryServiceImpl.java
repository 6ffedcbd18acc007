package com.drarenor.athena.atmc.history.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import java.util.Map;
import org.springframework.stereotype.Service;

@Service
public class TaskBacklogHistoryServiceImpl implements TaskBacklogHistoryService {

    @Override
    public void closedMainTask(Map<String,Object> arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Object findTaskBacklogH(AuthoredUser arg0, Map<String,Object> arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
