/*
 * Tenant reads in IAM: whether a tenant is a test tenant, and a search by content and tax number.
 */
package com.drarenor.athena.atmc.http.restful.iam;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.domain.tenant.TenantBaseRespDto;
import java.util.List;

public interface TenantService {

    Boolean isTest(String token, String tenantId);

    List<TenantBaseRespDto> queryTenant(String content, String taxNo, AuthoredUser user);
}
