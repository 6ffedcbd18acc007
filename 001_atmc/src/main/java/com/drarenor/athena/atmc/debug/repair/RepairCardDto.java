package com.drarenor.athena.atmc.debug.repair;

import java.io.Serializable;

import lombok.Data;

/**
 * 任务卡参数
 */
@Data
public class RepairCardDto implements Serializable {
    /**
     * 节点标识
     */
    private String activityCode;
    /**
     * 租户标识
     */
    private String tenantId;
    /**
     * 时间范围-开始时间
     */
    private String timeStart;
    /**
     * 时间范围-结束时间
     */
    private String timeEnd;
}
