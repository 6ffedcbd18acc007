/*
 * MyBatis-Plus mapper for backlog items that adds lookups by backlog id, BPM activity SQL id and
 * activity step id, plus activity data and debugger rows for one backlog.
 */
package com.drarenor.athena.atmc.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.domain.BacklogItem;
import com.drarenor.athena.atmc.http.domain.task.ActivityDataDTO;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.springframework.stereotype.Component;

@Component
public interface BacklogItemMapper extends BaseMapper<BacklogItem> {

    List<ActivityDataDTO> getActivityDataByBacklogId(Long backlogId);

    List<Map> getDebuggerByBacklogId(Long backlogId);

    BacklogItem selectFirstUnClosedByBpmActivitySqlId(@Param("bpmActivityId") long bpmActivityId);

    /**
     * LIMIT 1 without ORDER BY gives no set order, so when a step has several backlog rows, any
     * one of them may be returned. It returns null when none match.
     */
    @Select("select * from backlog where bpm_activity_step_id=#{bpmActivityStepId} limit 1")
    BacklogItem selectFirstByActivityStepId(@Param("bpmActivityStepId") Long bpmActivityStepId);
}
