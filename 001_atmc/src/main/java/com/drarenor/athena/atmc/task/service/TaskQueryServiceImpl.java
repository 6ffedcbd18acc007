package com.drarenor.athena.atmc.task.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class TaskQueryServiceImpl implements TaskQueryService {

    @Override
    public List<String> getPorxyUser(AuthoredUser arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
