package com.drarenor.athena.atmc.common.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.TaskPanelActivityDTO;
import com.drarenor.athena.atmc.http.domain.task.ActivityDataDTO;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface BpmActivityMapper extends BaseMapper<BpmActivity> {

    BpmActivity getPartialByWorkitemSqlId(@Param("workitemId") Long workitemId);

    /**
     * The data an agile query needs of the bpm activity with this sql id.
     */
    ActivityDataDTO selectActivityDataByBpmyActivityId(@Param("bpmActivityId") Long bpmActivityId);

    /**
     * One row a step of the task's activities with these codes: data, the sql ids of the step, activity, process and
     * activity define, processSerialNumber, and workitemList (JSON array of workitemId and performerId).
     */
    List<Map> selectActivityDataByTaskIdAndTmActivityId(@Param("taskId") Long taskId, @Param("activityIds") List<String> activityIds);

    /**
     * The activities of the process the workitem belongs to, in the order they were created.
     */
    List<BpmActivity> selectApprovalByBacklogId(@Param("backlogId") Long backlogId);

    BpmActivity selectByBacklogId(@Param("backlogId") Long backlogId);

    BpmActivity selectByWorkItemId(@Param("workItemId") Long workItemId);

    /**
     * The activities of the task and of its sub tasks, each with its definition's name, in the order they were created.
     */
    List<TaskPanelActivityDTO> selectPanelActivities(@Param("taskId") Long taskId);

    BpmActivity selectFirstUnClosedByProcessSerialNumberAndActivityId(@Param("processSerialNumber") String processSerialNumber, @Param("activityId") String activityId);

    /**
     * Unfinished activities created from the original backlog (workitem).
     */
    List<Map> selectNoFinishedListByOriginBacklogId(@Param("originalBacklogId") long originalBacklogId);

    List<BpmActivity> selectUnclosedByProcSerialNum(@Param("processSerialNumber") String processSerialNumber);

    void updateBpmActivityState(@Param("id") Long id, @Param("state") int state, @Param("closedTime") LocalDateTime closedTime, @Param("exception") boolean exception);

    void updateDataById(@Param("id") long id, @Param("data") String data);
}
