/*
 * Exposes two POST endpoints that delete data for the caller's tenant. Each endpoint first asks
 * the tenant service whether the tenant is a test tenant. The authenticated user comes from the
 * "digi-middleware-auth-user-data" request attribute, and its token and tenant id drive both the
 * check and the clearing. A tenant that fails the check still gets an OK response, whose body is a
 * text message instead of a result map.
 */
package com.drarenor.athena.atmc.clearData.controller;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.clearData.service.ClearSystemDataService;
import com.drarenor.athena.atmc.http.restful.iam.TenantService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/atmc/v1/clearData")
public class ClearSystemDataController {

    private static final Logger log = LoggerFactory.getLogger(ClearSystemDataController.class);

    @Autowired
    private ClearSystemDataService clearSystemDataService;
    @Autowired
    private TenantService tenantService;

    @PostMapping(value = "/deleteByTenantId", produces = "application/json;charset=UTF-8")
    ResponseEntity<?> deleteByTenantId(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        log.info("[deleteByTenantId] tenantId：{}, userId：{}", user.getTenantId(), user.getUserId());
        // The test-tenant check runs before any deletion, so a tenant that fails it has nothing
        // removed and gets only the message naming its tenant id.
        if (tenantService.isTest(user.getToken(), user.getTenantId())) {
            return ResponseEntityWrapper.wrapperOk(clearSystemDataService.clearSystemData(user));
        }
        return ResponseEntityWrapper.wrapperOk(user.getTenantId() + "不是测试租户！");
    }

    @PostMapping(value = "/removeTeamByTenantId", produces = "application/json;charset=UTF-8")
    ResponseEntity<?> deleteTeamByTenantId(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        // Same guard as deleteByTenantId, but this path only removes IM group chats through the
        // service, and it logs nothing beforehand.
        if (tenantService.isTest(user.getToken(), user.getTenantId())) {
            return ResponseEntityWrapper.wrapperOk(clearSystemDataService.removeTeamByTenantId(user));
        }
        return ResponseEntityWrapper.wrapperOk(user.getTenantId() + "不是测试租户！");
    }
}
