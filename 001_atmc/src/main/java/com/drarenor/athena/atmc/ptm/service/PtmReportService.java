/*
 * Declares report lookups for projects, backlogs and task activity, mostly returning untyped maps.
 */
package com.drarenor.athena.atmc.ptm.service;

import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectReportItemDTO;

import java.util.List;
import java.util.Map;

public interface PtmReportService {

    /**
     * The three lookups take a task id and return a raw Map, so result keys are not fixed here.
     */
    Map getProjectByBacklog(Long taskid);

    Map getBacklogDetailForReport(Long taskid);

    Map getProjectCardById(Long taskid);

    List<PtmProjectReportItemDTO> queryProjectReport(Map<String, Object> param);

    Map getTaskActivityData(Map<String, Object> param);
}
