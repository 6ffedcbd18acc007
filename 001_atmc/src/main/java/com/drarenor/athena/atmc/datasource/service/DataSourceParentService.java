package com.drarenor.athena.atmc.datasource.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.common.dao.BpmActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.domain.BpmActivityWorkitem;
import com.drarenor.athena.atmc.common.enums.WorkitemState;
import com.drarenor.athena.atmc.dao.ActivityDefineMapper;
import com.drarenor.athena.atmc.dao.OverdueTraceMapper;
import com.drarenor.athena.atmc.datasource.domain.OverduePlanType;
import com.drarenor.athena.atmc.domain.OverdueTrace;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserResponseDto;
import com.drarenor.athena.atmc.proxy.eoc.EocFacadeService;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;
import com.fasterxml.jackson.core.type.TypeReference;
import org.springframework.beans.factory.annotation.Autowired;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Map;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.apache.commons.lang.StringUtils;

/**
 * Overdue-task handling shared by the engines: the plan chosen for an overdue backlog is traced
 * in overdue_trace, then carried out. Assistants and added performers get work items of their own
 * on the original's step.
 */
public abstract class DataSourceParentService {

    /**
     * Type of a work item added for an assistant of the original performer.
     */
    public static final int ASSISTANT_WORKITEM_TYPE = 2;

    /**
     * Type of an ordinary work item.
     */
    public static final int NORMAL_WORKITEM_TYPE = 1;

    @Autowired
    protected ActivityDefineMapper activityDefineMapper;

    @Autowired
    protected BpmActivityMapper bpmActivityMapper;

    @Autowired
    protected BpmActivityWorkitemMapper bpmActivityWorkitemMapper;

    @Autowired
    protected EocFacadeService eocFacadeService;

    @Autowired
    protected OverdueTraceMapper overdueTraceMapper;

    @Autowired
    protected PtmTransformService ptmTransformService;

    @Autowired
    protected TaskMapper taskMapper;

    @Autowired
    protected ThemeMapService themeMapService;

    public abstract List<Map> saveOverdueTaskDataSource(JSONObject dataMap, AuthoredUser user, String operatorUserName);

    /**
     * Saves the overdue plan with the current user as the operator.
     */
    public List<Map> saveOverdueTaskDataSource(JSONObject dataMap, AuthoredUser user) {
        return saveOverdueTaskDataSource(dataMap, user, user.getUserName());
    }


    /**
     * Adds an assistant work item on the step for each user of the JSON list (userId, userName)
     * that has no open work item there yet.
     */
    public void addAssistant(Long activityStepId, String assistants, AuthoredUser user) {
        addStepWorkitems(activityStepId, assistants, ASSISTANT_WORKITEM_TYPE);
    }

    /**
     * Adds an ordinary work item on the step for each user of the JSON list.
     */
    public void addWorkitem(Long activityStepId, String assistants, AuthoredUser user) {
        addStepWorkitems(activityStepId, assistants, NORMAL_WORKITEM_TYPE);
    }

    /**
     * The overdue plan of a PTM backlog: traced here, then the performer change or the assistants
     * are carried out in PTM. Only the first entry of atmc_data is read.
     */
    public List<Map> saveOverdueTaskDataSourceByPTM(JSONObject dataMap, AuthoredUser user, String operatorUserName) {
        JSONObject data = (JSONObject) dataMap.getJSONArray("atmc_data").get(0);
        Long backlogId = data.getLong("id");
        BpmActivityWorkitem original = ptmTransformService.getOverdueOriginalByBacklogId(backlogId);
        if (original == null) {
            throw ErrorCodeEnum.BACKLOG_NOT_EXIST_OR_CLOSED.getBusinessException();
        }
        OverduePlanType planType = OverduePlanType.codeOf(data.getString("plan_type"));
        OverdueTrace trace = OverdueTrace.builder()
                .id(SnowflakeIdWorker.getInstance().newId())
                .backlogId(backlogId)
                .operatorId(user.getUserId())
                .operatorName(operatorUserName)
                .planType(data.getString("plan_type"))
                .oldPerformerId(original.getPerformerId())
                .oldPerformerName(original.getPerformerName())
                .build();
        switch (planType) {
            case MESSAGE:
                trace.setMessage(data.optString("message"));
                break;
            case CHANGE_PERFORMER:
                trace.setNewPerformerId(data.getString("performer_id"));
                trace.setNewPerformerName(data.optString("performer_name"));
                break;
            default:
                trace.setAssistant(data.optString("assistant"));
                break;
        }
        overdueTraceMapper.insert(trace);
        if (planType == OverduePlanType.CHANGE_PERFORMER) {
            ptmTransformService.reassignOverdueBacklog(Long.valueOf(original.getWorkitemId()), original.getPerformerId(), data.getString("performer_id"), user.getTenantId());
        } else if (planType == OverduePlanType.ASSISTANT || planType == OverduePlanType.ADDWORKITEM) {
            for (TmUserResponseDto assistant : parseUsers(data.optString("assistant"))) {
                ptmTransformService.assistBacklog(backlogId, assistant.getUserId());
            }
        }
        return new ArrayList<>();
    }

    private void addStepWorkitems(Long activityStepId, String users, int type) {
        List<BpmActivityWorkitem> open = bpmActivityWorkitemMapper.selectList(new QueryWrapper<BpmActivityWorkitem>()
                .eq("activity_step_id", activityStepId).lt("state", WorkitemState.COMPLETED.getValue()));
        String tenantId = open.isEmpty() ? null : open.get(0).getTargetTenantId();
        for (TmUserResponseDto user : parseUsers(users)) {
            if (StringUtils.isBlank(user.getUserId()) || open.stream().anyMatch(w -> Objects.equals(w.getPerformerId(), user.getUserId()))) {
                continue;
            }
            BpmActivityWorkitem workitem = BpmActivityWorkitem.builder()
                    .id(SnowflakeIdWorker.getInstance().newId())
                    .activityStepId(activityStepId)
                    .workitemId(UUID.randomUUID().toString().replace("-", ""))
                    .performerId(user.getUserId())
                    .performerName(StringUtils.defaultIfEmpty(user.getUserName(), user.getUserId()))
                    .performerType(0)
                    .groupId(0L)
                    .overdueWorkitemId(0L)
                    .type(type)
                    .state(1)
                    .targetTenantId(tenantId)
                    .tenantId(tenantId)
                    .createTime(LocalDateTime.now())
                    .build();
            bpmActivityWorkitemMapper.insert(workitem);
            open.add(workitem);
        }
    }

    /**
     * A user list given as JSON text: an array of {userId, userName}, or a single such object.
     */
    static List<TmUserResponseDto> parseUsers(String users) {
        if (StringUtils.isBlank(users) || "null".equals(users)) {
            return new ArrayList<>();
        }
        String json = users.trim().startsWith("[") ? users : JSONArray.fromObject("[" + users + "]").toString();
        return JsonUtils.jsonToObject(json, new TypeReference<List<TmUserResponseDto>>() {});
    }
}
