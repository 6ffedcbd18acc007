/*
 * Reads TenantPlan rows through BaseMapper CRUD and through findByCustomTenant, which joins each
 * plan to its tenant_custom row and keeps plans whose customer tenant and owning tenant both match
 * the arguments.
 */
package com.drarenor.athena.atmc.dao.multiTenant;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.multiTenant.entity.TenantPlan;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.springframework.stereotype.Component;

/**
 * findByCustomTenant filters on columns of the joined tenant_custom row, so plans with no such row
 * are dropped; custom_tenant_id and custom_tenant_name are selected next to TB.* so each result
 * row carries its customer tenant.
 */
@Component
public interface TenantPlanMapper extends BaseMapper<TenantPlan> {

    /**
     * 按客户租户查询方案
     *
     * @param customTenantId
     * @param selfTenantId
     * @return
     */
    @Select("SELECT TB.*, tenantCustom.custom_tenant_id, tenantCustom.custom_tenant_name FROM tenant_plan TB " +
            "LEFT JOIN tenant_custom tenantCustom ON tenantCustom.id = TB.tenant_custom_id " +
            "WHERE tenantCustom.custom_tenant_id = #{customTenantId} AND tenantCustom.self_tenant_id = #{selfTenantId}")
    List<TenantPlan> findByCustomTenant(@Param("customTenantId") String customTenantId, @Param("selfTenantId") String selfTenantId);
}
