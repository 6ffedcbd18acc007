package com.drarenor.athena.atmc.history.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import java.util.Map;

public interface TaskBacklogHistoryService {

    void closedMainTask(Map<String,Object> arg0);

    Object findTaskBacklogH(AuthoredUser arg0, Map<String,Object> arg1);
}
