/*
 * Builds the data behind a BPM task panel and the source list of a main task, reading tasks
 * through the inherited taskMapper and handing off to the ptm transform services when nothing is
 * found locally. getSourcesByMainTaskId turns each task's comma-separated source ids into a
 * TaskSourceDTO with open-window operations, keyed by task id. taskEnginePanelInfo loads the task
 * for the caller's tenant and sets its route, owner, pinning and finished flags. It then asserts a
 * result exists and applies the tenant check, reassignment rights, pinning and app permissions in
 * that order.
 */
package com.drarenor.athena.atmc.task.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.task.TaskExtendDTO;
import com.drarenor.athena.atmc.common.domain.task.TaskSourceDTO;
import com.drarenor.athena.atmc.http.domain.ActivityState;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.task.model.TaskEngineSourcesDTO;
import com.drarenor.athena.atmc.task.model.TaskPanelV2DTO;
import com.drarenor.athena.atmc.task.model.taskEngine.TaskPanelRouteV2DTO;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

@Service
public class BpmTaskPanelHandleService extends TaskPanelHandleParentService {

	//根据主任务id查询来源
	public Map<Long, TaskEngineSourcesDTO> getSourcesByMainTaskId(Long mainTaskId) {
		// A missing or zero id returns null rather than an empty map, so callers must handle null.
		if (mainTaskId == null || Objects.equals(mainTaskId, 0L)) {
			return null;
		}
		Map<Long, TaskEngineSourcesDTO> resultMap = new HashMap<>();
		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("main_task_id", mainTaskId);
		//查询此主任务下所有的任务
		List<Task> taskList = taskMapper.selectByMap(paramMap);
		// Only an empty task list goes to the fallback; tasks that all lack source ids give an
		// empty map instead.
		if (taskList == null || taskList.size() == 0) {
			//任务为空交由旧逻辑
			return ptmTransformService.getSourcesByMainTaskId(mainTaskId);
		}
		for (Task task : taskList) {
			String sourceIds = task.getSourceIds();
			if (StringUtils.isEmpty(sourceIds)) {
				continue;
			}
			// Ids are collected into a set, so "a,b,a" becomes {a, b}.
			String[] sourceIdArr = sourceIds.split(",");
			TaskSourceDTO taskSource = new TaskSourceDTO();
			taskSource.setSourceIds(Arrays.stream(sourceIdArr).collect(Collectors.toSet()));
			taskSource.setEocName(task.getEocName());
			taskSource.setEocType(task.getEocType());
			//拼装返回结果类
			TaskEngineSourcesDTO taskEngineSourcesDTO = new TaskEngineSourcesDTO();
			taskEngineSourcesDTO.setStartTime(task.getCreateTime());
			taskEngineSourcesDTO.setSources(taskSource);
			TaskExtendDTO taskExtendDTO = new TaskExtendDTO();
			taskExtendDTO.setTmTaskId(task.getTmTaskId());
			taskExtendDTO.setBusinessUnit(task.getBusinessUnit());
			List sourceOperations = buildSourceOpenWindowOperation(taskExtendDTO);
			taskEngineSourcesDTO.setSourceOperations(sourceOperations);
			// Keyed by task id, so tasks skipped above for having no source ids are absent from
			// the result.
			resultMap.put(task.getId(), taskEngineSourcesDTO);
		}

		return resultMap;
	}

	@Override
	public TaskPanelV2DTO taskEnginePanelInfo(Long taskId, AuthoredUser user) {
		//获取任务详情
		TaskExtendDTO task = taskMapper.selectTaskPanelByPrimaryKey(taskId, user.getTenantId());
		TaskPanelV2DTO taskPanelV2DTO = null;
		if(task!=null){
			TaskPanelRouteV2DTO taskPanelRouteV2DTO = getTaskEngineRouteV2(task);
			// The caller counts as owner only when their user id equals the task's person in
			// charge.
			task.setIsOwner(Objects.equals(user.getUserId(), task.getPersonInCharge()));
			//是否置顶
			task.setPinning(getIsPinning(taskId,user));
			task.setFinished(Objects.equals(ActivityState.COMPLETED.getCode(), task.getState()));
			taskPanelV2DTO=new TaskPanelV2DTO();
			taskPanelV2DTO.setTask(task);
			taskPanelV2DTO.setRoute(taskPanelRouteV2DTO);
		}else{
			// Used when the task is not found under this id and the caller's tenant.
			taskPanelV2DTO = ptmProjectTransformService.getTaskEnginePanelInfo(taskId,user);
		}
		//判断非空
		Assert.notNull(taskPanelV2DTO, String.format("任务id:%s不存在或租户不正确", taskId));
		// Compares the caller's tenant with the task's own tenant before any permissions are
		// applied.
		checkIsCrossTenantId(user.getTenantId(), taskPanelV2DTO.getTask().getTenantId());
		//控制任务改派权限
		setTaskResign(user, taskPanelV2DTO);
		//设置用户的置顶
		setTaskPinning(user, taskPanelV2DTO);



		setAppPermissionTaskEngine(taskPanelV2DTO,user);
		return taskPanelV2DTO;
	}
}
