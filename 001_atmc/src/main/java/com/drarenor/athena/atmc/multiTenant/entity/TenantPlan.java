/*
 * Maps a tenant's plan and enable status as a MyBatis-Plus entity whose table name comes from the
 * class name; tenantCustomId is kept as a string.
 */
package com.drarenor.athena.atmc.multiTenant.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.atmc.http.domain.BaseEntity;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import java.io.Serializable;

@Builder
@Data
@Accessors(chain = true)
@AllArgsConstructor
@NoArgsConstructor
@TableName(autoResultMap = true)
public class TenantPlan extends BaseEntity<TenantPlan> implements Serializable {
    @TableId
    private Long id;
    private String tenantId;
    /**
     * Not a column: the empowered tenant id and name are never persisted and stay null after a
     * load until the caller fills them in.
     */
    @TableField(exist = false)
    private String empowerTenantId;
    private String plan;
    private String enableStatus;
    @TableField(exist = false)
    private String empowerTenantName;
    private String tenantCustomId;
}
