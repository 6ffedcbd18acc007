package com.drarenor.athena.atmc.common.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.common.domain.task.BacklogDTO;
import com.drarenor.athena.atmc.http.domain.Backlog;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.ibatis.annotations.Param;

public interface BacklogMapper extends BaseMapper<Backlog> {

    /**
     * Debugger variables of a routing node's process, found through its workitem id.
     */
    List<Map> getApiExecuteErrorBacklogDebuggerInfo(@Param("workitemId") long workitemId);

    /**
     * The report's task detail of a workitem; nowTime (yyyy-MM-dd HH:mm:ss) decides whether it is overdue.
     */
    Map getBacklogDetailForReport(@Param("workItemId") Long workItemId, @Param("nowTime") String nowTime);

    List<Map> getDebuggerByWorkItemId(@Param("workitemId") long workitemId);

    BacklogDTO selectBacklogForCard(@Param("id") Long id);

    Backlog selectByIdAndNotClosed(@Param("id") Long id);

    /**
     * Backlogs of the users in the tenant whose time overlaps [beginTime, endTime]; a blank end leaves that side open.
     */
    List<BacklogDTO> selectUserCalendarByTimeRange(@Param("tenantId") String tenantId, @Param("userIds") Set<String> userIds,
                                                   @Param("beginTime") String beginTime, @Param("endTime") String endTime);

    void updateApprovalState(@Param("id") Long id, @Param("approvalState") String approvalState);

    /**
     * Sets closed on every backlog of the backlog's bpmActivityId.
     */
    void updateClosedByBpmActivityId(Backlog backlog);
}
