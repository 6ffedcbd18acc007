package com.drarenor.athena.atmc.datasource.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.BpmActivityWorkitem;
import com.drarenor.athena.atmc.datasource.domain.DataSource;
import com.drarenor.athena.atmc.datasource.dto.DataSourceExecuteReqDTO;
import com.drarenor.athena.atmc.domain.OverdueTrace;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.domain.ExecuteContext;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmWorkItemRecordDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserResponseDto;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.sf.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Data sources of the task engine (PTM) side: the overdue plan of a PTM backlog, the trace list
 * of any backlog, the original data of an abnormal-change task, and the published data-source
 * queries (the DataSource beans, picked by actionId).
 */
@Service
public class DataSourceService extends DataSourceParentService {

    /**
     * The process data key holding the data a change task was started from.
     */
    static final String CHANGED_ORIGINAL_DATA = "atmcChangedOriginalData";

    @Autowired
    private List<DataSource> dataSources;

    public Object executeDataSourceDataQuery(DataSourceExecuteReqDTO reqDTO) {
        String actionId = reqDTO.getAction() == null ? null : reqDTO.getAction().getActionId();
        for (DataSource dataSource : dataSources) {
            if (dataSource.supportActionId().equals(actionId)) {
                ExecuteContext context = reqDTO.getExecuteContext() == null ? new ExecuteContext() : reqDTO.getExecuteContext();
                Map<String, Object> parameter = reqDTO.getParameter() == null ? new HashMap<>() : reqDTO.getParameter();
                return dataSource.queryCore(context, reqDTO.getAction(), parameter);
            }
        }
        throw ErrorCodeEnum.API_TYPE_ERROR.getBusinessExceptionWithArgs(actionId);
    }

    /**
     * The work item id the save payload is about: the id of its first atmc_data entry.
     */
    public Long getActivityId(JSONObject dataMap) {
        JSONObject data = (JSONObject) dataMap.getJSONArray("atmc_data").get(0);
        return data.getLong("id");
    }

    public List<TmUserResponseDto> getAssistantList(long workitemId, AuthoredUser user) {
        return ptmTransformService.getAssistantList(workitemId);
    }

    /**
     * The data the change task of the backlog (flow-engine work item or PTM backlog) was started
     * from; empty when it is no change task.
     */
    public Object getChangeTaskDataSource(JSONObject queryMap) {
        Long backlogId = queryMap.getLong("backlogId");
        Map data;
        BpmActivityWorkitem workitem = bpmActivityWorkitemMapper.selectById(backlogId);
        if (workitem != null) {
            BpmActivity activity = bpmActivityMapper.selectByWorkItemId(backlogId);
            data = activity == null ? null : activity.getData();
        } else {
            PtmWorkItemRecordDTO workItem = ptmTransformService.getPtmWorkItemRecord(backlogId);
            data = workItem == null ? null : ptmTransformService.getBpmDataByWorkItemId(workItem.getWorkItemId(), workItem);
        }
        List<Object> list = new ArrayList<>();
        if (data != null && data.get(CHANGED_ORIGINAL_DATA) != null) {
            Object original = data.get(CHANGED_ORIGINAL_DATA);
            if (original instanceof List) {
                list.addAll((List) original);
            } else {
                list.add(original);
            }
        }
        return list;
    }

    /**
     * One prefilled row for the overdue PTM backlog: its original performer, plan "01" (message).
     */
    public Object getOverdueTaskDataSource(JSONObject queryMap, AuthoredUser user) {
        Long backlogId = queryMap.getLong("backlogId");
        BpmActivityWorkitem original = ptmTransformService.getOverdueOriginalByBacklogId(backlogId);
        if (original == null) {
            throw ErrorCodeEnum.BACKLOG_NOT_EXIST_OR_CLOSED.getBusinessException();
        }
        Map<String, Object> map = new HashMap<>();
        map.put("id", backlogId);
        map.put("performer_id", original.getPerformerId());
        map.put("performer_name", original.getPerformerName());
        map.put("plan_type", "01");
        map.put("message", "");
        map.put("assistant", null);
        List<Map> list = new ArrayList<>();
        list.add(map);
        return list;
    }

    /**
     * The overdue plans traced for the backlog, oldest first.
     */
    public Object getOverdueTaskListDataSource(JSONObject queryMap, AuthoredUser user) {
        return overdueTraceMapper.selectList(new QueryWrapper<OverdueTrace>().eq("backlog_id", queryMap.getLong("backlogId"))
                .orderByAsc("create_date", "id"));
    }

    @Override
    public List<Map> saveOverdueTaskDataSource(JSONObject dataMap, AuthoredUser user, String operatorUserName) {
        return saveOverdueTaskDataSourceByPTM(dataMap, user, operatorUserName);
    }
}
