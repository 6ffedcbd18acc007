/*
 * Serves the button (action) lists for backlog items through three GET endpoints. Each handler
 * asks AnalysisEngineTypeUtils.isPtm whether the id belongs to a given flow-engine table. When the
 * answer is true it delegates to BacklogActionCreateService; otherwise it delegates to
 * BpmBacklogActionCreateService, passing the same arguments. The returned object goes unchanged
 * into ResponseEntityWrapper.wrapperOk, so the response shape depends entirely on the chosen
 * service.
 */
package com.drarenor.athena.atmc.backlog;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.common.enums.FlowEngineTableEnum;
import com.drarenor.athena.atmc.common.service.backlog.BacklogActionCreateService;
import com.drarenor.athena.atmc.common.service.backlog.BpmBacklogActionCreateService;
import com.drarenor.athena.atmc.common.util.engine.AnalysisEngineTypeUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @ClassName BacklogGenerateActionController
 * @Description 生成待办按钮
 **/
@RestController
@RequestMapping("/api/atmc/v1/backlog")
public class BacklogGenerateActionController {

    /**
     * Handles every request whose id makes isPtm return false.
     */
    @Autowired
    private BpmBacklogActionCreateService bpmBacklogActionCreateService;
    /**
     * Handles every request whose id makes isPtm return true.
     */
    @Autowired
    private BacklogActionCreateService backlogActionCreateService;


    /**
     * bo编辑的按钮列表
     * @param workitemId
     * @param isHistory
     * @param user
     * @return
     */
    @GetMapping("/action/edit/{workitemId}")
    ResponseEntity<?> getEditActions(@PathVariable("workitemId") long workitemId,
                                     @RequestParam(value = "isHistory", required = false) Boolean isHistory,
                                     @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user){
        // The workitem id is checked against the bpmActivityWorkitem table. isHistory is optional
        // and may be null; it is forwarded as received, together with the possibly null user.
        Object actionList;
        //判断ptm
        if (AnalysisEngineTypeUtils.isPtm(workitemId,FlowEngineTableEnum.bpmActivityWorkitem)) {
            actionList = backlogActionCreateService.getEditActions(user,workitemId, isHistory);
        } else {
            actionList = bpmBacklogActionCreateService.getEditActions(user,workitemId, isHistory);
        }
        return ResponseEntityWrapper.wrapperOk(actionList);
    }

    /**
     * bo查看(主待办)的按钮列表
     * @param taskId
     * @param tmActivityId
     * @return
     */
    @GetMapping("/action/show/{taskId}/{tmActivityId}")
    ResponseEntity<?> getViewActions(@PathVariable("taskId") long taskId, @PathVariable("tmActivityId") String tmActivityId,
                                     @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user){
        Object actionList;
        // Unlike the two edit endpoints, this id is a task id checked against the task table.
        // Neither service receives the user, so the result depends only on taskId and
        // tmActivityId.
        Boolean isPtm = AnalysisEngineTypeUtils.isPtm(taskId,FlowEngineTableEnum.task);

        if (isPtm) {
            actionList = backlogActionCreateService.getViewActions(taskId, tmActivityId);
        } else {
            actionList = bpmBacklogActionCreateService.getViewActions(taskId, tmActivityId);
        }
        return ResponseEntityWrapper.wrapperOk(actionList);
    }

    /**
     * bo编辑的按钮列表(主待办)
     * @param workitemId
     * @param isHistory
     * @param user
     * @return
     */
    @GetMapping("/main/action/edit/{workitemId}")
    ResponseEntity<?> getMainEditActions(@PathVariable("workitemId") long workitemId,
                                     @RequestParam(value = "isHistory", required = false) Boolean isHistory,
                                     @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user){
        // Routes the same way as getEditActions, checking against the bpmActivityWorkitem table,
        // but calls each service's getMainEditActions to get the main backlog's edit buttons.
        Object actionList;
        //判断ptm
        if (AnalysisEngineTypeUtils.isPtm(workitemId,FlowEngineTableEnum.bpmActivityWorkitem)) {
            actionList = backlogActionCreateService.getMainEditActions(user,workitemId, isHistory);
        } else {
            actionList = bpmBacklogActionCreateService.getMainEditActions(user,workitemId, isHistory);
        }
        return ResponseEntityWrapper.wrapperOk(actionList);
    }
}
