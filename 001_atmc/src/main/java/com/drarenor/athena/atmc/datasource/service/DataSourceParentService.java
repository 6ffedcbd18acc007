package com.drarenor.athena.atmc.datasource.service;

import com.drarenor.athena.atmc.common.dao.BpmActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.dao.ActivityDefineMapper;
import com.drarenor.athena.atmc.dao.OverdueTraceMapper;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.proxy.eoc.EocFacadeService;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;
import org.springframework.beans.factory.annotation.Autowired;
import java.util.Map;
import java.util.List;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import net.sf.json.JSONObject;
import org.springframework.stereotype.Service;

public abstract class DataSourceParentService {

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


    public void addAssistant(Object arg0, String arg1, AuthoredUser arg2) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public void addWorkitem(Object arg0, String arg1, AuthoredUser arg2) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public List<Map> saveOverdueTaskDataSourceByPTM(JSONObject arg0, AuthoredUser arg1, String arg2) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
