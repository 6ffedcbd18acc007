package com.drarenor.athena.atmc.common.service.tenantToken;

import com.drarenor.athena.atmc.http.RemoteHostClient;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.fasterxml.jackson.core.type.TypeReference;
import java.util.Collections;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;

/**
 * The virtual token of a tenant: the token IAM issues to act for the tenant itself, used as the
 * proxy token of calls into that tenant.
 */
@Service
public class TenantTokenServiceImpl implements TenantTokenService {

    static final String VIRTUAL_TOKEN_PATH = "/api/iam/v2/identity/token/virtual";

    @Autowired
    private RemoteHostClient client;

    @Autowired
    private EnvProperties envProperties;

    @Override
    public String queryVirtualToken(String tenantId) {
        Map<String, Object> answer = client.call(HttpMethod.POST, envProperties.getIamUri() + VIRTUAL_TOKEN_PATH,
                Collections.singletonMap("tenantId", tenantId), new TypeReference<Map<String, Object>>() {});
        return answer == null || answer.get("token") == null ? null : answer.get("token").toString();
    }
}
