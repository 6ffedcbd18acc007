package com.drarenor.athena.atmc.event;

import lombok.Data;

import net.sf.json.JSONObject;

@Data
public class EventFlowActivityBkDTO extends EventFlowMqDTO {
    /**
     * 主任务编号
     */
    private Long subTaskId;

    /**
     * 租户id
     */
    private String tenantId;

    /**
     * 主任务模板id
     */
    private String tmTaskId;

    /**
     * activity 对应活动流程状态
     * 0 初始化 1 进行中 2 完成 3 未开始 4 终止
     */
    private Integer state;

    /**
     * activity编号
     */
    private Long activityId;

    /**
     * json {"erpInstance":"sz-dxo","org":"A01","category":"CO"}
     */
    private JSONObject businessUnit;

    /**
     * activityData信息
     */
    private JSONObject data;

    /**
     * 活动任务模板id
     */
    private String tmActivityId;

    /**
     * bpm异常信息
     */
    private JSONObject bpmData;

    /**
     * 待办id
     */
    private Long workitemId;

    /**
     * 待办是否关闭
     */
    private Boolean closed;
}
