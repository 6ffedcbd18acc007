package com.drarenor.athena.atmc.http.restful.im.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.restful.im.ImService;
import com.drarenor.athena.atmc.http.restful.im.model.TeamMemberInfoDTO;
import java.util.List;
import java.util.Map;
import org.springframework.stereotype.Service;

@Service
public class ImServiceImpl implements ImService {

    @Override
    public Map<String, Integer> clearDataByTenantSid(AuthoredUser arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<TeamMemberInfoDTO> queryTeamMembers(Long arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
