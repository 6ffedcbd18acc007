package com.drarenor.athena.atmc.report.service;

import com.drarenor.athena.atmc.http.restful.thememap.model.TmReportDTO;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.task.BacklogDTO;
import com.drarenor.athena.atmc.report.entity.NavigateGrapeReportDataDTO;
import com.drarenor.athena.atmc.report.entity.NavigateReportDataDTO;
import com.drarenor.athena.atmc.report.entity.QueryTaskRequestDTO;
import com.drarenor.athena.atmc.report.entity.QueryTaskResponseDTO;
import com.drarenor.athena.atmc.report.entity.RelativeReportConditionReqDTO;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("reportParentServiceImpl")
public class ReportParentServiceImpl implements ReportService {


    protected Map getProjectByWorkItemId(Long workitemId) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    protected Map getProjectDetailByProjectId(Long projectId) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    protected Map getProjectDetailByWorkItemId(Map taskDetail, TmReportDTO reportDTO) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    protected Map getTaskDetailByWorkItemId(Long workItemId) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    protected List<Map> queryByParam(Map<String, Object> paramMap) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }


    @Override
    public Map resolveReportQueryPageData(AuthoredUser user, Long taskId, Integer topicType, String code) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Map resolveRelativeReportQueryPageData(AuthoredUser user, RelativeReportConditionReqDTO relativeReportConditionReqDTO) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<BacklogDTO> selectWorkitemByReportCode(AuthoredUser user, String reportCode, Integer topicType) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Map navigateReportdata(AuthoredUser user, NavigateReportDataDTO navigateReportDataDTO) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<Map<String, Object>> navigateGrapeReportData(AuthoredUser user, NavigateGrapeReportDataDTO navigateReportDataDTO) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<QueryTaskResponseDTO> queryTaskV2(AuthoredUser user, QueryTaskRequestDTO queryTaskRequestDTO) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<QueryTaskResponseDTO> queryTaskV2(Map<String, Object> paramMap, Boolean offline, AuthoredUser user) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Map<String, Object> assembleQueryTaskParam(AuthoredUser user, QueryTaskRequestDTO queryTaskRequestDTO) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<QueryTaskResponseDTO> queryTaskAccurate(AuthoredUser user, QueryTaskRequestDTO queryTaskRequestDTO) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
