package com.drarenor.athena.atmc.backlog.service;

import com.drarenor.athena.atmc.backlog.domain.external.BacklogItemExDTO;
import com.drarenor.athena.atmc.backlog.domain.external.QryBacklogIdDTO;
import com.drarenor.athena.atmc.backlog.domain.external.UserTimeRangeDTO;

import java.util.List;

/**
 * @description 查询待办信息Service服务接口
 */
public interface ExternalQueryBacklogService {

    /**
     * 根据时间区间查询待办列表
     * @param clientId
     * @param userTimeRangeDTO
     * @return
     */
    public List<BacklogItemExDTO> queryUserBacklogListByTimeRange(String clientId, UserTimeRangeDTO userTimeRangeDTO);

    /**
     * 根据任务编码、业务键及活动id查询backlogId
     */
    public Long getBacklogId(QryBacklogIdDTO qryBacklogIdDTO);
}
