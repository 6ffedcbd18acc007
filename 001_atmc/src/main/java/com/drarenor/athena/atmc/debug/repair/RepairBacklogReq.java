package com.drarenor.athena.atmc.debug.repair;

import java.io.Serializable;

import lombok.Data;

/**
 * 回填任务对象入参
 */
@Data
public class RepairBacklogReq implements Serializable {
    /**
     * 任务ID
     * */
    private Long backlogId;

    /**
     * 执行人id
     * */
    private String performerId;

    /**
     * 执行人姓名
     * */
    private String performerName;

    /**
     * 任务租户ID
     * */
    private String targetTenantId;
}
