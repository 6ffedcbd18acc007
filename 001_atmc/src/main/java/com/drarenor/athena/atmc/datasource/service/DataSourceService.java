package com.drarenor.athena.atmc.datasource.service;

import java.util.Map;
import java.util.List;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserResponseDto;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.datasource.dto.DataSourceExecuteReqDTO;
import net.sf.json.JSONObject;
import org.springframework.stereotype.Service;

@Service
public class DataSourceService extends DataSourceParentService {

    public Object executeDataSourceDataQuery(DataSourceExecuteReqDTO arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public Long getActivityId(JSONObject arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public List<TmUserResponseDto> getAssistantList(long arg0, AuthoredUser arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public Object getChangeTaskDataSource(JSONObject arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public Object getOverdueTaskDataSource(JSONObject arg0, AuthoredUser arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public Object getOverdueTaskListDataSource(JSONObject arg0, AuthoredUser arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<Map> saveOverdueTaskDataSource(JSONObject dataMap, AuthoredUser user, String operatorUserName) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
