/*
 * MyBatis-Plus record linking a tenant id to one plan string that tenant has agreed to;
 * TenantPlanEmpowerService adds one row per agreement and deletes rows by tenant and plan on
 * withdrawal.
 */
package com.drarenor.athena.atmc.multiTenant.entity;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.atmc.http.domain.BaseEntity;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import java.io.Serializable;

/**
 * (TenantPlanEmpower)实体类
 *
 **/
@Data
@Builder
@Accessors(chain = true)
@TableName(autoResultMap = true)
@NoArgsConstructor
@AllArgsConstructor
public class TenantPlanEmpower extends BaseEntity<TenantPlanEmpower> implements Serializable {


    @TableId
    private Long id;

    private String tenantId;

    private String empowerPlan;

}
