/*
 * Gathers task and project details for reports by work item or project id, and runs the activity
 * query used for report rows. Each lookup asks a local mapper first and falls back to
 * PtmReportService only when the mapper returns null. Results are then passed through ReportUtils
 * to normalise the map before being returned.
 */
package com.drarenor.athena.atmc.report.service;

import com.drarenor.athena.atmc.common.dao.BacklogMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmReportDTO;
import com.drarenor.athena.atmc.ptm.service.PtmReportService;
import com.drarenor.athena.atmc.report.toolkit.ReportUtils;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BpmReportServiceImpl extends ReportParentServiceImpl {

    private static final Logger log = LoggerFactory.getLogger(BpmReportServiceImpl.class);

    @Autowired
    private BacklogMapper backlogMapper;

    @Autowired
    private PtmReportService ptmReportService;

    @Autowired
    private TaskMapper taskMapper;

    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;

    @Override
    protected Map getTaskDetailByWorkItemId(Long workItemId) {
        // The current local time, formatted to the second, is passed with the id so the backlog
        // query can compare against "now".
        String nowTime = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(LocalDateTime.now());
        Map taskDetail = backlogMapper.getBacklogDetailForReport(workItemId, nowTime);
        // Only a null result triggers the fallback; an empty map from the mapper is kept as is.
        if (taskDetail == null) {
            taskDetail = ptmReportService.getBacklogDetailForReport(workItemId);
        }
        // Normalisation is skipped for null or empty maps, so null comes back when neither source
        // finds the work item.
        if (MapUtils.isNotEmpty(taskDetail)) {
            ReportUtils.regularTaskDetail(taskDetail);
        }
        return taskDetail;
    }

    @Override
    protected Map getProjectDetailByWorkItemId(Map taskDetail, TmReportDTO reportDTO) {
        // Project data is fetched only when the report's params mapping asks for it; otherwise an
        // immutable empty map is returned.
        if (ReportUtils.needGetTaskDetail(reportDTO.getParamsMapping())) {
            // The "id" entry must hold a Long; any other numeric type fails the cast with a
            // ClassCastException.
            Long workItemId = (Long) taskDetail.get("id");
            Map projectDetail = taskMapper.getTaskInfoByWorkItemId(workItemId);
            if (projectDetail == null) {
                projectDetail = ptmReportService.getProjectByBacklog(workItemId);
            }
            ReportUtils.regularProjectDetail(projectDetail);
            return projectDetail;
        }
        return Collections.emptyMap();
    }

    @Override
    protected Map getProjectDetailByProjectId(Long projectId) {
        Map projectDetail = taskMapper.getTaskInfoById(projectId);
        if (projectDetail == null) {
            projectDetail = ptmReportService.getProjectCardById(projectId);
        }
        ReportUtils.regularProjectDetail(projectDetail);
        return projectDetail;
    }

    @Override
    protected List<Map> queryByParam(Map<String, Object> paramMap) {
        // Passes the parameter map straight to the mapper; the rows come back without
        // normalisation.
        return bpmActivityWorkitemMapper.queryTask(paramMap);
    }

    @Override
    protected Map getProjectByWorkItemId(Long workitemId) {
        Map projectDetail = taskMapper.getTaskInfoByWorkItemId(workitemId);
        if (projectDetail == null) {
            projectDetail = ptmReportService.getProjectByBacklog(workitemId);
        }
        // A null or empty result becomes a new mutable map, so callers never get null from this
        // method.
        if (MapUtils.isEmpty(projectDetail)) {
            return Maps.newHashMap();
        }
        ReportUtils.regularProjectDetail(projectDetail);
        return projectDetail;
    }
}
