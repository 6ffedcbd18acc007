/*
 * Builds report pages and runs report task queries. A page is made by finding the report in
 * ThemeMap's list for a task or project definition. Its page template is copied, each mapped
 * target schema gets a row, and ReportUtils fills it from task, project, process (bpmData) and
 * business data. The localized resource id is then added. A task query first turns the request
 * into a parameter map, resolving business keys to work item ids, then converts each row from
 * queryByParam into a DTO. In this bean the data hooks return empty maps and lists, so pages carry
 * only template values and queries return no tasks.
 */
package com.drarenor.athena.atmc.report.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.common.bk.service.BkTaskActivityService;
import com.drarenor.athena.atmc.common.domain.task.BacklogDTO;
import com.drarenor.athena.atmc.common.util.engine.AnalysisEngineKeyUtils;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmReportDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmReportParamsMappingDTO;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;
import com.drarenor.athena.atmc.report.entity.NavigateGrapeReportDataDTO;
import com.drarenor.athena.atmc.report.entity.NavigateReportDataDTO;
import com.drarenor.athena.atmc.report.entity.QueryTaskRequestDTO;
import com.drarenor.athena.atmc.report.entity.QueryTaskResponseDTO;
import com.drarenor.athena.atmc.report.entity.RelativeReportConditionReqDTO;
import com.drarenor.athena.atmc.report.toolkit.ReportUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * The report handling both engines share: a report's page (from its ThemeMap definition, filled with the task, project,
 * process and business data) and the task queries of reports. The engine's own data comes from the hooks that
 * ReportServiceImpl (task engine) and BpmReportServiceImpl (flow engine) override; this bean itself only builds the
 * shared query parameters.
 */
@Service("reportParentServiceImpl")
public class ReportParentServiceImpl implements ReportService {

    /** Report on a project definition; the id is a project (card). */
    public static final int TOPIC_PROJECT = 1;
    /** Report on a task (activity) definition; the id is a work item (backlog). */
    public static final int TOPIC_TASK = 2;

    /**
     * Document type given to the business-key lookups, so they search only work item records.
     */
    private static final String TYPE_WORKITEM = "workitem";

    @Autowired
    protected ThemeMapService themeMapService;
    @Autowired
    protected BkTaskActivityService bkTaskActivityService;
    @Autowired
    protected PtmTransformService ptmTransformService;

    /**
     * Engine data hooks. Each returns an empty map or list in this class, and the page flow treats
     * a null or empty result as no data.
     */
    protected Map getProjectByWorkItemId(Long workitemId) {
        return new HashMap<>();
    }

    protected Map getProjectDetailByProjectId(Long projectId) {
        return new HashMap<>();
    }

    /**
     * Receives the already resolved report as well as the task detail, so the project lookup can
     * depend on the report.
     */
    protected Map getProjectDetailByWorkItemId(Map taskDetail, TmReportDTO reportDTO) {
        return new HashMap<>();
    }

    protected Map getTaskDetailByWorkItemId(Long workItemId) {
        return new HashMap<>();
    }

    /**
     * Receives the map built by queryParam. Its row keys must match QueryTaskResponseDTO's fields
     * for the conversion in queryTaskV2 to fill them.
     */
    protected List<Map> queryByParam(Map<String, Object> paramMap) {
        return new ArrayList<>();
    }

    /**
     * The page of the report: {code, name, resId, actions, pageData}, pageData filled for the work item (topic type
     * 2) or the project (topic type 1).
     */
    @Override
    public Map resolveReportQueryPageData(AuthoredUser user, Long taskId, Integer topicType, String code) {
        Map taskDetail;
        Map projectDetail;
        TmReportDTO report;
        // Only topic type 1 treats the id as a project. Any other value, including null, treats it
        // as a work item id.
        if (Objects.equals(TOPIC_PROJECT, topicType)) {
            taskDetail = new HashMap<>();
            projectDetail = nullToEmpty(getProjectDetailByProjectId(taskId));
            // An empty project detail gives a null tmTaskId, and findReport then throws NOT_FOUND.
            report = findReport(user, MapUtils.getString(projectDetail, "tmTaskId"), TOPIC_PROJECT, code);
        } else {
            taskDetail = nullToEmpty(getTaskDetailByWorkItemId(taskId));
            // The report is resolved before the project detail because the project hook takes it
            // as an argument.
            report = findReport(user, MapUtils.getString(taskDetail, "tmActivityId"), TOPIC_TASK, code);
            projectDetail = nullToEmpty(getProjectDetailByWorkItemId(taskDetail, report));
        }
        Map bpmData = projectDetail.get("bpmData") instanceof Map ? (Map) projectDetail.get("bpmData") : new HashMap<>();
        // The task's "data" map is preferred. For a project report taskDetail is empty, so the
        // business data is the project's bpmData, or an empty map when that is missing.
        Map businessData = taskDetail.get("data") instanceof Map ? (Map) taskDetail.get("data") : bpmData;
        return page(user, report, taskDetail, projectDetail, bpmData, businessData);
    }

    @Override
    public Map resolveRelativeReportQueryPageData(AuthoredUser user, RelativeReportConditionReqDTO req) {
        // A request without a type is looked up as a task report.
        TmReportDTO report = findReport(user, req.getSysCode(), req.getType() == null ? TOPIC_TASK : req.getType(), req.getHtmlCode());
        Map<String, Object> businessData = new HashMap<>();
        // The main control value is stored under the data source id, so mappings reading that
        // schema can find it. Without a data source id the business data stays empty.
        if (req.getDataSourceId() != null) {
            businessData.put(req.getDataSourceId(), req.getMainControlVal());
        }
        // A relative report has no task, project or process records, only the business data.
        return page(user, report, new HashMap<>(), new HashMap<>(), new HashMap<>(), businessData);
    }

    /**
     * The report of that code among the reports ThemeMap has on the definition for the user; a missing one throws.
     */
    protected TmReportDTO findReport(AuthoredUser user, String relatedCode, int topicType, String reportCode) {
        // A null relatedCode skips the ThemeMap call and ends in NOT_FOUND. If codes repeat, the
        // first matching report wins.
        List<TmReportDTO> reports = relatedCode == null ? null : themeMapService.getReportSummaryList(relatedCode, topicType, user.getUserId());
        return (reports == null ? Collections.<TmReportDTO>emptyList() : reports).stream()
                .filter(report -> Objects.equals(reportCode, report.getCode())).findFirst()
                .orElseThrow(() -> ErrorCodeEnum.NOT_FOUND.getBusinessException("report " + reportCode + " not found on " + relatedCode));
    }

    private Map<String, Object> page(AuthoredUser user, TmReportDTO report, Map taskDetail, Map projectDetail, Map bpmData, Map businessData) {
        // a copy of the template, so the definition stays as it is
        Map pageData = report.getPageData() == null ? new HashMap<>() : JsonUtils.jsonToObject(JsonUtils.objectToString(report.getPageData()), Map.class);
        List<TmReportParamsMappingDTO> mappings = report.getParamsMapping() == null ? Collections.emptyList() : report.getParamsMapping();
        for (TmReportParamsMappingDTO mapping : mappings) {
            // a target schema without rows gets one row to fill
            if (!(pageData.get(mapping.getTargetSchema()) instanceof Collection)) {
                List<Map<String, Object>> rows = new ArrayList<>();
                rows.add(new HashMap<>());
                pageData.put(mapping.getTargetSchema(), rows);
            }
        }
        Map<String, Object> businessPageData = new HashMap<>();
        // The caller's business map is copied shallowly into a new map, so entries that
        // resolveParamsMapping adds or replaces stay off the caller's map; nested values are still
        // shared.
        if (businessData != null) {
            businessPageData.putAll(businessData);
        }
        ReportUtils.resolveParamsMapping(pageData, mappings, taskDetail, projectDetail, bpmData, businessPageData);
        // The resource id goes both into pageData as STATEMENT__resid and onto the page. It is
        // null when ThemeMap returns no id map.
        String resId = resId(user, report.getCode());
        pageData.put("STATEMENT__resid", resId);
        Map<String, Object> page = new HashMap<>();
        page.put("code", report.getCode());
        page.put("name", report.getName());
        page.put("resId", resId);
        // Null actions become an empty list, so the page always carries a list.
        page.put("actions", report.getActions() == null ? new ArrayList<>() : report.getActions());
        page.put("pageData", pageData);
        return page;
    }

    /**
     * The report's resource id in the current language, else its default one.
     */
    private String resId(AuthoredUser user, String reportCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("statementCode", reportCode);
        params.put("tenantId", user.getTenantId());
        Map<String, String> resIds = themeMapService.getReportResId(user.getToken(), params);
        if (resIds == null) {
            return null;
        }
        // With the locale en_US the key is "resId_en_US". When that is absent it falls back to
        // "resId", which may itself be null.
        String localized = resIds.get("resId_" + LocaleContextHolder.getLocale().toString());
        return localized != null ? localized : resIds.get("resId");
    }

    private static Map nullToEmpty(Map map) {
        return map == null ? new HashMap<>() : map;
    }

    /**
     * The user's open task-engine backlogs whose activity has the report.
     */
    @Override
    public List<BacklogDTO> selectWorkitemByReportCode(AuthoredUser user, String reportCode, Integer topicType) {
        List<BacklogDTO> backlogs = ptmTransformService.queryBacklogList(user.getTenantId(), user.getUserId());
        // Caches the result per activity id, so each activity definition is checked in ThemeMap
        // once per call. Five backlogs on two activities make two calls.
        Map<String, Boolean> hasReport = new HashMap<>();
        int type = topicType == null ? TOPIC_TASK : topicType;
        return (backlogs == null ? Collections.<BacklogDTO>emptyList() : backlogs).stream()
                .filter(backlog -> backlog.getTmActivityId() != null && hasReport.computeIfAbsent(backlog.getTmActivityId(), code -> {
                    List<TmReportDTO> reports = themeMapService.getReportSummaryList(code, type, user.getUserId());
                    return reports != null && reports.stream().anyMatch(report -> Objects.equals(reportCode, report.getCode()));
                }))
                .collect(Collectors.toList());
    }

    /**
     * The page of the report (reportInfo: code, type) for the work item of the row.
     */
    @Override
    public Map navigateReportdata(AuthoredUser user, NavigateReportDataDTO navigateReportDataDTO) {
        return navigate(user, navigateReportDataDTO.getReportInfo(), navigateReportDataDTO.getPageData());
    }

    @Override
    public List<Map<String, Object>> navigateGrapeReportData(AuthoredUser user, NavigateGrapeReportDataDTO navigateReportDataDTO) {
        List<Map<String, Object>> pages = new ArrayList<>();
        // Null report infos give an empty list. Pages come back in the order of the infos, all
        // built from the same row data.
        if (navigateReportDataDTO.getReportInfos() != null) {
            for (Map<String, Object> reportInfo : navigateReportDataDTO.getReportInfos()) {
                pages.add(navigate(user, reportInfo, navigateReportDataDTO.getPageData()));
            }
        }
        return pages;
    }

    private Map<String, Object> navigate(AuthoredUser user, Map<String, Object> reportInfo, Map<String, Object> rowData) {
        // The work item id is taken from the row data. A report info without "type" is treated as
        // a task report.
        Long workItemId = AnalysisEngineKeyUtils.getActivityIdFromRowData(rowData);
        Integer type = MapUtils.getInteger(reportInfo, "type", TOPIC_TASK);
        return resolveReportQueryPageData(user, workItemId, type, MapUtils.getString(reportInfo, "code"));
    }

    @Override
    public List<QueryTaskResponseDTO> queryTaskV2(AuthoredUser user, QueryTaskRequestDTO queryTaskRequestDTO) {
        // The request's approval flag decides whether each task also gets its business keys.
        return queryTaskV2(assembleQueryTaskParam(user, queryTaskRequestDTO), queryTaskRequestDTO.getApproval(), user);
    }

    /**
     * The tasks meeting the parameters; with withBusinessKeys (the request's approval flag) true, each also gets its
     * business keys.
     */
    @Override
    public List<QueryTaskResponseDTO> queryTaskV2(Map<String, Object> paramMap, Boolean withBusinessKeys, AuthoredUser user) {
        List<QueryTaskResponseDTO> result = new ArrayList<>();
        // noResult means the business-key filter matched no work item. Running the query anyway
        // would leave out workitemIds and return tasks regardless of the keys.
        if (Boolean.TRUE.equals(paramMap.get("noResult"))) {
            return result;
        }
        for (Map row : queryByParam(paramMap)) {
            // the database's times as the DTO's
            row.replaceAll((key, value) -> value instanceof Timestamp ? ((Timestamp) value).toLocalDateTime() : value);
            QueryTaskResponseDTO task = JsonUtils.jsonToObject(JsonUtils.objectToString(row), QueryTaskResponseDTO.class);
            if (Boolean.TRUE.equals(withBusinessKeys)) {
                // Business keys are looked up by the PTM work item id when present, else by the
                // task id.
                Long cardId = task.getPtmWorkItemId() != null ? task.getPtmWorkItemId() : task.getTaskId();
                // Each found document adds its "bk" value. A document without one adds null.
                task.setTaskBusinessKeys(bkTaskActivityService.selectBusinessKeyByTaskId(user.getTenantId(), cardId).stream()
                        .map(document -> document.get("bk")).collect(Collectors.toList()));
            }
            result.add(task);
        }
        return result;
    }

    /**
     * The query parameters of the request (tenantId, finished, beginPlanEndDate, endPlanEndDate, overdue, taskCodes,
     * performerIds); the business keys, matched in part, become the work items ("workitemIds"), and none found gives
     * "noResult".
     */
    @Override
    public Map<String, Object> assembleQueryTaskParam(AuthoredUser user, QueryTaskRequestDTO queryTaskRequestDTO) {
        return queryParam(user, queryTaskRequestDTO, false);
    }

    /**
     * As queryTaskV2, the business keys matched exactly.
     */
    @Override
    public List<QueryTaskResponseDTO> queryTaskAccurate(AuthoredUser user, QueryTaskRequestDTO queryTaskRequestDTO) {
        return queryTaskV2(queryParam(user, queryTaskRequestDTO, true), queryTaskRequestDTO.getApproval(), user);
    }

    private Map<String, Object> queryParam(AuthoredUser user, QueryTaskRequestDTO req, boolean exact) {
        Map<String, Object> paramMap = new HashMap<>();
        // The tenant is always set. Other filters are added only when non-null or non-empty, so an
        // absent filter means no restriction on that field.
        paramMap.put("tenantId", user.getTenantId());
        putIfPresent(paramMap, "finished", req.getFinished());
        putIfPresent(paramMap, "beginPlanEndDate", req.getBeginPlanEndDate());
        putIfPresent(paramMap, "endPlanEndDate", req.getEndPlanEndDate());
        putIfPresent(paramMap, "overdue", req.getOverdue());
        if (CollectionUtils.isNotEmpty(req.getTaskCodes())) {
            paramMap.put("taskCodes", req.getTaskCodes());
        }
        if (CollectionUtils.isNotEmpty(req.getPerformerIds())) {
            paramMap.put("performerIds", req.getPerformerIds());
        }
        if (CollectionUtils.isNotEmpty(req.getBusinessKeys())) {
            // The exact lookup is used by queryTaskAccurate, and the fuzzy (partial) one by
            // assembleQueryTaskParam and queryTaskV2.
            List<Map> documents = exact ? bkTaskActivityService.selectWithMultipleBusinessKeys(user.getTenantId(), TYPE_WORKITEM, req.getBusinessKeys())
                    : bkTaskActivityService.selectTaskIdByBusinessKeyFuzzyV2(user.getTenantId(), TYPE_WORKITEM, req.getBusinessKeys());
            // Null card ids are dropped and repeats removed, so documents with card ids 7, 7, null
            // and 9 give [7, 9].
            List<Long> workitemIds = documents.stream().map(document -> MapUtils.getLong(document, "cardId")).filter(Objects::nonNull)
                    .distinct().collect(Collectors.toList());
            // An empty match is flagged as noResult rather than given as an empty workitemIds
            // list.
            if (workitemIds.isEmpty()) {
                paramMap.put("noResult", true);
            } else {
                paramMap.put("workitemIds", workitemIds);
            }
        }
        return paramMap;
    }

    private static void putIfPresent(Map<String, Object> paramMap, String key, Object value) {
        if (value != null) {
            paramMap.put(key, value);
        }
    }
}
