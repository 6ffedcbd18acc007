/*
 * Maps rows of tenant_custom_detail as MyBatis-Plus entities, with id as the primary key and
 * setters that return the object for chaining.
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

@Builder
@Data
@Accessors(chain = true)
@AllArgsConstructor
@NoArgsConstructor
@TableName(value = "tenant_custom_detail",autoResultMap = true)
public class TenantCustomDetailData extends BaseEntity<TenantCustomDetailData> implements Serializable {
    @TableId
    private Long id;
    private Long fId;
    private String customId;
    /**
     * Primitive int, so an object built without customType, by builder or no-args constructor,
     * holds 0 rather than null and writes 0.
     */
    private int customType;
}
