/*
 * Plan endpoints: find a tenant plan record, switch its enable status, build an activity plan from
 * a JSON map, and two lookups delegated to the theme map and user services. Tenant-scoped handlers
 * take the tenant id from the authenticated user attribute. getAppInfos uses no user at all, and
 * getActualPerformId takes the tenant id as a plain parameter. Every result goes back through
 * ResponseEntityWrapper.wrapperOk.
 */
package com.drarenor.athena.atmc.multiTenant.controller;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.multiTenant.service.TenantPlanService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/atmc/v1/tenant/plan")
public class TenantPlanController {

    @Autowired
    private TenantPlanService tenantPlanService;

    @Autowired
    private UserService userService;

    @Autowired
    private ThemeMapService themeMapService;

    @GetMapping(value = "/findByTenantAndPlan")
    public ResponseEntity<?> findByTenantAndPlan(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,
                                                 String plan){
        return ResponseEntityWrapper.wrapperOk(tenantPlanService.findByTenantAndPlan(user.getTenantId(),plan));
    }

    /**
     * id and enableStatus bind from query parameters and go to the service with the caller's
     * tenant id; a missing id binds as null.
     */
    @GetMapping(value = "/updateStatus")
    public ResponseEntity<?> updateStatus(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,
                                          Long id,String enableStatus){
        return ResponseEntityWrapper.wrapperOk(tenantPlanService.updateStatus(user.getTenantId(), id, enableStatus));
    }

    @PostMapping(value = "/getActivityPlan")
    public ResponseEntity<?> getActivityPlan(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,
                                                 @RequestBody Map<String, String> paramMap){
        // Each value is read from the body map by key, so a key missing from the JSON yields null,
        // which is forwarded unchanged with the full user object.
        String unifyNumber = paramMap.get("unifyNumber");
        String customTenantKey = paramMap.get("customTenantKey");
        String tmTaskId = paramMap.get("tmTaskId");
        String tmActivityId = paramMap.get("tmActivityId");
        String contacts = paramMap.get("contacts");
        return ResponseEntityWrapper.wrapperOk(tenantPlanService.getActivityPlan(user,unifyNumber,customTenantKey,tmTaskId,tmActivityId,contacts));
    }

    /**
     * The only handler here that needs no user: the theme map service is queried by tmTaskId
     * alone.
     */
    @GetMapping("/getAppInfos")
    public ResponseEntity<?> getAppInfos(String tmTaskId) {
        return ResponseEntityWrapper.wrapperOk(themeMapService.getAppInfos(tmTaskId));
    }

    /**
     * Unlike the tenant-scoped handlers, the tenant id here comes from a request parameter, and
     * the user is passed along with the email address to the user service.
     */
    @GetMapping(value = "/getActualPerformId")
    public ResponseEntity<?> getActualPerformId(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,
                                                 String tenantId,String emailAddress){
        return ResponseEntityWrapper.wrapperOk(userService.getActualPerformId(tenantId, emailAddress, user));
    }
}
