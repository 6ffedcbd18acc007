package com.drarenor.athena.atmc.debug.repair;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 工况信息入参
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class RepairBaInfoReq implements Serializable {
    /**
     * 节点标识
     */
    private String activityCode;
    /**
     * 租户标识
     */
    private String tenantId;
    /**
     * 业务对象
     */
    private String bkInfo;
}
