/*
 * Serves /api/atmc/v1/dataUniformity endpoints that check and repair business-key task data kept
 * by two engines. DataUniformitySercvice handles the PTM side and BpmDataUniformitySercvice the
 * BPM side: handlers either split the input between them, merge both results, or choose one side
 * per backlog ID. Other endpoints manage business-key collection indexes and query mismatched data
 * through BusinessKeyService, and parse a business key from an activity event through IParser.
 * Write endpoints run in transactions that roll back on any Exception.
 */
package com.drarenor.athena.atmc.dataUniformity.controller;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.common.bk.domain.DifferentDataDTO;
import com.drarenor.athena.atmc.common.bk.parser.IParser;
import com.drarenor.athena.atmc.common.bk.parser.event.TaskEvent;
import com.drarenor.athena.atmc.common.bk.service.BusinessKeyService;
import com.drarenor.athena.atmc.common.domain.eventbus.ActivityUniformityMqDTO;
import com.drarenor.athena.atmc.common.enums.FlowEngineTableEnum;
import com.drarenor.athena.atmc.common.util.engine.AnalysisEngineTypeUtils;
import com.drarenor.athena.atmc.dataUniformity.domain.UniformityDataQueryReqDTO;
import com.drarenor.athena.atmc.dataUniformity.service.BpmDataUniformitySercvice;
import com.drarenor.athena.atmc.dataUniformity.service.DataUniformitySercvice;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 数据统一controller
 */
@RestController
@RequestMapping("/api/atmc/v1/dataUniformity")
public class DataUniformityController {

	/**
	 * Each service field below is injected by Spring, and the handlers pick which one to call; the
	 * two uniformity services are called in a fixed order, PTM first and then BPM.
	 */
	@Autowired
	private DataUniformitySercvice dataUniformitySercvice;
	@Autowired
	private BpmDataUniformitySercvice bpmDataUniformitySercvice;
	@Autowired
	private IParser iParser;
	@Autowired
	private BusinessKeyService businessKeyService;

	@PostMapping(value = "/update", produces = "application/json;charset=UTF-8")
	@Transactional(rollbackFor = Exception.class)
	public ResponseEntity<?> processStateChanged(@RequestAttribute(value = "digi-middleware-auth-user-data",required = false)
														 AuthoredUser user, @RequestBody List<DifferentDataDTO> differentDataDTOs) {
		// A null or empty list is rejected with the TASK_ABNORMAL_DATA_EMPTY business exception
		// before any service runs.
		if(CollectionUtils.isEmpty(differentDataDTOs)){
			throw ErrorCodeEnum.TASK_ABNORMAL_DATA_EMPTY.getBusinessException();
		}
		//同步数据
		List<DifferentDataDTO> bpmActivityList = new ArrayList<DifferentDataDTO>();
		List<DifferentDataDTO> ptmActivityList = new ArrayList<DifferentDataDTO>();
		// The two empty lists are output arguments: splitBkTaskActivity fills them by engine and
		// returns the map that later results are merged into, so it must run before both updates.
		Map<String,Object> resultMap = dataUniformitySercvice.splitBkTaskActivity(user.getTenantId(),differentDataDTOs,bpmActivityList,ptmActivityList);
		// putAll overwrites equal keys, so when the PTM and BPM updates return the same key, the
		// BPM value written last is the one kept.
		resultMap.putAll(dataUniformitySercvice.updateBkTaskActivity(user.getTenantId(),ptmActivityList));
		resultMap.putAll(bpmDataUniformitySercvice.updateBkTaskActivity(user.getTenantId(),bpmActivityList));

		return ResponseEntityWrapper.wrapperOk(resultMap);
	}

	@PostMapping("/deleteIndex")
	@Transactional(rollbackFor = Exception.class)
	public ResponseEntity<?> deleteIndex(@RequestAttribute(value = "digi-middleware-auth-user-data",required = false) AuthoredUser user, @RequestBody Map<String, Object> paramMap) {
		// deleteIndexName must be present and non-null, because toString is called on it directly.
		businessKeyService.deleteIndexFromCollections(paramMap.get("deleteIndexName").toString());
		return ResponseEntityWrapper.wrapperOk();
	}
	@PostMapping("/insertIndex")
	@Transactional(rollbackFor = Exception.class)
	public ResponseEntity<?> insertIndex(@RequestAttribute(value = "digi-middleware-auth-user-data",required = false) AuthoredUser user, @RequestBody Map<String, Object> paramMap) {
		// The whole body map goes to BusinessKeyService unchanged.
		businessKeyService.insertIndexFromCollections(paramMap);
		return ResponseEntityWrapper.wrapperOk();
	}
	/**
	 * Here the auth attribute is required by default, so Spring rejects a request that lacks it
	 * before this method runs.
	 */
	@PostMapping("/queryCardListByBk")
	ResponseEntity<?> queryCardListByBk(@RequestAttribute("digi-middleware-auth-user-data") AuthoredUser authoredUser,
										@RequestBody UniformityDataQueryReqDTO uniformityDataQueryReqDTO){
		List result=new ArrayList();
		//查询业务主键
		List list=dataUniformitySercvice.queryCardListByBkList(authoredUser,uniformityDataQueryReqDTO);
		// Cards are concatenated, PTM results first and then BPM results, with no removal of
		// duplicates.
		result.addAll(dataUniformitySercvice.queryCardListByBk(authoredUser,uniformityDataQueryReqDTO,list));
		result.addAll(bpmDataUniformitySercvice.queryCardListByBk(authoredUser,uniformityDataQueryReqDTO,list));
		return ResponseEntityWrapper.wrapperOk(result);
	}

	@PostMapping("/getBk")
	ResponseEntity<?> getBk(@RequestAttribute("digi-middleware-auth-user-data") AuthoredUser authoredUser, @RequestBody ActivityUniformityMqDTO activityUniformityMqDTO ) throws Exception {
		// The DTO is converted to a json-lib JSONObject by bean introspection and wrapped in a
		// TaskEvent, the form IParser.parse accepts.
		TaskEvent taskEvent=new TaskEvent(JSONObject.fromObject(activityUniformityMqDTO));
		return ResponseEntityWrapper.wrapperOk(iParser.parse(taskEvent, authoredUser));
	}

	@PostMapping("/insertLackDataByParam")
	@Transactional(rollbackFor = Exception.class)
	public ResponseEntity<?> insertLackDataByParam(@RequestAttribute(value = "digi-middleware-auth-user-data",required = false) AuthoredUser user, @RequestBody Map<String, Object> paramMap) throws Exception {
		// Unlike the /bk endpoint of the same name, the whole user is passed, not just the map, so
		// the service can read more than the tenant.
		return ResponseEntityWrapper.wrapperOk(dataUniformitySercvice.insertLackDataByParam(user,paramMap));
	}

	/**
	 * 根据workitemID查询不一致数据
	 * @param authoredUser
	 * @param dataMap
	 * @return
	 */
	@PostMapping("/queryDifferentDataByWorkitemId")
	ResponseEntity<?> queryDifferentDataByWorkitemId(@RequestAttribute("digi-middleware-auth-user-data") AuthoredUser authoredUser,
										@RequestBody Map dataMap){
		// workitemIds is read from the raw body map and cast unchecked to List<Long>; a missing
		// key passes null to the service.
		return ResponseEntityWrapper.wrapperOk(businessKeyService.queryDifferentDataByWorkitemId(authoredUser.getTenantId(),(List<Long>) dataMap.get("workitemIds")));
	}

	/**
	 * 卡片数据修复-查询卡片缺失的fields、actions
	 * @param backlogId
	 * @return
	 */
	@GetMapping("queryDataUniformifyTask/{backlogId}")
	ResponseEntity<?> queryDataUniformifyTask(@PathVariable("backlogId") long backlogId){
		Object actionList;
		// The backlog ID and the bpmActivityWorkitem table decide the engine: when isPtm is true
		// the PTM service answers, otherwise the BPM service does, and actionList holds whichever
		// result comes back.
		if(AnalysisEngineTypeUtils.isPtm(backlogId, FlowEngineTableEnum.bpmActivityWorkitem)){
			actionList=dataUniformitySercvice.queryDataUniformifyTask(backlogId);
		}else {
			actionList=bpmDataUniformitySercvice.queryDataUniformifyTask(backlogId);
		}
		return ResponseEntityWrapper.wrapperOk(actionList);
	}

	/**
	 * 卡片数据修复-补缺失的fields、actions
	 */
	@PostMapping("/queryDataUniformifyTaskSubmitData")
	ResponseEntity<?> queryDataUniformifyTaskSubmitData(@RequestAttribute("digi-middleware-auth-user-data") AuthoredUser authoredUser,
														@RequestBody Map<String, List<Long>> backlogIds){
		// The IDs are read from the backlogIds key; when the key is absent, null goes on to the
		// service.
		List<Long> backlogList=backlogIds.get("backlogIds");
		// Only DataUniformitySercvice is called here, with no PTM or BPM split, unlike
		// queryDataUniformifyTask.
		return ResponseEntityWrapper.wrapperOk(dataUniformitySercvice.queryDataUniformifyTaskSubmitData(authoredUser,backlogList));
	}

}
