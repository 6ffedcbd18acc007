package com.drarenor.athena.atmc.taskWorkitemMessage.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.taskWorkitemMessage.model.TeamProjectSearchDTO;
import com.drarenor.athena.atmc.taskWorkitemMessage.model.TeamTaskSearchDTO;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface TaskWorkitemMessageService {

    List<Long> findProjectCardByTerms(AuthoredUser arg0, List<String> arg1);

    Object findProjectCardIdByParam(AuthoredUser arg0, String arg1);

    Set<Long> findTaskCardByTerms(AuthoredUser arg0, List<String> arg1, boolean arg2);

    Object findTaskCardIdByParam(AuthoredUser arg0, String arg1);

    Object findTeamProjectCardIdByParam(AuthoredUser arg0, TeamProjectSearchDTO arg1);

    Object findTeamTaskCardIdByParam(AuthoredUser arg0, TeamTaskSearchDTO arg1);

    void updateByWorkitemIdOrtaskId(Map<String,String> arg0);
}
