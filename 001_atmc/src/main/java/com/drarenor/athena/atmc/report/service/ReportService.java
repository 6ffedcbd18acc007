/*
 * Declares the report operations: building report page data for a task or for a related-report
 * condition, listing work items by report code, navigating report data and querying tasks. Every
 * method takes the AuthoredUser it acts for. The exception is one queryTaskV2 overload, which
 * takes the user last, after a parameter map and an offline flag.
 */
package com.drarenor.athena.atmc.report.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.task.BacklogDTO;
import com.drarenor.athena.atmc.report.entity.NavigateGrapeReportDataDTO;
import com.drarenor.athena.atmc.report.entity.NavigateReportDataDTO;
import com.drarenor.athena.atmc.report.entity.QueryTaskRequestDTO;
import com.drarenor.athena.atmc.report.entity.QueryTaskResponseDTO;
import com.drarenor.athena.atmc.report.entity.RelativeReportConditionReqDTO;

import java.util.List;
import java.util.Map;

public interface ReportService {

    Map resolveReportQueryPageData(AuthoredUser user, Long taskId, Integer topicType, String code);

    Map resolveRelativeReportQueryPageData(AuthoredUser user, RelativeReportConditionReqDTO relativeReportConditionReqDTO);

    List<BacklogDTO> selectWorkitemByReportCode(AuthoredUser user, String reportCode, Integer topicType);

    Map navigateReportdata(AuthoredUser user, NavigateReportDataDTO navigateReportDataDTO);

    List<Map<String, Object>> navigateGrapeReportData(AuthoredUser user, NavigateGrapeReportDataDTO navigateReportDataDTO);

    List<QueryTaskResponseDTO> queryTaskV2(AuthoredUser user, QueryTaskRequestDTO queryTaskRequestDTO);
    /**
     * Takes a prepared parameter map instead of a request DTO. assembleQueryTaskParam returns a
     * Map<String, Object>, the same type this overload accepts.
     */
    List<QueryTaskResponseDTO> queryTaskV2(Map<String, Object> paramMap, Boolean offline, AuthoredUser user);

    Map<String, Object> assembleQueryTaskParam(AuthoredUser user, QueryTaskRequestDTO queryTaskRequestDTO);

    List<QueryTaskResponseDTO> queryTaskAccurate(AuthoredUser user, QueryTaskRequestDTO queryTaskRequestDTO);
}
