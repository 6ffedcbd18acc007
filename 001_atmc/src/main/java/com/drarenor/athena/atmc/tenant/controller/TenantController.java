/*
 * Exposes GET endpoints under /api/atmc/v1/tenant that hand their query parameters to
 * TenantService or TenantTokenService and return the service result wrapped by
 * ResponseEntityWrapper.wrapperOk. Two of the handlers read the caller from the request attribute
 * "digi-middleware-auth-user-data". The attribute is declared optional, so Spring passes null when
 * it is absent. None of the handlers keep state of their own.
 */
package com.drarenor.athena.atmc.tenant.controller;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.common.service.tenantToken.TenantTokenService;
import com.drarenor.athena.atmc.http.domain.tenant.TenantBaseRespDto;
import com.drarenor.athena.atmc.http.restful.iam.TenantService;

import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("/api/atmc/v1/tenant")
public class TenantController {
    /**
     * Spring-injected service that answers the tenant search and test-tenant checks.
     */
    @Autowired
    private TenantService tenantService;
    /**
     * Spring-injected service used only to look up a tenant's virtual token.
     */
    @Autowired
    private TenantTokenService tenantTokenService;

    /**
     * Both filters are optional, and a missing one reaches the service as null. The user is passed
     * through unchanged, so any scoping by caller happens inside the service.
     */
    @GetMapping(value = "/query", produces = "application/json;charset=UTF-8")
    public ResponseEntity<?> queryTenant(@RequestParam(value = "content", required = false) String content,
                                         @RequestParam(value = "taxNo", required = false) String taxNo,
                                         @RequestAttribute(value = "digi-middleware-auth-user-data", required = false)AuthoredUser user){
        List<TenantBaseRespDto> result = tenantService.queryTenant(content, taxNo, user);
        return ResponseEntityWrapper.wrapperOk(result);
    }

    /**
     * Sends the caller's own token and tenant id, so the boolean answer always concerns the
     * caller's tenant.
     */
    @GetMapping(value = "/isTest", produces = "application/json;charset=UTF-8")
    public ResponseEntity<?> checkTestTenant(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false)AuthoredUser user){
        boolean result = tenantService.isTest(user.getToken(), user.getTenantId());
        return ResponseEntityWrapper.wrapperOk(result);
    }

    /**
     * The tenantId query parameter is required, so Spring rejects a request without it before this
     * runs. The token is looked up for that id, not for the caller's tenant, and the user
     * attribute is not read.
     */
    @GetMapping("/queryVirtualToken")
    ResponseEntity<?> getProjectListInDepart(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,
                                             @RequestParam String tenantId)  {
        String value = tenantTokenService.queryVirtualToken(tenantId);
        return ResponseEntityWrapper.wrapperOk(value);
    }

}
