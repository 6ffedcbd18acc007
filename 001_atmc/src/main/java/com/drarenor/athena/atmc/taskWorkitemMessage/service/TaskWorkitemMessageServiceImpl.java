package com.drarenor.athena.atmc.taskWorkitemMessage.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.taskWorkitemMessage.model.TeamProjectSearchDTO;
import com.drarenor.athena.atmc.taskWorkitemMessage.model.TeamTaskSearchDTO;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.springframework.stereotype.Service;

@Service
public class TaskWorkitemMessageServiceImpl implements TaskWorkitemMessageService {

    @Override
    public List<Long> findProjectCardByTerms(AuthoredUser arg0, List<String> arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Object findProjectCardIdByParam(AuthoredUser arg0, String arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Set<Long> findTaskCardByTerms(AuthoredUser arg0, List<String> arg1, boolean arg2) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Object findTaskCardIdByParam(AuthoredUser arg0, String arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Object findTeamProjectCardIdByParam(AuthoredUser arg0, TeamProjectSearchDTO arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Object findTeamTaskCardIdByParam(AuthoredUser arg0, TeamTaskSearchDTO arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public void updateByWorkitemIdOrtaskId(Map<String,String> arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
