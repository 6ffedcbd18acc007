package com.drarenor.athena.atmc.common.dao.ptm;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.common.domain.ptm.PtmBacklog;
import java.util.List;
import java.util.Set;

import org.apache.ibatis.annotations.Param;

public interface PtmBacklogMapper extends BaseMapper<PtmBacklog> {

    List<PtmBacklog> selectByWorkItemId(@Param("workItemId") Long workItemId);

    /**
     * The users' overdue (type 99) and exception (type 11) backlogs whose time overlaps [beginTime, endTime].
     */
    List<PtmBacklog> selectUserOverdueAndExceptionByTimeRange(@Param("tenantId") String tenantId, @Param("userIds") Set<String> userIds,
                                                              @Param("beginTime") String beginTime, @Param("endTime") String endTime);

    /**
     * Counts one more submit of the backlog; returns the rows changed.
     */
    int updateSubmitId(@Param("backlogId") Long backlogId);
}
