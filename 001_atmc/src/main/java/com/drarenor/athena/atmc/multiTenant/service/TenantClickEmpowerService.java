/*
 * Records that a user of a tenant has clicked through the plan authorization, and reports whether
 * the tenant still needs the red marker. The two methods share only the click table: once insert
 * has stored any row for a tenant, showRedSign turns false for that tenant.
 */
package com.drarenor.athena.atmc.multiTenant.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.dao.multiTenant.TenantClickEmpowerMapper;
import com.drarenor.athena.atmc.multiTenant.entity.TenantClickEmpower;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TenantClickEmpowerService {

    @Autowired
    private TenantClickEmpowerMapper tenantClickEmpowerMapper;

    /**
     * Returns -1 without touching the table when either the tenant id or the user id is null or
     * empty; otherwise returns the mapper's insert result, the affected row count.
     */
    public int insert(AuthoredUser user){
        String tenantId = user.getTenantId();
        String userId = user.getUserId();
        if(StringUtils.isEmpty(tenantId) || StringUtils.isEmpty(userId))
            return -1;
        TenantClickEmpower tenantClickEmpower=new TenantClickEmpower();
        tenantClickEmpower.setId(SnowflakeIdWorker.getInstance().newId());
        tenantClickEmpower.setTenantId(tenantId);
        tenantClickEmpower.setUserId(userId);
        tenantClickEmpower.setCreateDate(LocalDateTime.now());
        return tenantClickEmpowerMapper.insert(tenantClickEmpower);
    }

    public boolean showRedSign(String tenantId){
        boolean result=true;
        Map<String,Object> queryMap =new HashMap<>();
        queryMap.put("tenant_id",tenantId);
        List<TenantClickEmpower> empowerList = tenantClickEmpowerMapper.selectByMap(queryMap);
        // A single click by any user of the tenant is enough to hide the marker, so the result is
        // per tenant and not per user.
        if(empowerList!=null&&empowerList.size()>0){
            result=false;
        }
        return result;
    }
}
