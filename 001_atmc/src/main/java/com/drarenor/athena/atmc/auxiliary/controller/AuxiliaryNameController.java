/*
 * Exposes REST endpoints under /api/atmc/v1/auxiliary for master-data records ("主档") and their
 * assist records. Each handler hands the request body or parameters to AuxiliaryNameService or
 * AuxiliaryAssistService and wraps the returned value with ResponseEntityWrapper. The
 * authenticated user arrives as a request attribute that may be absent, and it is passed on to the
 * services unchecked in most handlers. Only add, update and upload turn exceptions into a fail
 * response. Exceptions from the other handlers go to the package's controller advice or the
 * framework.
 */
package com.drarenor.athena.atmc.auxiliary.controller;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.auxiliary.model.AuxiliaryAssistDto;
import com.drarenor.athena.atmc.auxiliary.model.AuxiliaryNameDto;
import com.drarenor.athena.atmc.auxiliary.service.AuxiliaryAssistService;
import com.drarenor.athena.atmc.auxiliary.service.AuxiliaryNameService;
import com.drarenor.athena.atmc.domain.AuxiliaryNameData;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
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
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/api/atmc/v1/auxiliary")
public class AuxiliaryNameController {

	/**
	 * Used only by add and update to record a failed write together with the request body.
	 */
	private static final Logger log = LoggerFactory.getLogger(AuxiliaryNameController.class);

    @Autowired
    private AuxiliaryNameService auxiliaryNameService;

	@Autowired
	private AuxiliaryAssistService auxiliaryAssistService;

    /**
	 * 获取主档列表.
	 */
    @PostMapping(value = "/list", produces = "application/json;charset=UTF-8")
    public ResponseEntity<?> list(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user, @RequestBody AuxiliaryNameDto auxiliaryNameDto) {
        // The filter DTO goes to the service unchanged, and the list it returns is the response
        // payload.
        List<AuxiliaryNameData> retList = auxiliaryNameService.queryList(auxiliaryNameDto);
        return ResponseEntityWrapper.wrapperOk(retList);
    }

    /**
	 * 删除主档.
	 */
    @GetMapping(value = "/delete", produces = "application/json;charset=UTF-8")
    public ResponseEntity<?> delete(@RequestParam(value = "id") Long id, @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
         // The payload is the service's integer result, presumably a row count. No check is made
         // on it, so deleting a missing id still returns an OK response.
         int result = auxiliaryNameService.delete(id);
         return ResponseEntityWrapper.wrapperOk(result);
    }

	/**
	 * 新增主档.
	 */
	@PostMapping(value = "/add", produces = "application/json;charset=UTF-8")
	public ResponseEntity<?> add(@RequestBody AuxiliaryNameDto auxiliaryNameDto, @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
    	// Any exception from the service is caught here, so a duplicate-key failure on add returns
    	// code -1 rather than reaching AuxiliaryNameControllerAdvice.
    	try{
			int result = auxiliaryNameService.add(user, auxiliaryNameDto);
			return ResponseEntityWrapper.wrapperOk(result);
		}catch(Exception e){
			log.warn("insert AuxiliaryNameDto:{} error.{}",auxiliaryNameDto,e);
		}
		return ResponseEntityWrapper.wrapperFail(-1, "Add Auxiliary Fail");
	}

	/**
	 * 新增主档批量.
	 */
	@PostMapping(value = "/batchAdd", produces = "application/json;charset=UTF-8")
	public ResponseEntity<?> batchAdd(@RequestBody List<AuxiliaryNameDto> auxiliaryList, @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
		// A null or empty list never reaches the service, and the caller gets an OK response with
		// no payload. Exceptions from batchAdd are not caught here.
		if(auxiliaryList != null && !auxiliaryList.isEmpty()) {
			int batchAddResult = auxiliaryNameService.batchAdd(user, auxiliaryList);
			return ResponseEntityWrapper.wrapperOk(batchAddResult);
		}
		return ResponseEntityWrapper.wrapperOk();
	}

	/**
	 * 修改主档.
	 */
	@PostMapping(value = "/update", produces = "application/json;charset=UTF-8")
	public ResponseEntity<?> update(@RequestBody AuxiliaryNameDto auxiliaryNameDto, @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
		// Like add, every exception is swallowed and reported as a -1 failure with a fixed English
		// message.
		try{
			int result = auxiliaryNameService.update(user, auxiliaryNameDto);
			return ResponseEntityWrapper.wrapperOk(result);
		}catch(Exception e){
			log.warn("update AuxiliaryNameDto:{} error.{}",auxiliaryNameDto,e);
		}
		return ResponseEntityWrapper.wrapperFail(-1, "Update Auxiliary Fail");
	}

	/**
	 * 修改主档状态.
	 */
	@GetMapping(value = "/changeStatus", produces = "application/json;charset=UTF-8")
	public ResponseEntity<?> changeStatus(@RequestParam(value = "id") Long id, @RequestParam(value = "status") Integer status, @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
		// The status value is forwarded without range checks. A missing user is passed as null to
		// the service.
		int result = auxiliaryNameService.changeStatus(user, id, status);
		return ResponseEntityWrapper.wrapperOk(result);
	}

	/**
	 * 校验辅助信息是否满足条件.
	 */
	@PostMapping(value = {"/checkAssist","/open/checkAssist"}, produces = "application/json;charset=UTF-8")
	public ResponseEntity<?> checkAssist(@RequestBody Map<String, Object> checkParams, @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
		// Holds exactly two entries: checkDesc (a text) and checkResult (a boolean).
		Map<String, Object> resultMap = new HashMap<>(2);
		String tmActivityId = MapUtils.getString(checkParams, "tmActivityId");
		String assistId = MapUtils.getString(checkParams, "assistId");
		// The request key is "bpmActivityOid", while the variable and the error text below use
		// "bmp".
		String bmpActivityOid = MapUtils.getString(checkParams, "bpmActivityOid");
		// Validation failures still return HTTP OK. The outcome is carried in checkResult=false,
		// so callers must inspect the body.
		if(StringUtils.isEmpty(tmActivityId) || StringUtils.isEmpty(assistId) || StringUtils.isEmpty(bmpActivityOid)){
			resultMap.put("checkDesc", "tmActivityId or assistId or bmpActivityOid deficiency");
			resultMap.put("checkResult", false);
			return ResponseEntityWrapper.wrapperOk(resultMap);
		}
		// The user is needed for its tenant id in the local check, and is passed whole to the
		// proxy check.
		if(user == null){
			resultMap.put("checkDesc", "user deficiency");
			resultMap.put("checkResult", false);
			return ResponseEntityWrapper.wrapperOk(resultMap);
		}
		// The local database is checked first. The proxy check runs only when this returns false,
		// so a local pass skips it.
		boolean result = auxiliaryAssistService.checkAssis(tmActivityId, assistId, user.getTenantId(), bmpActivityOid);
		// 本地库数据校验失败进行代理校验
		if(!result){
			result = auxiliaryAssistService.checkAssistProxy(tmActivityId, assistId, bmpActivityOid, user);
		}
		if(result){
			resultMap.put("checkDesc", "success");
		}else{
			resultMap.put("checkDesc", "check fail");
		}
		// The final boolean is from the proxy check if the local one failed, otherwise from the
		// local check.
		resultMap.put("checkResult", result);
		return ResponseEntityWrapper.wrapperOk(resultMap);
	}


	/**
	 * 添加主档辅助信息.
	 */
	@PostMapping(value = "/addAssist", produces = "application/json;charset=UTF-8")
	public ResponseEntity<?> addAssist(@RequestBody AuxiliaryAssistDto dto) {
		int result = auxiliaryAssistService.addAssist(dto);
		return ResponseEntityWrapper.wrapperOk(result);
	}

	/**
	 * 删除主档辅助信息.
	 */
	@GetMapping(value = "/delAssist", produces = "application/json;charset=UTF-8")
	public ResponseEntity<?> delAssist(@RequestParam(value = "tmActivityId") String tmActivityId, @RequestParam(value = "assistId", required = false) String assistId, @RequestParam(value = "tenant_id") String tenantId) {
		// The tenant comes from the "tenant_id" request parameter, not from the authenticated
		// user. assistId is optional and may be null.
		int result = auxiliaryAssistService.deleteByActivityId(tmActivityId, assistId, tenantId);
		return ResponseEntityWrapper.wrapperOk(result);
	}

	/**
	 * 上传文件
	 */
	@PostMapping(value = "/upload",produces = "application/json;charset=UTF-8")
	public ResponseEntity<?> upload(
			@RequestAttribute(value = "digi-middleware-auth-user-data", required = false)
					AuthoredUser user, @RequestParam(value = "file") MultipartFile file){

		// The original client file name is handed to the service, which may rely on its extension.
		String fileName = file.getOriginalFilename();
		Map<String,Object> retMap = new HashMap<String,Object>();
		try{
			// Only IOException is caught. Runtime exceptions from dealUpload propagate out of the
			// handler.
			InputStream is = file.getInputStream();
			retMap = auxiliaryNameService.dealUpload(user, is, fileName);
		} catch (IOException e) {
			// The failure text is the Chinese prefix plus the exception's message.
			return ResponseEntityWrapper.wrapperFail(-1, "发生异常" + e.getMessage());
		}
		// The map built by dealUpload is returned as-is.
		return ResponseEntityWrapper.wrapperOk(retMap);
	}
}
