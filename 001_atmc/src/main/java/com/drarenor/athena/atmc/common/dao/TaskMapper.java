package com.drarenor.athena.atmc.common.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.common.domain.task.TaskExtendDTO;
import com.drarenor.athena.atmc.http.domain.Task;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * selectByMap, selectById, selectList, selectPage and updateById come from BaseMapper.
 */
public interface TaskMapper extends BaseMapper<Task> {

    void batchUpdateEoc(@Param("list") List<Task> taskList);

    /**
     * Unfinished tasks of the target in the user's charge that have an activity with an exception.
     */
    Integer countExceptionTask(@Param("targetId") String targetId, @Param("userId") String userId, @Param("tenantId") String tenantId);

    List<Map> getDebuggerByProjectSqlId(@Param("projectSqlId") long projectSqlId);

    /**
     * The report's project detail of a task (also tenantId, personInCharge and mainTaskId).
     */
    Map getTaskInfoById(@Param("taskId") Long taskId);

    /**
     * The report's project detail of the task a workitem belongs to.
     */
    Map getTaskInfoByWorkItemId(@Param("workItemId") Long workItemId);

    /**
     * Marks every task of the tenant's projects with these codes expired.
     */
    void markTaskExpired(@Param("tenantId") String tenantId, @Param("projectCodeList") List<String> projectCodeList);

    void markTaskNoExpired(@Param("tenantId") String tenantId, @Param("projectCodeList") List<String> projectCodeList);

    Task selectByProcessSerialNumber(@Param("tenantId") String tenantId, @Param("processSerialNumber") String processSerialNumber);

    /**
     * The targets of the user's unfinished tasks: targetId, targetName and taskCount.
     */
    List<Map<String, Object>> selectCurrentUserTarget(@Param("userId") String userId, @Param("tenantId") String tenantId);

    /**
     * As selectCurrentUserTarget, for the tasks of one business unit (eoc code).
     */
    List<Map<String,Object>> selectCurrentUserTargetByBusinessUnit(@Param("userId") String userId, @Param("tenantId") String tenantId,
                                                                   @Param("businessUnit") String businessUnit);

    /**
     * As selectCurrentUserTarget, for the tasks of one kind: exception, importance, emergency or other.
     */
    List<Map<String, Object>> selectCurrentUserTargetByType(@Param("userId") String userId, @Param("tenantId") String tenantId, @Param("type") String type);

    /**
     * As selectCurrentUserTarget, of the given targets (all when empty), for tasks of any kind whose flag is true (all
     * when none is).
     */
    List<Map<String,Object>> selectCurrentUserTargetForMobile(@Param("userId") String userId, @Param("tenantId") String tenantId,
                                                              @Param("targetIds") List<String> targetIds, @Param("exception") Boolean exception,
                                                              @Param("importance") Boolean importance, @Param("emergency") Boolean emergency,
                                                              @Param("other") Boolean other);

    LocalDateTime selectMainTaskLastModifyDate(@Param("userId") String userId, @Param("tenantId") String tenantId);

    Task selectPartialById(@Param("id") Long id);

    Task selectPartialByWorkitemSqlId(@Param("workitemId") long workitemId);

    TaskExtendDTO selectTaskPanelByPrimaryKey(@Param("id") Long id, @Param("tenantId") String tenantId);

    /**
     * Writes the non-null name, startTime and endTime onto the main task (task.id), and the name as project name onto all
     * its tasks; returns the rows changed.
     */
    int updateAllTaskNameAndTime(Task task);

    void updateModifyDate(@Param("id") Long id);
}
