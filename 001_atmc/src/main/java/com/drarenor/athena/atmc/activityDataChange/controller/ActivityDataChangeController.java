/*
 * Exposes HTTP endpoints that record changed data against an activity's workitems and mark a
 * workitem's change as read. Saving picks one of two services for the activity; both share the
 * save logic of their common parent and differ only in how they find the workitems. Marking read
 * always goes through the parent logic.
 */
package com.drarenor.athena.atmc.activityDataChange.controller;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.activityDataChange.model.ActivityDataChangeSaveDTO;
import com.drarenor.athena.atmc.activityDataChange.service.ActivityDataChangeService;
import com.drarenor.athena.atmc.activityDataChange.service.BpmActivityDataChangeService;
import com.drarenor.athena.atmc.common.enums.FlowEngineTableEnum;
import com.drarenor.athena.atmc.common.util.engine.AnalysisEngineTypeUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/atmc/v1/activity/change")
public class ActivityDataChangeController {

    @Autowired
    private ActivityDataChangeService activityDataChangeService;

    @Autowired
    private BpmActivityDataChangeService bpmActivityDataChangeService;

    /**
     * 活动卡数据变更的保存
     */
    @PostMapping("/saveData")
    public ResponseEntity<?> saveData(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser authoredUser, @RequestBody ActivityDataChangeSaveDTO activityDataChangeSaveDTO){
        // When the activity is judged a PTM one, workitems come only from the PTM backlog query;
        // otherwise the BPM service first looks in its own activity table and falls back to PTM.
        if(AnalysisEngineTypeUtils.isPtm(activityDataChangeSaveDTO.getActivityId(), FlowEngineTableEnum.bpmActivity)) {
            activityDataChangeService.saveChangeData(activityDataChangeSaveDTO, authoredUser);
        }else{
            bpmActivityDataChangeService.saveChangeData(activityDataChangeSaveDTO, authoredUser);
        }
        // The reply is a plain OK even when no workitem was found and nothing was written.
        return ResponseEntityWrapper.wrapperOk();
    }

    @GetMapping("/sign/read/{workitemId}")
    public ResponseEntity<?> signRead(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser authoredUser, @PathVariable("workitemId")Long workitemId){
        // Neither subclass overrides signRead, so this one service serves both kinds of activity.
        activityDataChangeService.signRead(workitemId);
        return ResponseEntityWrapper.wrapperOk();
    }
}
