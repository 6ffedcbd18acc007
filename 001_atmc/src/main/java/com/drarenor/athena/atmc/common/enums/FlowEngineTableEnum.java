package com.drarenor.athena.atmc.common.enums;

/**
 * 流程引擎的数据表：id 属于哪张表，决定了它来自 PTM 还是本服务
 */
public enum FlowEngineTableEnum {
    task,
    bpmActivity,
    bpmActivityWorkitem,
    bpmProcess,
    backlog
}
