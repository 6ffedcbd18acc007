/*
 * Exposes two POST endpoints for a tenant's click-empower records. Both read the authenticated
 * user from the optional digi-middleware-auth-user-data request attribute and return the service
 * result wrapped as a success response.
 */
package com.drarenor.athena.atmc.multiTenant.controller;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.multiTenant.service.TenantClickEmpowerService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/atmc/v1/tenant/click/empower")
public class TenantClickEmpowerController {
    @Autowired
    private TenantClickEmpowerService empowerService;

    /**
     * Hands the whole user object to the service; the attribute is optional, so user may arrive as
     * null.
     */
    @PostMapping(value = "/insert")
    public ResponseEntity<?> insert(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user){
        return ResponseEntityWrapper.wrapperOk(empowerService.insert(user));
    }
    /**
     * Only the caller's tenant id is forwarded, so the lookup is per tenant rather than per user.
     */
    @PostMapping("/showRedSign")
    public ResponseEntity<?> showRedSign(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user){
        return ResponseEntityWrapper.wrapperOk(empowerService.showRedSign(user.getTenantId()));
    }

}
