package com.drarenor.athena.atmc.http.restful.audc.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.restful.audc.AudcService;
import com.drarenor.athena.atmc.http.restful.audc.model.FunctionPermissionDTO;
import com.drarenor.athena.atmc.http.restful.audc.model.TypeActivitiesAccessibleDTO;
import com.drarenor.athena.atmc.http.restful.audc.model.TypeActivitiesDTO;
import java.util.List;
import java.util.Map;
import org.springframework.stereotype.Service;

@Service
public class AudcServiceImpl implements AudcService {

    @Override
    public List<TypeActivitiesAccessibleDTO> checkAccessActivity(AuthoredUser arg0, List<TypeActivitiesDTO> arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<FunctionPermissionDTO> checkUserAppAccess(AuthoredUser arg0, String arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Map<String, Object> deleteByTenantId(AuthoredUser arg0, String arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
