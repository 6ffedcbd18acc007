/*
 * REST endpoints for a tenant's custom entries: insert-or-update from request parameters, bulk
 * insert from a JSON list, update by ids, an existence check and listing by plan. Every handler
 * takes the user from the digi-middleware-auth-user-data request attribute, delegates to
 * TenantCustomService and wraps the result as a success response. Only update validates its input
 * before delegating.
 */
package com.drarenor.athena.atmc.multiTenant.controller;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.multiTenant.model.TenantCustomDto;
import com.drarenor.athena.atmc.multiTenant.service.TenantCustomService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/atmc/v1/tenant/custom")
public class TenantCustomController {

    @Autowired
    private TenantCustomService tenantCustomService;

    /**
     * unifyNumber and customTenantKey carry no annotation, so Spring binds them from same-named
     * request parameters and leaves them null when absent. The service decides between insert and
     * update.
     */
    @PostMapping(value = "/insert")
    public ResponseEntity<?> insert(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,
                                    String unifyNumber,String customTenantKey){
        return ResponseEntityWrapper.wrapperOk(tenantCustomService.insertOrUpdate(unifyNumber, customTenantKey, user));
    }

    /**
     * The body is a JSON array of TenantCustomDto, and the int returned by insertV2 is sent back
     * unchanged.
     */
    @PostMapping(value = "/v2/insert")
    public ResponseEntity<?> insertV2(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,
                                      @RequestBody List<TenantCustomDto> dtoList){
        int result = tenantCustomService.insertV2(dtoList, user);
        return ResponseEntityWrapper.wrapperOk(result);
    }

    @PostMapping("/update")
    public ResponseEntity<?> update(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,
                                    @RequestBody TenantCustomDto dto) {
        // Spring's StringUtils.isEmpty treats both null and the empty string as empty, so such a
        // request fails with IllegalArgumentException before the service is called.
        if (StringUtils.isEmpty(dto.getCustomIds())) {
            throw new IllegalArgumentException("customIds is empty");
        }
        int updateRsult = tenantCustomService.update(user, dto);
        return ResponseEntityWrapper.wrapperOk(updateRsult);
    }

    /**
     * The tenant checked is the tenantId request parameter, not the caller's own tenant; the user
     * is passed along to the service as well.
     */
    @GetMapping(value = "/check")
    public ResponseEntity<?> checkTenantExist(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,String tenantId){
        boolean result = tenantCustomService.checkTenantExist(tenantId, user); //是否存在判断
        return ResponseEntityWrapper.wrapperOk(result);
    }

    @GetMapping(value = "/list")
    public ResponseEntity<?> list(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,
                                      @RequestParam("plan") String plan) {
        String tenantId = user.getTenantId();
        List<Map<String, Object>> result = tenantCustomService.queryList(plan, tenantId);
        return ResponseEntityWrapper.wrapperOk(result);
    }

}
