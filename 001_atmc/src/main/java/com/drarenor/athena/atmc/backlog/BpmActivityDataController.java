/*
 * Clears, resets and records state for activity form data, choosing between two reset services on
 * each request. The routed handlers check the work item or backlog id with
 * AnalysisEngineTypeUtils.isPtm against both the bpmActivityWorkitem and backlog tables. When the
 * check is true, ResetBpmActivityDataService does the work; otherwise
 * BpmResetBpmActivityDataService does. The V2 endpoints read the id from the request map rather
 * than the path and forward the whole map. The trace-data endpoint skips the check and calls the
 * BPM service directly.
 */
package com.drarenor.athena.atmc.backlog;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.bpm.activity.BpmResetBpmActivityDataService;
import com.drarenor.athena.atmc.bpm.activity.ResetBpmActivityDataService;
import com.drarenor.athena.atmc.common.enums.FlowEngineTableEnum;
import com.drarenor.athena.atmc.common.util.engine.AnalysisEngineKeyUtils;
import com.drarenor.athena.atmc.common.util.engine.AnalysisEngineTypeUtils;

import java.util.Arrays;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @ClassName BpmActivityDataController
 * @Description api
 */
@Slf4j
@RestController
@RequestMapping("/api/atmc/v1/backlog")
public class BpmActivityDataController {

    /**
     * Used whenever the two-table isPtm check is false, and unconditionally by the trace-data
     * endpoint.
     */
    @Autowired
    private BpmResetBpmActivityDataService bpmResetBpmActivityDataService;
    /**
     * Used whenever the two-table isPtm check returns true.
     */
    @Autowired
    private ResetBpmActivityDataService resetBpmActivityDataService;

    /**
     * 清空表单数据
     *
     * @return
     */
    @GetMapping("/{workItemId}/empty/activity/data")
    ResponseEntity<?> clearBpmActivityData(@PathVariable("workItemId") Long workItemId) {
        // Both tables are passed to the check, and every routed handler here uses the same
        // two-table list. Changing the list in only one handler would let clear, reset and state
        // reset route the same id differently.
        if (AnalysisEngineTypeUtils.isPtm(workItemId, Arrays.asList(FlowEngineTableEnum.bpmActivityWorkitem, FlowEngineTableEnum.backlog))) {
            //清空表单数据
            resetBpmActivityDataService.clearData(workItemId);
        } else {
            //清空表单数据
            bpmResetBpmActivityDataService.clearData(workItemId);
        }
        return ResponseEntityWrapper.wrapperOk();
    }

    @PostMapping("/empty/activity/data")
    ResponseEntity<?> clearBpmActivityDataV2(@RequestBody Map<String, Object> map) {
        //清空表单数据
        log.info("empty activity data：{}", JsonUtils.objectToString(map));
        // AnalysisEngineKeyUtils reads the id from the map's workItemId key. The id is used only
        // for routing: the service receives the whole map, which is logged as JSON first.
        Long workItemId = AnalysisEngineKeyUtils.getActivityIdFromMap(map, "workItemId");

        if (AnalysisEngineTypeUtils.isPtm(workItemId, Arrays.asList(FlowEngineTableEnum.bpmActivityWorkitem, FlowEngineTableEnum.backlog))) {
            //清空表单数据
            resetBpmActivityDataService.clearDataV2(map);
        } else {
            //清空表单数据
            bpmResetBpmActivityDataService.clearDataV2(map);
        }
        return ResponseEntityWrapper.wrapperOk();
    }

    /**
     * 重置表单数据
     *
     * @return
     */
    @PostMapping("/{workItemId}/reset/activity/data")
    ResponseEntity<?> resetBpmActivityData(@PathVariable("workItemId") long workItemId, @RequestBody Map<String, Object> data) {
        //重置表单数据
        if (AnalysisEngineTypeUtils.isPtm(workItemId, Arrays.asList(FlowEngineTableEnum.bpmActivityWorkitem, FlowEngineTableEnum.backlog))) {
            //重置表单数据
            resetBpmActivityDataService.resetData(workItemId, data);
        } else {
            //重置表单数据
            bpmResetBpmActivityDataService.resetData(workItemId, data);
        }
        return ResponseEntityWrapper.wrapperOk();
    }


    /**
     * V2 of reset. It uses the same key lookup and two-table routing as clearBpmActivityDataV2 and
     * forwards the full map to resetDataV2 after logging it.
     */
    @PostMapping("/reset/activity/data")
    ResponseEntity<?> resetBpmActivityDataV2(@RequestBody Map<String, Object> map) {
        //重置表单数据
        log.info("reset activity data：{}", JsonUtils.objectToString(map));
        Long workItemId = AnalysisEngineKeyUtils.getActivityIdFromMap(map, "workItemId");
        if (AnalysisEngineTypeUtils.isPtm(workItemId, Arrays.asList(FlowEngineTableEnum.bpmActivityWorkitem, FlowEngineTableEnum.backlog))) {
            //重置表单数据
            resetBpmActivityDataService.resetDataV2(map);
        } else {
            //重置表单数据
            bpmResetBpmActivityDataService.resetDataV2(map);
        }
        return ResponseEntityWrapper.wrapperOk();
    }

    /**
     * 设置表单数据痕迹
     *
     * @param workItemId
     * @param startDataState
     * @param targetDataState
     * @param data
     * @return
     */
    @PostMapping("/{workItemId}/activity/startState/{startDataState}/targetState/{targetDataState}")
    ResponseEntity<?> ssetBpmActivityTraceData(@PathVariable("workItemId") long workItemId, @PathVariable("startDataState") String startDataState, @PathVariable("targetDataState") String targetDataState, @RequestBody Map<String, Object> data) {
        //设置表单数据痕迹
        bpmResetBpmActivityDataService.setTraceData(workItemId, startDataState, targetDataState, data);
        // setTraceData receives the start and target data states as raw path strings. No engine
        // check is made here, so every id goes to the BPM service.
        return ResponseEntityWrapper.wrapperOk();
    }

    /**
     * Takes a backlog id rather than a work item id. It replaces the state data with the posted
     * JSON object, routed by the same two-table check.
     */
    @PostMapping("/{backlogId}/reset/activity/statedata")
    ResponseEntity<?> setBpmActivityStateData(@PathVariable("backlogId") long backlogId,
                                              @RequestBody JSONObject newStateData) {
        if (AnalysisEngineTypeUtils.isPtm(backlogId, Arrays.asList(FlowEngineTableEnum.bpmActivityWorkitem, FlowEngineTableEnum.backlog))) {
            //重置状态数据
            resetBpmActivityDataService.resetStateData(backlogId, newStateData);
        } else {
            //重置状态数据
            bpmResetBpmActivityDataService.resetStateData(backlogId, newStateData);
        }
        return ResponseEntityWrapper.wrapperOk();
    }
}
