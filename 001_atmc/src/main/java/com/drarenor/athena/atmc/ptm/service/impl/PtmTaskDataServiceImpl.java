package com.drarenor.athena.atmc.ptm.service.impl;

import com.drarenor.athena.atmc.ptm.service.PtmTaskDataService;
import java.util.Map;
import net.sf.json.JSONObject;
import org.springframework.stereotype.Service;

@Service
public class PtmTaskDataServiceImpl implements PtmTaskDataService {

    @Override
    public void resetStateData(Long taskId, JSONObject stateData) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public void resetData(Long taskId, Map<String, Object> dataMap) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public void resetDataV2(Map<String, Object> inputVariables) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public void clearData(Long taskId) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public void clearDataV2(Map<String, Object> param) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
