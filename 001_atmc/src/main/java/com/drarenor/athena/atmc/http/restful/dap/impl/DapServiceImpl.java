package com.drarenor.athena.atmc.http.restful.dap.impl;

import com.drarenor.athena.atmc.http.RemoteHostClient;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.http.restful.dap.DapService;
import com.fasterxml.jackson.core.type.TypeReference;
import java.util.HashMap;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;

/**
 * The data authorisations of DAP, the platform's data host at {@code athena.env.dapUri}.
 */
@Service
public class DapServiceImpl implements DapService {

    @Autowired
    private RemoteHostClient client;

    @Autowired
    private EnvProperties envProperties;

    /** Lets the tenant use the caller's tenant's data through the app; false when DAP refuses (an unknown tenant). */
    @Override
    public Boolean createAuthorization(String tenantId, String appId, String token) {
        Map<String, Object> authorization = new HashMap<>();
        authorization.put("tenantId", tenantId);
        authorization.put("appId", appId);
        return Boolean.TRUE.equals(client.callAs(token, HttpMethod.POST, envProperties.getDapUri() + "/api/dap/v1/authorization",
                authorization, new TypeReference<Boolean>() {}));
    }
}
