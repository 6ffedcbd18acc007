package com.drarenor.athena.atmc.debug.repair;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 工况信息返回
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class RepairBkInfoDto {

    /**
     * 任务卡ID
     */
    private Long cardId;
    /**
     * 节点标识
     */
    private String activityCode;
    /**
     * 租户标识
     */
    private String tenantId;
    /**
     * 任务ID
     */
    private Long backlogId;

}
