package com.drarenor.athena.atmc.dao;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.dao.multiTenant.TenantCustomMapper;
import com.drarenor.athena.atmc.dao.multiTenant.TenantPlanMapper;
import com.drarenor.athena.atmc.multiTenant.entity.TenantCustom;
import com.drarenor.athena.atmc.multiTenant.entity.TenantPlan;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** TenantCustomMapper and TenantPlanMapper on the schema. */
class TenantMapperTest extends MapperTestBase {

    @Autowired
    private TenantCustomMapper tenantCustomMapper;

    @Autowired
    private TenantPlanMapper tenantPlanMapper;

    @Test
    void customersByKeyAndPlansByCustomer() {
        long custom = id();
        insert("tenant_custom", "id", custom, "self_tenant_id", tenant, "custom_tenant_id", "c1", "custom_tenant_name", "Customer");
        insert("tenant_custom_detail", "id", id(), "f_id", custom, "custom_id", "K1");
        insert("tenant_plan", "id", id(), "tenant_id", tenant, "plan", "gold", "tenant_custom_id", String.valueOf(custom));
        assertThat(tenantCustomMapper.findByCustomId("K1", tenant)).extracting(TenantCustom::getId).containsExactly(custom);
        assertThat(tenantPlanMapper.findByCustomTenant("c1", tenant)).extracting(TenantPlan::getPlan).containsExactly("gold");
    }
}
