/*
 * Resolves the users a given user acts for as proxy by asking EOC with the user's id and token,
 * and returns their ids; the interface's default ownUserIds builds on this list.
 */
package com.drarenor.athena.atmc.task.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.iam.model.ProxyUserDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TaskQueryServiceImpl implements TaskQueryService {

    @Autowired
    private EocService eocService;

    @Override
    public List<String> getPorxyUser(AuthoredUser user) {
        List<ProxyUserDTO> proxyUsers = eocService.getProxyTargetUsers(user.getUserId(), user.getToken());
        // A null answer becomes an empty, modifiable list, so callers such as setTaskResign can
        // call contains without a null check.
        if (proxyUsers == null) {
            return new ArrayList<>();
        }
        return proxyUsers.stream().map(ProxyUserDTO::getUserId).collect(Collectors.toList());
    }
}
