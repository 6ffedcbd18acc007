/*
 * Stores and reads which plans a tenant has agreed to, one row per tenant and plan. updatePlan
 * adds a row on agreement and deletes matching rows on refusal, and findTenantPlan returns the
 * tenant's stored plans as a single comma-joined string.
 */
package com.drarenor.athena.atmc.multiTenant.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.dao.multiTenant.TenantPlanEmpowerMapper;
import com.drarenor.athena.atmc.multiTenant.entity.TenantPlanEmpower;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TenantPlanEmpowerService {

    @Autowired
    private TenantPlanEmpowerMapper planEmpowerMapper;

    public String findTenantPlan(AuthoredUser user){
        // Stays empty when the tenant has no rows, so callers get "" rather than null.
        String result="";
        String tenantId=user.getTenantId();
        Map<String,Object> queryMap=new HashedMap();
        queryMap.put("tenant_id",tenantId);
        List<TenantPlanEmpower> empowerList = planEmpowerMapper.selectByMap(queryMap);
        if(empowerList!=null&&empowerList.size()>0){
            for(TenantPlanEmpower empower:empowerList){
                result+=","+empower.getEmpowerPlan();
            }
            // Each plan is prefixed with a comma, so the leading one is cut off: plans "a" and "b"
            // give ",a,b" and then "a,b".
            result = result.substring(1);
        }
        return result;
    }

    /**
     * Returns false without change when plan or isAgree is empty; otherwise returns true after the
     * write.
     */
    public boolean updatePlan(AuthoredUser user,String plan,String isAgree){
        if(StringUtils.isEmpty(plan) || StringUtils.isEmpty(isAgree))
            return false;
        // "Y" in any letter case inserts a new row for this plan; any other value removes every
        // row for this tenant and plan.
        if("Y".equalsIgnoreCase(isAgree)){
            TenantPlanEmpower planEmpower=new TenantPlanEmpower();
            planEmpower.setId(SnowflakeIdWorker.getInstance().newId());
            planEmpower.setTenantId(user.getTenantId());
            planEmpower.setEmpowerPlan(plan);
            planEmpowerMapper.insert(planEmpower);
        }else{
            QueryWrapper queryWrapper=new QueryWrapper();
            queryWrapper.eq("tenant_id",user.getTenantId());
            queryWrapper.eq("empower_plan",plan);
            planEmpowerMapper.delete(queryWrapper);
        }
        return true;
    }
}
