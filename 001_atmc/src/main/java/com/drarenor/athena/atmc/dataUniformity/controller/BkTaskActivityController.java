/*
 * Exposes POST endpoints under /api/atmc/v1/bk that hand request data to BkTaskActivityService:
 * updating a business-key task activity, querying by parameter, dropping or adding collection
 * indexes, computing a business key from BPM data, and inserting lack data. Handlers that need a
 * tenant read it from the optional auth request attribute. Each mapped handler runs in a Spring
 * transaction that rolls back on any Exception, checked ones included, and wraps the service
 * result with ResponseEntityWrapper.wrapperOk.
 */
package com.drarenor.athena.atmc.dataUniformity.controller;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.common.bk.domain.TEProjectBKLackData;
import com.drarenor.athena.atmc.common.bk.service.BkTaskActivityService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/atmc/v1/bk")
public class BkTaskActivityController {

	@Autowired
	private BkTaskActivityService bkTaskActivityService;

	/**
	 * Reads no request body, so every call sends the same fixed values to the service and only the
	 * tenant taken from the auth attribute changes.
	 */
	@PostMapping("/update")
	@Transactional(rollbackFor = Exception.class)
	public ResponseEntity<?> processStateChanged(@RequestAttribute(value = "digi-middleware-auth-user-data",required = false) AuthoredUser user) {
		Map<String,Object> dataMap = new HashMap<>();
		dataMap.put("differentData","测试更新");
		dataMap.put("entityName","测试更新");
		// The user attribute is declared optional, but getTenantId is called on it here, so a
		// request without it never reaches the service; the JSON key string and the long ID are
		// passed exactly as written.
		bkTaskActivityService.updateBkTaskActivity(user.getTenantId(),"{\"purchase_seq\":\"0001\",\"purchase_no\":\"3301-2021050041\"}",392038295580672L,dataMap);
		return ResponseEntityWrapper.wrapperOk();
	}
	@PostMapping("/selectByParam")
	@Transactional(rollbackFor = Exception.class)
	public ResponseEntity<?> selectByParam(@RequestAttribute(value = "digi-middleware-auth-user-data",required = false) AuthoredUser user, @RequestBody Map<String, Object> paramMap) {
		// The param entry, whatever shape it has in the body, is turned back into a JSON string
		// because the service takes the query as text.
		String param = JsonUtils.objectToString(paramMap.get("param"));
		// The type defaults to the empty string when the key is absent or its value is null, so
		// the service never receives null; a body of {"param":{"a":1}} yields param {"a":1} and
		// type "".
		String type = "";
		if(paramMap.containsKey("type") && paramMap.get("type") != null){
			type = paramMap.get("type").toString();
		}
		List<Map> list =  bkTaskActivityService.selectByParam(user.getTenantId(),param,type);
		return ResponseEntityWrapper.wrapperOk(list);
	}
	@PostMapping("/deleteIndex")
	@Transactional(rollbackFor = Exception.class)
	public ResponseEntity<?> deleteIndex(@RequestAttribute(value = "digi-middleware-auth-user-data",required = false) AuthoredUser user, @RequestBody Map<String, Object> paramMap) {
		// deleteIndexName must be present and non-null, because toString is called on it directly.
		bkTaskActivityService.deleteIndexFromCollections(paramMap.get("deleteIndexName").toString());
		return ResponseEntityWrapper.wrapperOk();
	}
	@PostMapping("/insertIndex")
	@Transactional(rollbackFor = Exception.class)
	public ResponseEntity<?> insertIndex(@RequestAttribute(value = "digi-middleware-auth-user-data",required = false) AuthoredUser user, @RequestBody Map<String, Object> paramMap) {
		// The whole body map goes to the service unchanged, so the keys it needs are set by that
		// service, not checked here.
		bkTaskActivityService.insertIndexFromCollections(paramMap);
		return ResponseEntityWrapper.wrapperOk();
	}
	@PostMapping("/getTmBusinessKey2")
	@Transactional(rollbackFor = Exception.class)
	public ResponseEntity<?> getTmBusinessKey2(@RequestAttribute(value = "digi-middleware-auth-user-data",required = false) AuthoredUser user, @RequestBody Map<String, Object> paramMap) {
		// tmTaskId and tmActivityId must both be present, since toString is called on each of
		// them.
		String tmTaskId = paramMap.get("tmTaskId").toString();
		String tmActivityId = paramMap.get("tmActivityId").toString();
		// json-lib's JSONObject.fromObject accepts either a nested map or a JSON string, so
		// bpmData can arrive in either form.
		JSONObject bpmData = JSONObject.fromObject(paramMap.get("bpmData"));
		return ResponseEntityWrapper.wrapperOk(bkTaskActivityService.getTmBusinessKeyNew(tmTaskId,tmActivityId,bpmData));
	}

	@PostMapping("/insertLackDataByParam")
	@Transactional(rollbackFor = Exception.class)
	public ResponseEntity<?> insertLackDataByParam(@RequestAttribute(value = "digi-middleware-auth-user-data",required = false) AuthoredUser user, @RequestBody Map<String, Object> paramMap) throws Exception {
		// An Exception thrown by the service passes out of the method, which makes the surrounding
		// transaction roll back.
		return ResponseEntityWrapper.wrapperOk(bkTaskActivityService.insertLackDataByParam(paramMap));
	}

	/**
	 * 新增任务引擎缺失数据
	 * @param teProjectBKLackData
	 * @return
	 */
	@Deprecated
	@Transactional(rollbackFor = Exception.class)
	ResponseEntity<?> insertLackDataForTaskEngine(@RequestAttribute(value = "digi-middleware-auth-user-data",required = false) AuthoredUser user,
												  @Valid @RequestBody TEProjectBKLackData teProjectBKLackData){
		return ResponseEntityWrapper.wrapperOk(bkTaskActivityService.insertLackDataForTaskEngine(teProjectBKLackData));
	}



}
