package com.drarenor.athena.atmc.common.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.common.domain.task.TaskExtendDTO;
import com.drarenor.athena.atmc.http.domain.Task;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

public interface TaskMapper extends BaseMapper<Task> {

    void batchUpdateEoc(List<Task> arg0);

    Object countExceptionTask(String arg0, Object arg1, String arg2);

    List<Map> getDebuggerByProjectSqlId(long arg0);

    Map getTaskInfoById(Long arg0);

    Map getTaskInfoByWorkItemId(Long arg0);

    void markTaskExpired(String arg0, List<String> arg1);

    void markTaskNoExpired(String arg0, List<String> arg1);

    List<Task> selectByMap(Map<String,Object> arg0);

    Task selectByProcessSerialNumber(String arg0, String arg1);

    List<Map<String, Object>> selectCurrentUserTarget(Object arg0, String arg1);

    List<Map<String,Object>> selectCurrentUserTargetByBusinessUnit(String arg0, String arg1, String arg2);

    List<Map<String, Object>> selectCurrentUserTargetByType(Object arg0, String arg1, String arg2);

    List<Map<String,Object>> selectCurrentUserTargetForMobile(String arg0, String arg1, List<String> arg2, Boolean arg3, Boolean arg4, Boolean arg5, Boolean arg6);

    LocalDateTime selectMainTaskLastModifyDate(String arg0, String arg1);

    Object selectPartialById(Long arg0);

    Task selectPartialByWorkitemSqlId(long arg0);

    TaskExtendDTO selectTaskPanelByPrimaryKey(Long arg0, String arg1);

    int updateAllTaskNameAndTime(Task arg0);

    void updateModifyDate(Long arg0);
}
