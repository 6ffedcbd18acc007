/*
 * Two endpoints for a tenant's plan empowerment: reading the plan and updating it with an isAgree
 * flag. Both pass the whole authenticated user, taken from the optional request attribute, to
 * TenantPlanEmpowerService and wrap its result as a success response.
 */
package com.drarenor.athena.atmc.multiTenant.controller;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.multiTenant.service.TenantPlanEmpowerService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/atmc/v1/tenant/plan/empower")
public class TenantPlanEmpowerController {

    @Autowired
    private TenantPlanEmpowerService planEmpowerService;


    /**
     * Mapped to POST, yet it reads no body or parameters; only the user is passed on.
     */
    @PostMapping(value = "/findTenantPlan")
    public ResponseEntity<?> findTenantPlan(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user){
        return ResponseEntityWrapper.wrapperOk(planEmpowerService.findTenantPlan(user));
    }
    /**
     * plan and isAgree are bound from query parameters as strings and passed through unparsed,
     * leaving their meaning to the service.
     */
    @GetMapping(value = "/updatePlan")
    public ResponseEntity<?> updatePlan(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,
                                        String plan,String isAgree){
        return ResponseEntityWrapper.wrapperOk(planEmpowerService.updatePlan(user, plan, isAgree));
    }

}
