/*
 * Serves a signed-in user's task targets over REST, reading rows from the task mapper as maps
 * keyed by column name. The two GET endpoints without a business unit also fetch the users the
 * caller acts as proxy for from the EOC service. They run the same query for each proxy within the
 * caller's tenant, tag every row with its user and an isOwner flag, and fold proxy rows into the
 * caller's list by targetId. The business-unit query returns only the caller's own rows. The POST
 * endpoint hands its condition map to the target handling service.
 */
package com.drarenor.athena.atmc.task;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.iam.model.ProxyUserDTO;
import com.drarenor.athena.atmc.task.service.TargetHandleService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/atmc/v1/target")
public class TargetController {
	@Autowired
	private TaskMapper taskMapper;
	@Autowired
	private UserService userService;
	@Autowired
	private TargetHandleService targetHandleService;
	@Autowired
	protected EocService eocService;

    /**
     * Rows for the caller come first. A proxy row whose targetId is already listed adds its
     * abnormalCount to that existing row, which keeps isOwner true and the caller's userId.
     */
    @GetMapping("/task")
    ResponseEntity<?> getAllTaskTarget(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user){
		List<Map<String,Object>> list =  taskMapper.selectCurrentUserTarget(user.getUserId(),user.getTenantId());
		for (Map<String,Object> map : list){
			String targetId = map.get("targetId").toString();
			// The exception count is taken per target and per user, so the same target can have
			// different counts for the caller and for each proxy.
			map.put("abnormalCount",taskMapper.countExceptionTask(targetId,user.getUserId(),user.getTenantId()));
			map.put("isOwner",true);
			map.put("userId",user.getUserId());
		}

		// 取得当前用户代理其他人身份的用户
		List<ProxyUserDTO> proxyUserDTOS = eocService.getProxyTargetUsers(user.getUserId(),user.getToken());
		//查询代理身份下的目标，如果与原用户有重复则累加异常任务数，否则另行显示
		for (ProxyUserDTO proxyUserDTO : proxyUserDTOS) {
			if(StringUtils.hasText(proxyUserDTO.getUserId())) { // 跳过没有用户ID的代理
				List<Map<String, Object>> proxyList = taskMapper.selectCurrentUserTarget(proxyUserDTO.getUserId(), user.getTenantId());
				for (Map<String, Object> map : proxyList) {
					String targetId = map.get("targetId").toString();
					map.put("abnormalCount", taskMapper.countExceptionTask(targetId, proxyUserDTO.getUserId(), user.getTenantId()));
					map.put("isOwner", false);
					map.put("userId", proxyUserDTO.getUserId());
				}
				for (Map<String, Object> proxyMap : proxyList) {
					String targetId = proxyMap.get("targetId").toString();
					boolean isContain = false;
					for (Map<String, Object> map : list) {
						if (targetId.equals(map.get("targetId").toString())) {
							// Counts are summed through toString and parseInt, so any numeric type
							// the mapper returns works. For example, the caller's 2 plus a proxy's
							// 3 gives 5 on one row.
							map.put("abnormalCount", Integer.parseInt(map.get("abnormalCount").toString()) +Integer.parseInt(proxyMap.get("abnormalCount").toString()));
							isContain = true;
							break;
						}
					}
					// Appended rows join the list being searched, so a later proxy with the same
					// target adds its count to this proxy row instead.
					if (!isContain) list.add(proxyMap);
				}
			}
		}

		return ResponseEntityWrapper.wrapperOk(list);
    }

    /**
     * Uses the same merge by targetId but without abnormal counts. A proxy row for a target
     * already listed is dropped rather than summed, so the first owner found keeps it.
     */
    @GetMapping("mobile/task/{type}")
    ResponseEntity<?> getTaskTargetByType(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,
    					  @PathVariable String type){
		List<Map<String,Object>> list =  taskMapper.selectCurrentUserTargetByType(user.getUserId(),
				user.getTenantId(),type);

		for (Map<String,Object> map : list){
			map.put("isOwner",true);
			map.put("userId",user.getUserId());
		}

		// 取得当前用户代理其他人身份的用户
		List<ProxyUserDTO> proxyUserDTOS = eocService.getProxyTargetUsers(user.getUserId(),user.getToken());
		//查询代理身份下的目标，如果与原用户有重复则不显示，否则另行显示
		for (ProxyUserDTO proxyUserDTO : proxyUserDTOS) {
			if(StringUtils.hasText(proxyUserDTO.getUserId())) { // 跳过没有用户ID的代理
				List<Map<String, Object>> proxyList = taskMapper.selectCurrentUserTargetByType(proxyUserDTO.getUserId(),user.getTenantId(), type);
				for (Map<String, Object> map : proxyList) {
					map.put("isOwner", false);
					map.put("userId", proxyUserDTO.getUserId());
				}
				for (Map<String, Object> proxyMap : proxyList) {
					String targetId = proxyMap.get("targetId").toString();
					boolean isContain = false;
					for (Map<String, Object> map : list) {
						if (targetId.equals(map.get("targetId").toString())) {
							isContain = true;
							break;
						}
					}
					if (!isContain) list.add(proxyMap);
				}
			}
		}

		return ResponseEntityWrapper.wrapperOk(list);
	}
    
    /**
     * Returns the mapper rows unchanged: no proxy targets, owner flag, userId or abnormal count
     * are added.
     */
    @GetMapping("/task/{businessUnit}")
    ResponseEntity<?> getAllTaskTargetByBusinessUnit(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,
    		@PathVariable String businessUnit){
		List<Map<String,Object>> list =  taskMapper.selectCurrentUserTargetByBusinessUnit(user.getUserId(),user.getTenantId(),businessUnit);
		return ResponseEntityWrapper.wrapperOk(list);
    }

    /**
     * Filtering and shaping of the result are left entirely to the service, which receives the
     * caller and the raw request body.
     */
    @PostMapping("/mobile/task")
	ResponseEntity<?> getAllTaskTargetForMobile(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,
												@RequestBody Map<String,Object> condition){
		return ResponseEntityWrapper.wrapperOk(targetHandleService.getAllTaskTargetForMobile(user,condition));
	}
}
