package com.drarenor.athena.atmc.http.restful.thememap.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.domain.search.SearchDto;
import com.drarenor.athena.atmc.http.domain.search.SearchPojo;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmActivityResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmAppDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmApplicationDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmReportDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmSolvePlanActivityDataDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmTaskDefineResponseDTO;
import java.util.List;
import java.util.Map;
import org.springframework.stereotype.Service;

@Service
public class ThemeMapServiceImpl implements ThemeMapService {

    @Override
    public List<SearchPojo> dealSearch(SearchDto arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public TmActivityResponseDTO getActivityAction(Object arg0, Object arg1, Object arg2) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Map<String, String> getAppId(String arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Object getAppInfos(String arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public TmApplicationDTO getApplicationByCode(String arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<TmAppDTO> getAppsByProjectIdForFlowEngine(String arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Map getEmailEventIdByLocale(String arg0, String arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public String getRelatedTask(AuthoredUser arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Map<String,String> getReportResId(Object arg0, Map arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<TmReportDTO> getReportSummaryList(String arg0, Integer arg1, String arg2) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public TmSolvePlanActivityDataDTO getSolvePlanActivities(String arg0, String arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public TmTaskDefineResponseDTO getTask(Object arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
