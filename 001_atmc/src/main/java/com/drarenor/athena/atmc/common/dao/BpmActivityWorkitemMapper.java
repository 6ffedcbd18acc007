package com.drarenor.athena.atmc.common.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.common.domain.BpmActivityWorkitem;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface BpmActivityWorkitemMapper extends BaseMapper<BpmActivityWorkitem> {

    void completeByBpmActivitySqlId(@Param("bpmActivityId") Long bpmActivityId);

    /**
     * Debugger variables of each workitem of the group.
     */
    List<Map> getDebuggerByGroupId(@Param("groupId") long groupId);

    /**
     * Approval workitems among cm.workitemIds (optionally of cm.tenantId, cm.taskCodes, cm.tmProjectCodes): processSerialNumber,
     * tmActivityId, bpmActivityName and workitemId.
     */
    List<Map> queryApprovalTask(@Param("cm") Map<String,Object> cm);

    /**
     * The report's task rows, filtered by the keys of cm (see the mapper XML).
     */
    List<Map> queryTask(@Param("cm") Map<String,Object> cm);

    List<BpmActivityWorkitem> selectAllByStepSqlId(@Param("stepId") long stepId);

    List<BpmActivityWorkitem> selectApprovalByBacklogId(@Param("backlogId") Long backlogId);

    List<BpmActivityWorkitem> selectApprovalByBpmActivitySqlId(@Param("bpmActivityId") Long bpmActivityId);

    List<BpmActivityWorkitem> selectApprovalByTmActivityId(@Param("tenantId") String tenantId, @Param("processSerialNumber") String processSerialNumber,
                                                           @Param("tmActivityId") String tmActivityId);

    List<BpmActivityWorkitem> selectByBpmActivitySqlId(@Param("bpmActivityId") Long bpmActivityId);

    int selectChildCount(@Param("groupId") long groupId);

    LocalDateTime selectLastModifyDate(@Param("userId") String userId, @Param("tenantId") String tenantId);

    /**
     * Ids of the open main (not grouped) workitems of the bpm activity.
     */
    List<Long> selectMainWorkitemByActivityId(@Param("bpmActivityId") Long bpmActivityId);

    BpmActivityWorkitem selectOneActionIdIsEmptyByGroupId(@Param("groupId") Long groupId);

    void updateImportance(@Param("id") Long id, @Param("importance") int importance, @Param("importanceSource") String importanceSource);
}
