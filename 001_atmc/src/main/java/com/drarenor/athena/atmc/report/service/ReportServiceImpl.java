/*
 * Supplies the data-fetching hooks of ReportParentServiceImpl by calling PtmReportService and
 * normalizing its answers with ReportUtils. Task details go through regularTaskDetail and project
 * details through regularProjectDetail, so localized names, yyyy-MM-dd dates and parsed JSON
 * fields are in place before the parent class uses them. Task queries translate the caller's
 * parameter keys into the names the PTM report query expects. Each returned item is then flattened
 * into a map with report-facing keys.
 */
package com.drarenor.athena.atmc.report.service;

import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectReportItemDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmReportDTO;
import com.drarenor.athena.atmc.ptm.service.PtmReportService;
import com.drarenor.athena.atmc.report.toolkit.ReportUtils;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReportServiceImpl extends ReportParentServiceImpl {

    private static final Logger log = LoggerFactory.getLogger(ReportServiceImpl.class);

    @Autowired
    private PtmReportService ptmReportService;
    @Autowired
    private TaskMapper taskMapper;

    @Override
    protected Map getTaskDetailByWorkItemId(Long workItemId) {
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        String apiSpeed = format.format(LocalDateTime.now());
        // Null and empty results are returned untouched. Normalization runs only on a map with
        // entries, since it writes into the map it is given.
        Map taskDetail = ptmReportService.getBacklogDetailForReport(workItemId);
        if (MapUtils.isNotEmpty(taskDetail)) {
            ReportUtils.regularTaskDetail(taskDetail);
        }
        return taskDetail;
    }

    @Override
    protected Map getProjectDetailByWorkItemId(Map taskDetail,TmReportDTO reportDTO) {
        // 减少请求次数，仅在需要取项目信息时才发送请求
        if (ReportUtils.needGetTaskDetail(reportDTO.getParamsMapping())) {
            // The task detail must carry its work item id under "id" as a Long; another numeric
            // type here fails the cast.
            Long workItemId = (Long) taskDetail.get("id");
            Map projectDetail = ptmReportService.getProjectByBacklog(workItemId);
            ReportUtils.regularProjectDetail(projectDetail);
            return projectDetail;
        } else {
            // Collections.emptyMap is immutable, so callers cannot add entries to this result.
            return Collections.emptyMap();
        }
    }

    @Override
    protected Map getProjectDetailByProjectId(Long projectId) {
        Map projectDetail = ptmReportService.getProjectCardById(projectId);
        ReportUtils.regularProjectDetail(projectDetail);
        return projectDetail;
    }

    @Override
    protected List<Map> queryByParam(Map<String, Object> paramMap) {
        return queryFromPtm(paramMap);
    }

    /**
     * 从ptm查询任务信息
     * @param paramMap  查询条件
     * @return  任务信息
     */
    private List<Map> queryFromPtm(Map<String, Object> paramMap){
        // Returns an empty list, never null, when the PTM query yields nothing.
        List<Map> result = new ArrayList<>();
        Map para = new HashMap<>();
        // Only keys present in paramMap are forwarded, so an absent filter is not sent at all, and
        // a key present with a null value is forwarded as null. Four keys are renamed on the way:
        // finished becomes closed, taskCodes becomes taskDefCodes, tmProjectCodes becomes
        // projectDefCodes and workitemIds becomes workItemIds.
        if (paramMap.containsKey("tenantId")) {
            para.put("tenantId", paramMap.get("tenantId"));
        }
        if (paramMap.containsKey("finished")) {
            para.put("closed", paramMap.get("finished"));
        }
        if (paramMap.containsKey("beginPlanEndDate")) {
            para.put("beginPlanEndDate", paramMap.get("beginPlanEndDate"));
        }
        if (paramMap.containsKey("endPlanEndDate")) {
            para.put("endPlanEndDate", paramMap.get("endPlanEndDate"));
        }
        if (paramMap.containsKey("overdue")) {
            para.put("overdue", paramMap.get("overdue"));
        }
        if (paramMap.containsKey("taskCodes")) {
            para.put("taskDefCodes", paramMap.get("taskCodes"));
        }
        if (paramMap.containsKey("tmProjectCodes")) {
            para.put("projectDefCodes", paramMap.get("tmProjectCodes"));
        }
        if (paramMap.containsKey("workitemIds")) {
            para.put("workItemIds", paramMap.get("workitemIds"));
        }
        if (paramMap.containsKey("performerIds")) {
            para.put("performerIds", paramMap.get("performerIds"));
        }
        List<PtmProjectReportItemDTO> list = ptmReportService.queryProjectReport(para);
        if(CollectionUtils.isNotEmpty(list)){
            list.forEach(item -> {
                Map m = new HashMap<>();
                // taskId carries the backlog id, while the item's own id goes to ptmWorkItemId
                // further down.
                m.put("taskId",item.getBacklogId());
                m.put("taskCode",item.getTaskDefCode());
                m.put("taskName",item.getTaskName());
                //任务开始时间
                m.put("taskPlanStartTime",item.getCreateTime());
                //任务结束时间
                m.put("taskPlanEndTime",item.getPlanEndTime());
                //执行人ID
                m.put("taskPerformerId",item.getPerformerId());
                //执行人名称
                m.put("taskPerformerName",item.getPerformerName());
                //实际完成时间
                m.put("taskActualEndTime",item.getClosedTime());
                //项目负责人ID
                m.put("projectPersonInChargeId",item.getPersonInCharge());
                //项目负责人名称
                m.put("projectPersonInChargeName",item.getPersonInChargeName());
                //流程编号
                m.put("processSerialNumber",item.getProcessSerialNumber());
                /*
                 *项目
                 *projectCardId是project接口的项目id
                 */
                m.put("projectId",item.getProjectId());
                m.put("closed",item.getClosed());
                // mainProjectId is taken from projectCardId and tmTaskId from the project
                // definition code, so these keys do not match their source field names.
                m.put("mainProjectId",item.getProjectCardId());
                m.put("tmTaskId",item.getProjectDefCode());
                m.put("tmPattern",item.getTaskDefPattern());
                m.put("tmCategory",item.getTaskDefCategory());
                m.put("taskOverdue",item.getOverdue());
                m.put("ptmWorkItemId",item.getId());
                result.add(m);
            });
        }
        return result;
    }

    @Override
    protected Map getProjectByWorkItemId(Long workitemId) {
        Map projectDetail = ptmReportService.getProjectByBacklog(workitemId);
        if (MapUtils.isEmpty(projectDetail)) {
            // A null or empty answer yields a new mutable map and never reaches
            // regularProjectDetail, which writes into the map it receives.
            return Maps.newHashMap();
        }
        ReportUtils.regularProjectDetail(projectDetail);
        return projectDetail;
    }

}
