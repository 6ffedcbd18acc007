package com.drarenor.athena.atmc.task.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public interface TaskQueryService {

    /**
     * The ids of the users the given user acts for as proxy (agent).
     */
    List<String> getPorxyUser(AuthoredUser user);

    /**
     * The user and the users the user acts for.
     */
    default Set<String> ownUserIds(AuthoredUser user) {
        Set<String> userIds = new LinkedHashSet<>();
        userIds.add(user.getUserId());
        userIds.addAll(getPorxyUser(user));
        return userIds;
    }
}
