/*
 * Declares the lookups made against ThemeMap: task and activity definitions, the apps of a task or
 * project, applications by code, e-mail events by locale, reports, solve plans and a search. Most
 * methods take plain codes or ids. getRelatedTask takes the signed-in AuthoredUser and
 * getReportResId a raw token, and ThemeMapServiceImpl sends those two calls under that token.
 */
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

    List<SearchPojo> dealSearch(SearchDto search);

    TmActivityResponseDTO getActivityAction(String taskId, String activityId, String pageName);

    Map<String, String> getAppId(String tmTaskId);

    List<Map<String, Object>> getAppInfos(String tmTaskId);

    TmApplicationDTO getApplicationByCode(String appCode);

    List<TmAppDTO> getAppsByProjectIdForFlowEngine(String projectCode);

    Map getEmailEventIdByLocale(String emailCode, String locale);

    /**
     * Returns only the related task text rather than the whole answer; null when ThemeMap sends no
     * answer.
     */
    String getRelatedTask(AuthoredUser user, String tenantId, String activityId);

    Map<String,String> getReportResId(String token, Map params);

    List<TmReportDTO> getReportSummaryList(String code, Integer type, String userId);

    TmSolvePlanActivityDataDTO getSolvePlanActivities(String dataName, String fieldValue);

    TmTaskDefineResponseDTO getTask(String taskId);
}
