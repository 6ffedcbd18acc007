package com.drarenor.athena.atmc.debug.repair;

import com.drarenor.athena.atmc.common.bk.parser.bo.ParserBo;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 工况信息返回
 */

@Data
public class RepairCardInfo implements Serializable {

    /**
     * 流程变量
     */
    private String bpmData;
    /**
     * 任务卡ID
     */
    private Long cardId;
    /**
     * 租户标识
     */
    private String tenantId;
    /**
     * 业务对象
     */
    private List<ParserBo> bkList;
    /**
     * 任务
     */
    private Long backlogId;
    /**
     * 节点标识
     */
    private String activityCode;
}
