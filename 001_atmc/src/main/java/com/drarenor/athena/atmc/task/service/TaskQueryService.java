package com.drarenor.athena.atmc.task.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import java.util.List;

public interface TaskQueryService {

    /**
     * The ids of the users the given user acts for as proxy (agent).
     */
    List<String> getPorxyUser(AuthoredUser user);
}
