/*
 * Answers each ThemeMapService call with one HTTP request to ThemeMap through RemoteHostClient.
 * Every URL comes from uri, which puts the configured ThemeMap base and /api/thememap/v1 in front
 * of a fixed path. Plain reads go through get, and dealSearch posts its search directly.
 * getRelatedTask and getReportResId use callAs with a caller's token instead of call.
 */
package com.drarenor.athena.atmc.http.restful.thememap.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.RemoteHostClient;
import com.drarenor.athena.atmc.http.domain.search.SearchDto;
import com.drarenor.athena.atmc.http.domain.search.SearchPojo;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmActivityResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmAppDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmApplicationDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmReportDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmSolvePlanActivityDataDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmTaskDefineResponseDTO;
import com.fasterxml.jackson.core.type.TypeReference;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;

/**
 * ThemeMap, the platform's map of definitions: tasks and their activities, apps, reports, e-mail events
 * and solve plans, at {@code athena.env.themeMapUri}.
 */
@Service
public class ThemeMapServiceImpl implements ThemeMapService {

    /**
     * Carries every request made here.
     */
    @Autowired
    private RemoteHostClient client;

    @Autowired
    private EnvProperties envProperties;

    @Override
    public List<SearchPojo> dealSearch(SearchDto search) {
        return client.call(HttpMethod.POST, uri("/search"), search, new TypeReference<List<SearchPojo>>() {});
    }

    @Override
    public TmActivityResponseDTO getActivityAction(String taskId, String activityId, String pageName) {
        // Three placeholder values in path order: taskId, activityId, then pageName in the query
        // string.
        return get("/task/{taskId}/activity/{activityId}?pageName={pageName}", new TypeReference<TmActivityResponseDTO>() {},
                taskId, activityId, pageName);
    }

    @Override
    public Map<String, String> getAppId(String tmTaskId) {
        // The answer is a flat string map; getAppInfos below asks the apps path and gets a list of
        // looser maps.
        return get("/task/{taskId}/app", new TypeReference<Map<String, String>>() {}, tmTaskId);
    }

    @Override
    public List<Map<String, Object>> getAppInfos(String tmTaskId) {
        return get("/task/{taskId}/apps", new TypeReference<List<Map<String, Object>>>() {}, tmTaskId);
    }

    @Override
    public TmApplicationDTO getApplicationByCode(String appCode) {
        return get("/application/{appCode}", new TypeReference<TmApplicationDTO>() {}, appCode);
    }

    @Override
    public List<TmAppDTO> getAppsByProjectIdForFlowEngine(String projectCode) {
        return get("/project/{projectCode}/apps", new TypeReference<List<TmAppDTO>>() {}, projectCode);
    }

    @Override
    public Map getEmailEventIdByLocale(String emailCode, String locale) {
        // Returned through the interface's raw Map type, but decoded as a string-to-object map.
        return get("/email-event/{emailCode}?locale={locale}", new TypeReference<Map<String, Object>>() {}, emailCode, locale);
    }

    @Override
    public String getRelatedTask(AuthoredUser user, String tenantId, String activityId) {
        // Sent under the user's own token, so user must not be null; tenantId and activityId fill
        // the query in that order.
        Map<String, String> answer = client.callAs(user.getToken(), HttpMethod.GET,
                uri("/related-task?tenantId={tenantId}&activityId={activityId}"), null,
                new TypeReference<Map<String, String>>() {}, tenantId, activityId);
        // A null answer yields null; otherwise only the relatedTask entry is returned, which is
        // null if that key is absent.
        return answer == null ? null : answer.get("relatedTask");
    }

    @Override
    public Map<String, String> getReportResId(String token, Map params) {
        // The caller's token goes to callAs as given, and params is posted raw as the body.
        return client.callAs(token, HttpMethod.POST, uri("/report/res-id"), params, new TypeReference<Map<String, String>>() {});
    }

    @Override
    public List<TmReportDTO> getReportSummaryList(String code, Integer type, String userId) {
        // code, type and userId fill the query placeholders in that order; type is an Integer.
        return get("/report/summary?code={code}&type={type}&userId={userId}", new TypeReference<List<TmReportDTO>>() {},
                code, type, userId);
    }

    @Override
    public TmSolvePlanActivityDataDTO getSolvePlanActivities(String dataName, String fieldValue) {
        return get("/solve-plan?dataName={dataName}&fieldValue={fieldValue}", new TypeReference<TmSolvePlanActivityDataDTO>() {},
                dataName, fieldValue);
    }

    @Override
    public TmTaskDefineResponseDTO getTask(String taskId) {
        return get("/task/{taskId}", new TypeReference<TmTaskDefineResponseDTO>() {}, taskId);
    }

    /**
     * GET helper: no body, the ThemeMap prefix from uri, uriVariables handed on unchanged.
     */
    private <T> T get(String path, TypeReference<T> type, Object... uriVariables) {
        return client.call(HttpMethod.GET, uri(path), null, type, uriVariables);
    }

    /**
     * The base is read from EnvProperties on each call, and every path given here starts with a
     * slash, so /task/{taskId} becomes the base plus /api/thememap/v1/task/{taskId}.
     */
    private String uri(String path) {
        return envProperties.getThemeMapUri() + "/api/thememap/v1" + path;
    }
}
