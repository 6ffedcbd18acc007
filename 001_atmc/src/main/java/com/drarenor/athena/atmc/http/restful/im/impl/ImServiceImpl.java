package com.drarenor.athena.atmc.http.restful.im.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.atmc.http.RemoteHostClient;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.http.restful.im.ImService;
import com.drarenor.athena.atmc.http.restful.im.model.TeamMemberInfoDTO;
import com.fasterxml.jackson.core.type.TypeReference;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;

/**
 * IM, the platform's group chat host at {@code athena.env.imUri}: the members of a group chat (team)
 * and the removal of a tenant's group chats.
 */
@Service
public class ImServiceImpl implements ImService {

    private static final Logger log = LoggerFactory.getLogger(ImServiceImpl.class);

    @Autowired
    private RemoteHostClient client;

    @Autowired
    private EnvProperties envProperties;

    /** IM's answer ({@code code} 200 and the counts removed) on the user's tenant, or null when IM failed: the caller reports that. */
    @Override
    public Map<String, Integer> clearDataByTenantSid(AuthoredUser user) {
        try {
            return client.callAs(user.getToken(), HttpMethod.POST, envProperties.getImUri() + "/api/im/v1/tenant/clear", null,
                    new TypeReference<Map<String, Integer>>() {});
        } catch (BusinessException e) {
            log.warn("IM could not clear the group chats of tenant {}: {}", user.getTenantSid(), e.getMessage());
            return null;
        }
    }

    @Override
    public List<TeamMemberInfoDTO> queryTeamMembers(Long tid) {
        return client.call(HttpMethod.GET, envProperties.getImUri() + "/api/im/v1/team/members?tid={tid}", null,
                new TypeReference<List<TeamMemberInfoDTO>>() {}, tid);
    }
}
