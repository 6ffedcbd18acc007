/*
 * Exposes the handover REST endpoints: a batch task handover that splits backlog items between two
 * handling services, a project handover, and two ways to list users who can receive work. The
 * logged-in user comes from a request attribute that may be absent, and each endpoint passes it
 * unchanged to the services. Responses are wrapped as success; errors surface as the business
 * exceptions thrown here or by the services.
 */
package com.drarenor.athena.atmc.handover;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.common.domain.engine.SplitEngine;
import com.drarenor.athena.atmc.common.enums.FlowEngineTableEnum;
import com.drarenor.athena.atmc.common.util.engine.AnalysisEngineKeyUtils;
import com.drarenor.athena.atmc.handover.model.BatchHandoverUserRequestDTO;
import com.drarenor.athena.atmc.handover.model.BatchHandoverUserRequestDTO.BatchHandoverTaskRequest;
import com.drarenor.athena.atmc.handover.model.GetHandoverUserReq;
import com.drarenor.athena.atmc.handover.service.BpmHandoverHandleService;
import com.drarenor.athena.atmc.handover.service.HandoverHandleService;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserResponseDto;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 代办交接相关API
 */
@RestController
@RequestMapping("/api/atmc/v1/handover")
public class HandoverController {
	
	private static final Logger log = LoggerFactory.getLogger(HandoverController.class);
	
	@Autowired
	private HandoverHandleService handoverHandleService;

	@Autowired
	private BpmHandoverHandleService bpmHandoverHandleService;

	/**
	 * 批量交接任务
	 * @param data .批量交接任务参数
	 * @param user .用户
	 * @return 返回
	 */
	@PostMapping("/batch")
	ResponseEntity<?> batchHandover(@RequestBody BatchHandoverUserRequestDTO data, @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
		// A batch needs at least one item and a new performer id. Otherwise a business exception
		// is thrown that carries the request as JSON and the performer id.
		if (CollectionUtils.isEmpty(data.getData()) || StringUtils.isEmpty(data.getNewPerformerId())) {
			throw ErrorCodeEnum.FIND_HANDOVER_PARAMS.getBusinessExceptionWithArgs(JsonUtils.objectToString(data), data.getNewPerformerId());
		}

		//根据来源区分待办进行交接
		SplitEngine splitEngine = AnalysisEngineKeyUtils.splitActivityId(data.getData().stream().map(BatchHandoverTaskRequest::getBacklogId).collect(Collectors.toList()),FlowEngineTableEnum.bpmActivityWorkitem);
		// Items keep their original order, and an item reaches a service only if its id is in that
		// service's set.
		List<BatchHandoverTaskRequest> flowEngineList = data.getData().stream().filter(t -> splitEngine.getFlowEngineIds().contains(t.getBacklogId())).collect(Collectors.toList());
		List<BatchHandoverTaskRequest> ptmList = data.getData().stream().filter(t -> splitEngine.getPtmIds().contains(t.getBacklogId())).collect(Collectors.toList());


		//ptm处理
		data.setData(ptmList);
		// The same DTO is reused for both calls. Its item list is swapped in place, PTM items
		// first and flow engine items second, while the performer fields stay the same; either
		// list may be empty.
		handoverHandleService.handoverTask(data, user);
		//流程引擎处理
		data.setData(flowEngineList);
		bpmHandoverHandleService.handoverTask(data,user);

		// The success body is an empty map rather than no data.
		return ResponseEntityWrapper.wrapperOk(Collections.emptyMap());
	}
	
	/**
	 * 批量交接项目
	 * @param data .批量交接项目启动参数
	 * @param user .用户
	 * @return 返回
	 */
	@PostMapping("/batch/project")
	ResponseEntity<?> batchHandoverProject(@RequestBody BatchHandoverUserRequestDTO data, @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
		// The project handover is passed straight through, without the checks the task handover
		// makes.
		handoverHandleService.handoverProject(data, user);
		return ResponseEntityWrapper.wrapperOk();
	}
	
	/**
	 * 列出可交接的用户
	 * @param user .登陆用户
	 * @return 返回
	 */
	@GetMapping("/users")
	ResponseEntity<?> getHandoverUsers(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
		// The GET variant lists candidates from the user alone; the POST variant on the same path
		// also passes extra filter parameters.
		List<TmUserResponseDto> handoverUsers = handoverHandleService.getHandoverUsers(user);
		return ResponseEntityWrapper.wrapperOk(handoverUsers);
	}
	
	/**
	 * 列出可交接的用户
	 * @param user .登陆用户
	 * @param req .其他参数
	 * @return 返回
	 */
	@PostMapping("/users")
	ResponseEntity<?> getHandoverUsers(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,
	                                   @RequestBody GetHandoverUserReq req) {
		List<TmUserResponseDto> handoverUsers = handoverHandleService.getHandoverUsers(user, req);
		return ResponseEntityWrapper.wrapperOk(handoverUsers);
	}
	
}
