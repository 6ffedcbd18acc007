package com.drarenor.athena.atmc.http.restful.iam;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.domain.tenant.TenantBaseRespDto;
import java.util.List;

public interface TenantService {

    Boolean isTest(Object arg0, String arg1);

    List<TenantBaseRespDto> queryTenant(String arg0, String arg1, AuthoredUser arg2);
}
