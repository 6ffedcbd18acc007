package com.drarenor.athena.atmc.common.dao;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * The activity table: one row a task's activity definition, with its data and exception flag.
 */
public interface ActivityMapper {

    /**
     * The activities with an exception under the given tasks or main tasks, each with its name.
     */
    List<Map<String,Object>> getTaskExceptionActivity(@Param("taskIds") List<Long> taskIds);

    /**
     * tmActivityId is the activity_define sql id of the activity in the process.
     */
    void updateDataByProcessIdAndTmActivityId(@Param("processId") long processId, @Param("tmActivityId") long tmActivityId, @Param("data") String data);
}
