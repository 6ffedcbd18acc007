package com.drarenor.athena.atmc.http.restful.audc.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.atmc.http.RemoteHostClient;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.http.restful.audc.AudcService;
import com.drarenor.athena.atmc.http.restful.audc.model.FunctionPermissionDTO;
import com.drarenor.athena.atmc.http.restful.audc.model.TypeActivitiesAccessibleDTO;
import com.drarenor.athena.atmc.http.restful.audc.model.TypeActivitiesDTO;
import com.fasterxml.jackson.core.type.TypeReference;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;

/**
 * AUDC, the platform's permission host at {@code athena.env.audcUri}: the user's module permissions
 * in an app and the activities the user may open.
 */
@Service
public class AudcServiceImpl implements AudcService {

    private static final Logger log = LoggerFactory.getLogger(AudcServiceImpl.class);

    @Autowired
    private RemoteHostClient client;

    @Autowired
    private EnvProperties envProperties;

    /** For each list of activities, whether the user may open each one ("allow" or "forbidden"). */
    @Override
    public List<TypeActivitiesAccessibleDTO> checkAccessActivity(AuthoredUser user, List<TypeActivitiesDTO> typeActivities) {
        return client.callAs(user.getToken(), HttpMethod.POST, uri("/permission/activity/check"), typeActivities,
                new TypeReference<List<TypeActivitiesAccessibleDTO>>() {});
    }

    @Override
    public List<FunctionPermissionDTO> checkUserAppAccess(AuthoredUser user, String appCode) {
        return client.callAs(user.getToken(), HttpMethod.GET, uri("/permission/function?appCode={appCode}"), null,
                new TypeReference<List<FunctionPermissionDTO>>() {}, appCode);
    }

    /** AUDC's answer (retCode "0" when the tenant's data is gone), or null when AUDC failed: the caller reports that. */
    @Override
    public Map<String, Object> deleteByTenantId(AuthoredUser user, String tenantId) {
        try {
            return client.callAs(user.getToken(), HttpMethod.POST, uri("/tenant/delete?tenantId={tenantId}"), null,
                    new TypeReference<Map<String, Object>>() {}, tenantId);
        } catch (BusinessException e) {
            log.warn("AUDC could not delete the data of tenant {}: {}", tenantId, e.getMessage());
            return null;
        }
    }

    private String uri(String path) {
        return envProperties.getAudcUri() + "/api/audc/v1" + path;
    }
}
