package com.drarenor.athena.atmc.task.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import java.util.List;

public interface TaskQueryService {

    List<String> getPorxyUser(AuthoredUser arg0);
}
