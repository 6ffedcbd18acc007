/*
 * Lists the current user's task targets for mobile clients. Filter values are read from the
 * condition map: target ids become strings, and the state names become four boolean flags. These
 * go to taskMapper together with the user and tenant ids, and each returned row is then tagged
 * with ownership and the user id.
 */
package com.drarenor.athena.atmc.task.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.dao.TaskMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TargetHandleService {
	@Autowired
	private TaskMapper taskMapper;


	public List<Map<String,Object>> getAllTaskTargetForMobile(AuthoredUser user, Map<String,Object> condition){
		List<String> targetIds = new ArrayList<>();
		Boolean exception = false;
		Boolean importance = false;
		Boolean emergency = false;
		Boolean other = false;
		// A missing or null targetIds entry leaves the id list empty.
		if(condition.containsKey("targetIds") && condition.get("targetIds")!=null){
			List ids = (List)condition.get("targetIds");
			for(Object id:ids){
				targetIds.add(id.toString());
			}
		}
		if(condition.containsKey("states") && condition.get("states")!=null){
			List states = (List)condition.get("states");
			// Only fewer than four states set the flags; with four or more, every flag stays
			// false.
			if(states.size()<4){
				exception = states.contains("exception");
				importance = states.contains("importance");
				emergency = states.contains("emergency");
				other = states.contains("other");
			}
		}
		List<Map<String,Object>> result = taskMapper.selectCurrentUserTargetForMobile(user.getUserId(),user.getTenantId(),targetIds,
				exception,importance,emergency,other);
		// Every row is marked as owned by the caller, since the query is already scoped to that
		// user.
		for(Map<String,Object> map :result){
			map.put("isOwner",true);
			map.put("userId", user.getUserId());
		}
		return result;
	}
}
