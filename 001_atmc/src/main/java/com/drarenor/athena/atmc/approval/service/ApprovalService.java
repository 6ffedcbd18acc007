/*
 * Builds approval-progress and task-sign lists by handing each request to
 * ptmBacklogTransformService, with no local lookups. getTaskApprovalList picks one of two lookups:
 * by the attached data map when the request carries one, otherwise by work-item id.
 * getTaskApprovalAndSignList first gets the approval-task rows for a set of work items. It then
 * turns each row into a response entry with its approval list and business keys.
 */
package com.drarenor.athena.atmc.approval.service;

import cn.hutool.core.map.MapUtil;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.approval.model.ProcessInstanceDTO;
import com.drarenor.athena.atmc.approval.model.SignOffProgressDataDTO;
import com.drarenor.athena.atmc.approval.model.TaskAndSignRequestDTO;
import com.drarenor.athena.atmc.approval.model.TaskAndSignResponseDTO;
import com.drarenor.athena.atmc.common.domain.approval.ApprovalActivityDTO;
import com.drarenor.athena.atmc.common.domain.approval.ApprovalStepDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.ApprovalWorkItemByDataDTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.compress.utils.Lists;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class ApprovalService extends ApprovalParentService {

	private static final Logger log = LoggerFactory.getLogger(ApprovalService.class);

	@Override
	public List<ApprovalStepDTO> getTaskApprovalList(SignOffProgressDataDTO signOffProgressDataDTO, AuthoredUser user) {
		// Only the first process instance is read; an empty array throws
		// ArrayIndexOutOfBoundsException here.
		ProcessInstanceDTO processInstanceDTO = signOffProgressDataDTO.getProcessInstances()[0];
		Long workitemId = processInstanceDTO.getWorkitemId();
		//+++++++++如果存在数据流引擎返回的数据则解析后返回，否则按照之前的逻辑处理+++++++++++
		if (MapUtil.isNotEmpty(signOffProgressDataDTO.getData())) {
			// The data-driven lookup uses the PTM work-item id, the serial number and all TM
			// activity ids; the plain workitemId read above plays no part on this path.
			ApprovalWorkItemByDataDTO dataDTO = new ApprovalWorkItemByDataDTO();
			dataDTO.setData(signOffProgressDataDTO.getData());
			dataDTO.setWorkItemId(processInstanceDTO.getPtmWorkItemId());
			dataDTO.setProcessSerialNumber(processInstanceDTO.getProcessSerialNumber());
			dataDTO.setTaskDefCodes(Arrays.asList(processInstanceDTO.getTmActivityIds()));
			return ptmBacklogTransformService.getTaskApprovalList(dataDTO);
		}
		// With no data map, the lookup falls back to the work-item id alone, which may be null.
		return ptmBacklogTransformService.getTaskApprovalList(workitemId);
	}

	/**
	 * Passes the state map and user straight through with no changes.
	 */
	public List<ApprovalActivityDTO> programProgress(Map<String, Object> approvalStateMap, AuthoredUser user) {
		return ptmBacklogTransformService.programProgress(approvalStateMap,user);
	}

	@Override
	public List<TaskAndSignResponseDTO> getTaskApprovalAndSignList(TaskAndSignRequestDTO taskAndSignRequestDTO, AuthoredUser user, List<String> tmProjectCodeList, Set<Long> bkList) {
		List<TaskAndSignResponseDTO> result = new ArrayList<>();
		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("tenantId", user.getTenantId());
		paramMap.put("taskCodes", taskAndSignRequestDTO.getTaskCodes());
		// Duplicate project codes are dropped before the query, so ["P1","P1","P2"] is sent as
		// ["P1","P2"].
		paramMap.put("tmProjectCodes", tmProjectCodeList.stream().distinct().collect(Collectors.toList()));



		// A null or empty bkList returns an empty result before any remote query is made.
		if (CollectionUtils.isEmpty(bkList)) {
			return result;
		}

		paramMap.put("workitemIds", bkList);
		List<Map> approvalTasks = Lists.newArrayList();

		List<Map> taskEngineApprovalTasks = queryTaskEngineApprovalTask(paramMap);
		if (!CollectionUtils.isEmpty(taskEngineApprovalTasks)) {
			approvalTasks.addAll(taskEngineApprovalTasks);
		}

		approvalTasks.forEach(map -> {
			// Each row must hold non-null processSerialNumber, tmActivityId and bpmActivityName
			// values, or toString throws NullPointerException. workitemId must be a Long, or the
			// cast throws ClassCastException.
			ProcessInstanceDTO processInstanceDTO = ProcessInstanceDTO.builder()
					.processSerialNumber(map.get("processSerialNumber").toString())
					.tmActivityIds(new String[]{map.get("tmActivityId").toString()})
					.workitemId((Long) map.get("workitemId")).build();

			SignOffProgressDataDTO signOffProgressDataDTO = SignOffProgressDataDTO.builder().processInstances(new ProcessInstanceDTO[]{processInstanceDTO}).build();
			// The approval list for each row comes from the two-argument
			// getTaskApprovalAndSignList, given a one-instance SignOffProgressDataDTO built from
			// that row.
			TaskAndSignResponseDTO dto = TaskAndSignResponseDTO.builder().taskCode(map.get("tmActivityId").toString()).taskName(map.get("bpmActivityName").toString()).taskApprovals(getTaskApprovalAndSignList(signOffProgressDataDTO, user)).build();
			// Business keys are looked up per work item, and only their "bk" values are kept; when
			// none are found, taskBusinessKeys stays unset.
			List<Map> bks = bkTaskActivityService.selectBusinessKeyByTaskId(user.getTenantId(), (Long) map.get("workitemId"));
			if (!CollectionUtils.isEmpty(bks)){
				dto.setTaskBusinessKeys(bks.stream().map(y ->y.get("bk") ).collect(Collectors.toList()));
			}
			result.add(dto);

		});
		log.info("【getTaskApprovalAndSignList result】 reportData：{},bkData：{},result：{}", JsonUtils.objectToString(taskAndSignRequestDTO), JsonUtils.objectToString(bkList), JsonUtils.objectToString(result));

		return result;
	}

	/**
	 * Renames the keys for the remote call: tmProjectCodes becomes projectDefCodes, taskCodes
	 * becomes taskDefCodes and workitemIds becomes workItemIds, with tenantId unchanged.
	 */
	private List<Map> queryTaskEngineApprovalTask(Map<String, Object> paramMap) {
		Map map = new HashMap();
		map.put("tenantId", paramMap.get("tenantId"));
		map.put("projectDefCodes", paramMap.get("tmProjectCodes"));
		map.put("taskDefCodes", paramMap.get("taskCodes"));
		map.put("workItemIds", paramMap.get("workitemIds"));
		return ptmBacklogTransformService.queryApprovalTask(map);
	}


}
