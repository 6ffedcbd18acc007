package com.drarenor.athena.atmc.backlog.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.project.ProjectCardDTO;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class BacklogBatchQueryBusinessDataServiceImpl implements BacklogBatchQueryBusinessDataService {

    @Override
    public void setBusinessMessageForProject(List<ProjectCardDTO> arg0, AuthoredUser arg1, String arg2) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
