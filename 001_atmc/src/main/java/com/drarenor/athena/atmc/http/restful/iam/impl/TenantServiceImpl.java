package com.drarenor.athena.atmc.http.restful.iam.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.domain.tenant.TenantBaseRespDto;
import com.drarenor.athena.atmc.http.restful.iam.TenantService;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class TenantServiceImpl implements TenantService {

    @Override
    public Boolean isTest(Object arg0, String arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<TenantBaseRespDto> queryTenant(String arg0, String arg1, AuthoredUser arg2) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
