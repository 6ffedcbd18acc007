package com.drarenor.athena.atmc.ptm.service.impl;

import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectReportItemDTO;
import com.drarenor.athena.atmc.ptm.service.PtmReportService;
import java.util.List;
import java.util.Map;
import org.springframework.stereotype.Service;

@Service
public class PtmReportServiceImpl implements PtmReportService {

    @Override
    public Map getProjectByBacklog(Long taskid) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Map getBacklogDetailForReport(Long taskid) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Map getProjectCardById(Long taskid) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public List<PtmProjectReportItemDTO> queryProjectReport(Map<String, Object> param) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public Map getTaskActivityData(Map<String, Object> param) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
