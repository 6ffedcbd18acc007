/*
 * Reads TenantCustom rows owned by one tenant, adding to BaseMapper CRUD a lookup that finds
 * headers through their tenant_custom_detail rows.
 */
package com.drarenor.athena.atmc.dao.multiTenant;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.multiTenant.entity.TenantCustom;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.springframework.stereotype.Component;

@Component
public interface TenantCustomMapper extends BaseMapper<TenantCustom> {

    /**
     * The WHERE test on detail.custom_id drops rows with no matching detail, so the LEFT JOIN
     * behaves as an inner join; a header with two matching detail rows is returned twice.
     */
    @Select("SELECT TB.* FROM tenant_custom TB LEFT JOIN tenant_custom_detail detail ON detail.f_id = TB.id \n" +
            "WHERE TB.self_tenant_id = #{selfTenantId} AND detail.custom_id = #{customId}")
    List<TenantCustom> findByCustomId(@Param("customId") String customId, @Param("selfTenantId") String selfTenantId );
}
