/*
 * Records and carries out an overdue-task plan for workitems held in the BPM tables, and builds
 * the default form data and assistant candidates for that plan. When a backlog id has no BPM
 * workitem, each path hands off to PTM-side services instead. The save path reads the backlog row,
 * resolves the original overdue workitem and its activity, writes an OverdueTrace row and then
 * runs the chosen plan. The mappers and the other services used here are inherited from
 * DataSourceParentService.
 */
package com.drarenor.athena.atmc.datasource.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.common.domain.ActivityDefine;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.BpmActivityWorkitem;
import com.drarenor.athena.atmc.common.enums.BpmEngineCategory;
import com.drarenor.athena.atmc.datasource.domain.OverduePlanType;
import com.drarenor.athena.atmc.domain.OverdueTrace;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmActivityResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmPageName;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserResponseDto;
import com.drarenor.athena.atmc.reassign.service.BpmReassignHandleService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BpmDataSourceService extends DataSourceParentService {
    @Autowired
    private BpmReassignHandleService bpmReassignHandleService;

    @Override
    public List<Map> saveOverdueTaskDataSource(JSONObject dataMap, AuthoredUser user, String operatorUserName) {
        List<Map> list = new ArrayList<>();
        // 1.解析JSONObject参数
        JSONArray values = dataMap.getJSONArray("atmc_data");
        // Only the first element of atmc_data is used; extra elements are ignored, and an empty
        // array fails here.
        JSONObject data = (JSONObject)values.get(0);
        // 2.保存逾期任务到trace表
        BpmActivityWorkitem workitem = bpmActivityWorkitemMapper.selectById(data.getLong("id"));
        // The id is a backlog workitem id; with no BPM row the request belongs to a PTM workitem
        // and is saved by saveOverdueTaskDataSourceByPTM.
        if (workitem == null) {
            return saveOverdueTaskDataSourceByPTM(dataMap, user, operatorUserName);
        }

        // The backlog workitem points through getOverdueWorkitemId to the workitem that actually
        // went overdue; the trace and every plan action below use that original workitem and its
        // activity.
        BpmActivityWorkitem originalWorkitem = bpmActivityWorkitemMapper.selectById(workitem.getOverdueWorkitemId());
        BpmActivity bpmActivity = bpmActivityMapper.selectByWorkItemId(workitem.getOverdueWorkitemId());

        // The engine defaults to FlowEngine and becomes TaskEngine only when the activity's engine
        // type equals TaskEngine's value. It decides whether DELAY and BY_PASS are allowed, and
        // whether ADDWORKITEM uses addWorkitem or addAssistant.
        BpmEngineCategory engineType  = BpmEngineCategory.FlowEngine;
        if (Objects.equals(bpmActivity.getEngineType(), BpmEngineCategory.TaskEngine.getValue())){
            engineType  = BpmEngineCategory.TaskEngine;
        }


        // The trace always records the operator and the old performer; the plan-specific fields
        // start as null and are set by the first switch.
        OverdueTrace trace = OverdueTrace.builder()
                .id(SnowflakeIdWorker.getInstance().newId())
                .backlogId(data.getLong("id"))
                .operatorId(user.getUserId())
                .operatorName(operatorUserName)
                .planType(data.getString("plan_type"))
                .oldPerformerId(originalWorkitem.getPerformerId())
                .oldPerformerName(originalWorkitem.getPerformerName())
                .newPerformerId(null)
                .newPerformerName(null)
                .message(null)
                .assistant(null)
                .build();
        OverduePlanType planType = OverduePlanType.codeOf(data.getString("plan_type"));
        // This first switch checks the plan and fills the trace before anything is written, so a
        // rejected plan leaves no trace row. Example: plan_type DELAY on a FlowEngine activity
        // throws TE_PLAN_END_TIME before the insert.
        switch (planType) {
            case MESSAGE:
                trace.setMessage(data.getString("message"));
                break;
            case CHANGE_PERFORMER:
                trace.setNewPerformerId(data.getString("performer_id"));
                trace.setNewPerformerName(data.getString("performer_name"));
                break;
            case ASSISTANT:
            case ADDWORKITEM:
                trace.setAssistant(data.getString("assistant"));
                break;
            case DELAY:
                if (!Objects.equals(engineType, BpmEngineCategory.TaskEngine)){
                    throw ErrorCodeEnum.TE_PLAN_END_TIME.getBusinessException();
                }

                   break;
            case BY_PASS:

                if (!Objects.equals(engineType, BpmEngineCategory.TaskEngine)){
                    throw ErrorCodeEnum.TASK_TE_SKIP.getBusinessException();
                }
                break;

            default:
                throw ErrorCodeEnum.TASK_PLAN_CAN_NOT_BE_EMPTY.getBusinessException();
        }
        // The trace is inserted after validation and before the plan is carried out in the second
        // switch.
        overdueTraceMapper.insert(trace);
        // 3.根据plan_type,执行逾期任务计划
        switch (planType) {
            case MESSAGE:
            case DELAY:
                break;
            case BY_PASS:
                break;
            case CHANGE_PERFORMER:
                // 逾期任务转派
                bpmReassignHandleService.reassignTask(originalWorkitem.getId(), data.getString("performer_id"), "逾期任务转派", user);
                break;
            case ASSISTANT:
                addAssistant(originalWorkitem.getActivityStepId(), data.getString("assistant"), user);
                break;
            case ADDWORKITEM:
                // On the task engine a new workitem is created for the assistant value. On the
                // flow engine ADDWORKITEM acts exactly like ASSISTANT.
                if (Objects.equals(engineType.getValue(), BpmEngineCategory.TaskEngine.getValue())) {
                    // te工单新增接口
                    addWorkitem(originalWorkitem.getActivityStepId(), data.getString("assistant"), user);
                }else{
                    addAssistant(originalWorkitem.getActivityStepId(), data.getString("assistant"), user);
                }

                break;
            default:
                throw ErrorCodeEnum.TASK_PLAN_CAN_NOT_BE_EMPTY.getBusinessException();
        }
        // On this BPM path the returned list is always empty.
        return list;
    }

    public List<Map> getOverdueTaskDataSource(JSONObject queryMap, AuthoredUser user) {
        List<Map> list = new ArrayList<>();
        Long backogId = queryMap.getLong("backlogId");
        // This uses the same split as the save path: a BPM row means an ATMC workitem, otherwise
        // the original is fetched from PTM by backlog id.
        BpmActivityWorkitem workitem = bpmActivityWorkitemMapper.selectById(backogId);
        BpmActivityWorkitem originalWorkitem = null;
        if (workitem != null) {
            // ATMC工单逾期任务数据
            originalWorkitem = bpmActivityWorkitemMapper.selectById(workitem.getOverdueWorkitemId());
        } else {
            // ptm工单逾期任务数据
            originalWorkitem = ptmTransformService.getOverdueOriginalByBacklogId(backogId);
        }
        // A single default row prefills the form with the current performer of the original
        // workitem, plan_type "01", an empty message and no assistant.
        Map map = new HashMap<>();
        map.put("id", backogId);
        map.put("performer_id", originalWorkitem.getPerformerId());
        map.put("performer_name", originalWorkitem.getPerformerName());
        map.put("plan_type", "01");
        map.put("message", "");
        map.put("assistant", null);
        list.add(map);
        return list;
    }

    public List<TmUserResponseDto> getAssistantList(long workitemId, AuthoredUser user) {
        List<TmUserResponseDto> list = new ArrayList<>();
        ActivityDefine activityDefine = activityDefineMapper.selectByWorkItemId(workitemId);
        // A workitem with an activity definition is resolved through the theme map. Without one,
        // the workitem is treated as a PTM workitem.
        if (activityDefine != null) {
            // 查询action的可选助理角色
            TmActivityResponseDTO tmActivityResponseDTO = themeMapService.getActivityAction(activityDefine.getTmTaskId(), activityDefine.getTmActivityId(), TmPageName.TASK_CARD_NAME.getValue());
            TmUserDTO assistantUser = tmActivityResponseDTO.getAssistant();
            // When the task-card action defines no assistant role, the result is an empty list
            // rather than null.
            if (assistantUser == null) {
                return list;
            }
            Task task = taskMapper.selectPartialByWorkitemSqlId(workitemId);
            // Candidates are queried for the assistant role relative to the task's person in
            // charge.
            list = eocFacadeService.query(assistantUser, task.getPersonInCharge(), null, null);
        } else {
            list = ptmTransformService.getAssistantList(workitemId);
        }
        return list;
    }
}
