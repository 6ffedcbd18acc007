package com.drarenor.athena.atmc.backlog.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.backlog.TaskCardDTO;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class BpmTodoBacklogQueryService extends TodoBacklogQueryParentService {

    public List<TaskCardDTO> getBacklogListByTenantIdAndUserIdAndCode(AuthoredUser arg0, String arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
