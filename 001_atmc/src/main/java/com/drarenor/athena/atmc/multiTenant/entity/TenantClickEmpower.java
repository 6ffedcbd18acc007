/*
 * Row of tenant_click_empower: one user of one tenant with a creation time, keyed by id through
 * MyBatis-Plus.
 */
package com.drarenor.athena.atmc.multiTenant.entity;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.time.LocalDateTime;
import lombok.Data;

@Data
@TableName("tenant_click_empower")
public class TenantClickEmpower {
    private LocalDateTime createDate;
    @TableId
    private Long id;
    private String tenantId;
    private String userId;
}
