/*
 * MyBatis-Plus mapper for activity definitions: the generic CRUD comes from BaseMapper, and the
 * extra lookups find one definition by task, backlog, work item or activity SQL id, or list the
 * definitions of a project in a given language.
 */
package com.drarenor.athena.atmc.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.common.domain.ActivityDefine;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Component
public interface ActivityDefineMapper extends BaseMapper<ActivityDefine> {

    ActivityDefine selectByTaskIdAndActivityId(String taskId, String activityId,String assignedUser);

    ActivityDefine selectByBacklogId(Long id);

    ActivityDefine selectByTaskSqlIdAndActivityId(Long tmTaskSqlId,String activityId);


    ActivityDefine selectByWorkItemId(Long id);

    List<ActivityDefine> selectByTmProjectId(String projectId,String lang);

    ActivityDefine selectByTaskIdsAndActivityId(@Param("taskIdList")String[] taskIdList,@Param("tmActivityId")String tmActivityId);


    /**
     * 根据activitySqlId 获取任意一个活动定义
     */
    ActivityDefine getPartialByBpmActivitySqlId(@Param("bpmActivitySqlId") Long bpmActivitySqlId);

    /**
     * The return type is a primitive int, so if the mapped query returns null (for example a MAX
     * over no matching rows), MyBatis throws a binding exception instead of returning zero.
     */
    int selectMaxSequenceByTmTaskId(String tmTaskId,String lang);
}
