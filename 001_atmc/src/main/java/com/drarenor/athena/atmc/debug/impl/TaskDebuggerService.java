/*
 * Collects debugger rows for one work item and turns each row into a list of name/value pairs with
 * readable labels. getTaskDebugger picks where the rows come from. If an activity definition
 * exists for the id, it reads group rows when child work items exist and backlog rows for the work
 * item otherwise. With no definition it reads API-execution-error backlog rows. An empty or null
 * result falls back to the PTM transform service, and processDebuggerData then relabels every key
 * through NAME_MAP.
 */
package com.drarenor.athena.atmc.debug.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.dao.BacklogMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.domain.ActivityDefine;
import com.drarenor.athena.atmc.dao.ActivityDefineMapper;
import com.drarenor.athena.atmc.dao.BacklogItemMapper;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TaskDebuggerService {

    private static final Logger log = LoggerFactory.getLogger(TaskDebuggerService.class);

    @Autowired
    ActivityDefineMapper activityDefineMapper;

    @Autowired
    BacklogMapper backlogMapper;

    @Autowired
    BacklogItemMapper backlogItemMapper;

    @Autowired
	private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;

	@Autowired
	private PtmTransformService ptmTransformService;

    /**
     * Lookup from row keys to display labels, filled once in the static block and only read
     * afterwards; keys missing here keep their own name as the label.
     */
    private static final Map NAME_MAP = new HashMap();

    static{
        NAME_MAP.put("processSerialNumber","流程序号");
        NAME_MAP.put("processSqlId","流程SqlId");
        NAME_MAP.put("projectSqlId","项目SqlId");
        NAME_MAP.put("bpmActivitySqlId","bpm活动SqlId");
        NAME_MAP.put("tmActivityId","themeMap任务Id");
        NAME_MAP.put("tenantId","租户Id");
        NAME_MAP.put("bpmActivityData","bpm关卡变量(data)");
        NAME_MAP.put("bpmProcessData","bpm流程变量(data)");
        NAME_MAP.put("backlogId","任务(待办)Id");
        NAME_MAP.put("backlogItemId","子任务(子待办)Id");
        NAME_MAP.put("workItemId","workItemId(工作项Id)");
        NAME_MAP.put("bpmStepSqlId","bpmStepSqlId");
        NAME_MAP.put("bpmWorkItemId","bpmWorkItemId");
        NAME_MAP.put("dataFrom","来源类型");
    }

    /**
     * The user argument is not read in this method; the lookups depend only on workitemId.
     */
    public List<Object> getTaskDebugger(long workitemId, AuthoredUser user){
        List<Map> list = null;
        //activity的变量
        ActivityDefine activityDefine = activityDefineMapper.selectByWorkItemId(workitemId);
        if(null != activityDefine){
            //group的变量
            if(bpmActivityWorkitemMapper.selectChildCount(workitemId)>0){
                list = bpmActivityWorkitemMapper.getDebuggerByGroupId(workitemId);
            }else{
                list = backlogMapper.getDebuggerByWorkItemId(workitemId);//workitem的变量
            }

        }else{//路由节点的情况下
            list = backlogMapper.getApiExecuteErrorBacklogDebuggerInfo(workitemId);
        }
		//无任务情况下兼容ptm结构
		if(CollectionUtils.isEmpty(list)){
			list = ptmTransformService.getBacklogDebugger(workitemId);
		}

        return processDebuggerData(list);
    }

    /**
     * Each input row becomes one inner list in the same position; for example {tenantId=t1,
     * custom=5} yields [{name=租户Id, value=t1}, {name=custom, value=5}], in the row map's own key
     * order.
     */
    static List<Object> processDebuggerData(List<Map> list){
        List<Object> result = new ArrayList<>();
        for(Map map : list){
            List<Map> r = new ArrayList<>();
            for(Object k : map.keySet()){
                Map i = new HashMap();
                // MapUtils.getObject returns the raw key k as the default when NAME_MAP has no
                // entry for it.
                i.put("name",MapUtils.getObject(NAME_MAP,k,k));
                i.put("value",map.get(k));
                r.add(i);
            }

            result.add(r);
        }
        return result;
    }

}
