/*
 * Maps one row linking a source tenant to a customer tenant as a MyBatis-Plus entity; no table
 * name is given, so MyBatis-Plus derives it from the class name under its naming settings.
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
public class TenantCustom extends BaseEntity<TenantCustom> implements Serializable {
    @TableId
    private Long id;
    private String selfTenantId;    //#源租户ID
    private String customTenantId;  //#客户租户ID
    private String unifyNumber;     //#客户统一编号
    private String tenantNature;    //#租户性质
    /**
     * Excluded from every generated SQL statement, so customer type and key are never read from or
     * written to the table and stay null unless set in memory.
     */
    @TableField(exist = false)
    private String customType;        //#客户类型
    @TableField(exist = false)
    private String customTenantKey;  //#客户租户key
    private String customTenantName;  //#客户租户名称
    private String customTenantSid;  //#客户租户sid
}
