/*
 * Gives MyBatis-Plus CRUD access to TenantClickEmpower rows through the inherited BaseMapper
 * methods, with no custom queries.
 */
package com.drarenor.athena.atmc.dao.multiTenant;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.multiTenant.entity.TenantClickEmpower;

import org.springframework.stereotype.Component;

@Component
public interface TenantClickEmpowerMapper extends BaseMapper<TenantClickEmpower> {
}
