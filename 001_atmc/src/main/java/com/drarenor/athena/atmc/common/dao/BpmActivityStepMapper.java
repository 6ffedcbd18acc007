/*
 * Gives bpm_activity_step rows the generic MyBatis-Plus CRUD from BaseMapper, plus custom lookups
 * bound by their @Param names.
 */
package com.drarenor.athena.atmc.common.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.common.domain.BpmActivityStep;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface BpmActivityStepMapper extends BaseMapper<BpmActivityStep> {

    /**
     * The steps of the process the workitem belongs to.
     */
    List<BpmActivityStep> selectApprovalByBacklogId(@Param("backlogId") Long backlogId);

    /**
     * Looks steps up by a numeric Long id, unlike the String bpmActivityId field that
     * BpmActivityStep itself holds.
     */
    List<BpmActivityStep> selectApprovalByBpmActivitySqlId(@Param("bpmActivityId") Long bpmActivityId);

    /**
     * Here the activity is matched by its String tmActivityId within one tenant and process serial
     * number.
     */
    List<BpmActivityStep> selectApprovalByTmActivityId(@Param("tenantId") String tenantId, @Param("processSerialNumber") String processSerialNumber,
                                                       @Param("tmActivityId") String tmActivityId);

    BpmActivityStep selectByBacklogId(@Param("backlogId") Long backlogId);

    BpmActivityStep selectByWorkitemId(@Param("workitemId") Long workitemId);

    /**
     * Takes data as a String, while the entity holds it as a JSONObject, so callers pass it
     * already serialised.
     */
    void updateDataByPrimaryKey(@Param("id") long id, @Param("data") String data);
}
