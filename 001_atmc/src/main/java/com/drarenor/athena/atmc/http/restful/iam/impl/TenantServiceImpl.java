package com.drarenor.athena.atmc.http.restful.iam.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.RemoteHostClient;
import com.drarenor.athena.atmc.http.domain.tenant.TenantBaseRespDto;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.http.restful.iam.TenantService;
import com.fasterxml.jackson.core.type.TypeReference;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;

/**
 * The tenants of IAM, the platform's sign-in host at {@code athena.env.iamUri}.
 */
@Service
public class TenantServiceImpl implements TenantService {

    @Autowired
    private RemoteHostClient client;

    @Autowired
    private EnvProperties envProperties;

    /** Whether IAM marks the tenant as a test tenant; an unknown tenant is none. */
    @Override
    public Boolean isTest(String token, String tenantId) {
        Map<String, Object> tenant = client.callAs(token, HttpMethod.GET, envProperties.getIamUri() + "/api/iam/v2/tenant?tenantId={tenantId}",
                null, new TypeReference<Map<String, Object>>() {}, tenantId);
        return tenant != null && Boolean.TRUE.equals(tenant.get("testTenant"));
    }

    /** The tenants whose id or name holds the content, with that tax number when one is given. */
    @Override
    public List<TenantBaseRespDto> queryTenant(String content, String taxNo, AuthoredUser user) {
        return client.callAs(user == null ? RemoteHostClient.currentToken() : user.getToken(), HttpMethod.GET,
                envProperties.getIamUri() + "/api/iam/v2/tenant/search?content={content}&taxNo={taxNo}", null,
                new TypeReference<List<TenantBaseRespDto>>() {}, content, taxNo);
    }
}
