package com.drarenor.athena.atmc.http.restful.thememap;

import com.drarenor.athena.atmc.http.restful.thememap.model.TmSolvePlanActivityDataDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmApplicationDTO;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.domain.search.SearchDto;
import com.drarenor.athena.atmc.http.domain.search.SearchPojo;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmActivityResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmAppDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmReportDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmTaskDefineResponseDTO;
import java.util.List;
import java.util.Map;

public interface ThemeMapService {

    List<SearchPojo> dealSearch(SearchDto arg0);

    TmActivityResponseDTO getActivityAction(Object arg0, Object arg1, Object arg2);

    Map<String, String> getAppId(String arg0);

    Object getAppInfos(String arg0);

    TmApplicationDTO getApplicationByCode(String arg0);

    List<TmAppDTO> getAppsByProjectIdForFlowEngine(String arg0);

    Map getEmailEventIdByLocale(String arg0, String arg1);

    String getRelatedTask(AuthoredUser arg0, String arg1, String arg2);

    Map<String,String> getReportResId(Object arg0, Map arg1);

    List<TmReportDTO> getReportSummaryList(String arg0, Integer arg1, String arg2);

    TmSolvePlanActivityDataDTO getSolvePlanActivities(String arg0, String arg1);

    TmTaskDefineResponseDTO getTask(Object arg0);
}
