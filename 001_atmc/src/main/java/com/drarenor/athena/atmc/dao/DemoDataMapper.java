/*
 * Mapper whose BaseMapper CRUD targets DemoData, while its own selects read other entity types for
 * one tenant. The tenantId parameter scopes each query, and each query returns a different domain
 * type: processes, tasks, activities, backlogs, BPM activities, steps, work items and activity
 * definitions. Because these return types differ from the mapper entity, each query needs its own
 * result mapping.
 */
package com.drarenor.athena.atmc.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.atmc.common.domain.ActivityDefine;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.BpmActivityStep;
import com.drarenor.athena.atmc.common.domain.BpmActivityWorkitem;
import com.drarenor.athena.atmc.common.domain.BpmProcess;
import com.drarenor.athena.atmc.domain.DemoData;
import com.drarenor.athena.atmc.http.domain.Activity;
import com.drarenor.athena.atmc.http.domain.Backlog;
import com.drarenor.athena.atmc.http.domain.Task;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Component
public interface DemoDataMapper extends BaseMapper<DemoData> {

    List<BpmProcess> selectBpmProcess(@Param("tenantId") String tenantId);

    List<Task> selectTasks(@Param("tenantId") String tenantId);

    List<Activity> selectActivitys(@Param("tenantId") String tenantId);

    List<Backlog> selectBacklogs(@Param("tenantId") String tenantId);

    List<BpmActivity> selectBpmActivitys(@Param("tenantId") String tenantId);

    List<BpmActivityStep> selectBpmActivitySteps(@Param("tenantId") String tenantId);

    List<BpmActivityWorkitem> selectBpmActivityWorkitems(@Param("tenantId") String tenantId);

    List<ActivityDefine> selectActivityDefines(@Param("tenantId") String tenantId);
}
