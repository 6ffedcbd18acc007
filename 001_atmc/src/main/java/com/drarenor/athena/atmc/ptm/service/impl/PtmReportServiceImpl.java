/*
 * Assembles report maps from PTM records: a backlog, its project card, its activity and its
 * project are each fetched by id through PtmService and flattened into one map under keys such as
 * taskName, taskStartTime and bpmData. getProjectByBacklog and getProjectCardById both go through
 * projectDetail, which takes names and times from the card and serial number and data from the
 * project. Every public read makes several remote calls, and a missing piece leaves its keys
 * absent or null instead of failing the report.
 */
package com.drarenor.athena.atmc.ptm.service.impl;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmActivityRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardDetailDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectReportItemDTO;
import com.drarenor.athena.atmc.ptm.service.PtmReportService;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.collections4.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Report data from PTM, in the shape the flow engine's report queries give (ReportUtils
 * regularises both): task (backlog) details and project details as maps.
 */
@Service
public class PtmReportServiceImpl implements PtmReportService {

    /**
     * Remote PTM client behind every record read in this class.
     */
    @Autowired
    private PtmService ptmService;

    /**
     * The project of the backlog; null when PTM doesn't know the backlog.
     */
    @Override
    public Map getProjectByBacklog(Long taskid) {
        PtmBacklogRecordDTO backlog = ptmService.getBacklogRecord(taskid);
        if (backlog == null) {
            return null;
        }
        // The project is only requested when the backlog names one, and only the first project
        // returned is used.
        List<PtmProjectRecordDTO> projects = backlog.getProjectId() == null ? null
                : ptmService.getProjectRecordByProjectIdsV2(Collections.singletonList(backlog.getProjectId()), true);
        // The card is looked up by the backlog's projectCardId. When the card is unknown, the map
        // holds only taskSourceIds (an empty string), bpmData and processSerialNumber.
        return projectDetail(ptmService.getProjectCardRecord(backlog.getProjectCardId()), CollectionUtils.isEmpty(projects) ? null : projects.get(0));
    }

    /**
     * The backlog with its activity's data and its project: id, name, backLogStartTime,
     * backLogEndTime, data, and the project's taskName, taskStartTime, taskEndTime, taskDueDate.
     */
    @Override
    public Map getBacklogDetailForReport(Long taskid) {
        PtmBacklogRecordDTO backlog = ptmService.getBacklogRecord(taskid);
        if (backlog == null) {
            return null;
        }
        // The card, the activity and the project are each fetched on their own, and each may be
        // null; only the card guards its keys with an if.
        PtmProjectCardRecordDTO card = ptmService.getProjectCardRecord(backlog.getProjectCardId());
        PtmActivityRecordDTO activity = backlog.getActivityId() == null ? null : ptmService.getActivityRecord(backlog.getActivityId());
        PtmProjectRecordDTO project = backlog.getProjectId() == null ? null : ptmService.getProjectRecord(backlog.getProjectId());
        Map<String, Object> detail = new HashMap<>();
        detail.put("id", backlog.getId());
        detail.put("name", backlog.getName());
        detail.put("tmActivityId", backlog.getTaskDefCode());
        detail.put("tmTaskId", backlog.getProjectDefCode());
        detail.put("tenantId", backlog.getTenantId());
        detail.put("performerId", backlog.getPerformerId());
        detail.put("performerName", backlog.getPerformerName());
        detail.put("closed", backlog.getClosed());
        detail.put("backLogStartTime", backlog.getStartTime() == null ? backlog.getCreateTime() : backlog.getStartTime());
        detail.put("backLogEndTime", backlog.getPlanEndTime());
        // The activity data is stored as JSON text, not as the object itself.
        detail.put("data", activity == null || activity.getData() == null ? null : activity.getData().toString());
        detail.put("processSerialNumber", project == null ? null : project.getProcessSerialNumber());
        // projectId carries the card id, not the id of the PTM project.
        detail.put("projectId", backlog.getProjectCardId());
        if (card != null) {
            detail.put("taskName", card.getProjectName());
            detail.put("taskStartTime", card.getStartTime());
            detail.put("taskEndTime", card.getEndTime());
            // PTM gives no separate due date, so taskDueDate repeats the card's end time.
            detail.put("taskDueDate", card.getEndTime());
            detail.put("personInCharge", card.getPersonInCharge());
        }
        return detail;
    }

    /**
     * The project card with its first project; null when PTM doesn't know the card.
     */
    @Override
    public Map getProjectCardById(Long taskid) {
        PtmProjectCardRecordDTO card = ptmService.getProjectCardRecord(taskid);
        if (card == null) {
            return null;
        }
        // Projects come from the card's detail; only the first one feeds bpmData and
        // processSerialNumber.
        PtmProjectCardDetailDTO detail = ptmService.getProjectCardDetail(taskid);
        List<PtmProjectRecordDTO> projects = detail == null ? null : detail.getProjects();
        return projectDetail(card, CollectionUtils.isEmpty(projects) ? null : projects.get(0));
    }

    @Override
    public List<PtmProjectReportItemDTO> queryProjectReport(Map<String, Object> param) {
        // Passed through to PTM unchanged.
        return ptmService.queryProjectReport(param);
    }

    /**
     * The data and state data of the activity of param's backlogId; null when there is none.
     */
    @Override
    public Map getTaskActivityData(Map<String, Object> param) {
        PtmBacklogRecordDTO backlog = ptmService.getBacklogRecord(MapUtils.getLong(param, "backlogId"));
        // A missing backlog, or a backlog without an activity, ends in null, the same as an
        // unknown activity.
        PtmActivityRecordDTO activity = backlog == null || backlog.getActivityId() == null ? null : ptmService.getActivityRecord(backlog.getActivityId());
        if (activity == null) {
            return null;
        }
        Map<String, Object> data = new HashMap<>();
        // Unlike getBacklogDetailForReport, data and stateData are returned as the JSON objects
        // PTM gave, not as text.
        data.put("data", activity.getData());
        data.put("stateData", activity.getStateData());
        return data;
    }

    /** The project map: names, times and sources from the card; serial number and data (JSON text) from the project. */
    private static Map<String, Object> projectDetail(PtmProjectCardRecordDTO card, PtmProjectRecordDTO project) {
        Map<String, Object> detail = new HashMap<>();
        if (card != null) {
            detail.put("id", card.getId());
            detail.put("name", card.getProjectName());
            detail.put("taskName", card.getProjectName());
            detail.put("tmTaskId", card.getProjectDefCode());
            detail.put("tenantId", card.getTenantId());
            detail.put("personInCharge", card.getPersonInCharge());
            detail.put("personInChargeName", card.getPersonInChargeName());
            detail.put("taskStartTime", card.getStartTime());
            detail.put("taskEndTime", card.getEndTime());
            detail.put("taskDueDate", card.getEndTime());
        }
        // taskSourceIds is present in every result: the JSON of the card's source ids, or an empty
        // string when there is no card or no ids.
        detail.put("taskSourceIds", card == null || card.getSourceIds() == null ? "" : JsonUtils.objectToString(card.getSourceIds()));
        // bpmData is the project data as text, or null when there is no project or no data.
        detail.put("bpmData", project == null || project.getData() == null ? null : project.getData().toString());
        detail.put("processSerialNumber", project == null ? null : project.getProcessSerialNumber());
        return detail;
    }
}
