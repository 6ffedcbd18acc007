/*
 * Passes every call straight to PtmTaskDataService with its arguments unchanged, so the work goes
 * to standalone task data without any process activity lookup. Each method has a namesake in
 * BpmResetBpmActivityDataService. That class tries process activities and steps first and falls
 * back to these same PtmTaskDataService methods only for clearDataV2, resetDataV2 and
 * resetStateData.
 */
package com.drarenor.athena.atmc.bpm.activity;

import com.drarenor.athena.atmc.common.dao.BpmActivityStepMapper;
import com.drarenor.athena.atmc.ptm.service.PtmTaskDataService;

import java.util.Map;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.PathVariable;

@Service
public class ResetBpmActivityDataService {

    private static final Logger log = LoggerFactory.getLogger(ResetBpmActivityDataService.class);

    @Autowired
    private BpmActivityStepMapper bpmActivityStepMapper;

    @Autowired
    private PtmTaskDataService ptmTaskDataService;


    public void resetData(Long workItemId, Map<String, Object> paras) {
        ptmTaskDataService.resetData(workItemId, paras);
    }

    public void clearData(@PathVariable("workItemId") Long workItemId) {
        ptmTaskDataService.clearData(workItemId);
    }

    /**
     * 重置数据暂存区。
     */
    public void resetStateData(Long backlogId, JSONObject newStateData) {
        ptmTaskDataService.resetStateData(backlogId,newStateData);
    }


    public void clearDataV2(Map<String, Object> map) {
        ptmTaskDataService.clearDataV2(map);
    }


    public void resetDataV2(Map<String, Object>  map) {
        ptmTaskDataService.resetDataV2(map);
    }
}
