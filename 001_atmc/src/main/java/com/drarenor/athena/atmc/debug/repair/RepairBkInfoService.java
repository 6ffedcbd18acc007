package com.drarenor.athena.atmc.debug.repair;

import java.util.Map;

/**
 * 工况信息回填任务
 */
public interface RepairBkInfoService extends RepairBase{

    /**
     * 补充任务的工况信息
     *
     * @param param 参数包含节点标识、租户标识、业务对象
     * @return 返回执行结果
     */
    Map<String, Object> dealRepair(RepairBaInfoReq param);


    /**
     * 批量回填流程工况信息
     *
     * @param param 参数包含节点标识、租户标识、业务对象
     * @return 返回执行结果
     */
    Map<String, Object> dealRepairBatch(RepairBaInfoReq param);
}
