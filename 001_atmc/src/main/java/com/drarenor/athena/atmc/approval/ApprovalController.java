/*
 * Serves approval-history queries by routing each request to one of two sources: the PTM-backed
 * ApprovalService or the BPM-backed BpmApprovalService. The done-task and progress endpoints ask
 * ApprovalService whether the record is PTM-executed and then call exactly one source. The
 * task-and-sign endpoint always queries PTM first and falls back to BPM on an empty result, giving
 * both the same precomputed project codes and backlog ids. Workflow history and lookup by task ids
 * go straight to a single service. The caller's user is optional and may be null.
 */
package com.drarenor.athena.atmc.approval;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.approval.model.SignOffProgressDataDTO;
import com.drarenor.athena.atmc.approval.model.TaskAndSignRequestDTO;
import com.drarenor.athena.atmc.approval.model.TaskAndSignResponseDTO;
import com.drarenor.athena.atmc.approval.service.ApprovalService;
import com.drarenor.athena.atmc.approval.service.BpmApprovalService;
import com.drarenor.athena.atmc.common.domain.WorkflowInstance;
import com.drarenor.athena.atmc.common.domain.approval.ApprovalActivityDTO;
import com.drarenor.athena.atmc.common.domain.approval.ApprovalStepDTO;
import com.drarenor.athena.atmc.common.service.workflow.WorkflowTransformService;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/atmc/v1/approval")
public class ApprovalController {
    @Autowired
    private ApprovalService approvalService;
    @Autowired
    private BpmApprovalService bpmApprovalService;
    @Autowired
    private WorkflowTransformService workflowTransformService;
    /**
     * 已办:taskApprovalList
     */
    @PostMapping({"/task", "/open/task"})
    ResponseEntity<?> task(@RequestBody SignOffProgressDataDTO signOffProgressDataDTO, @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        // The user attribute is optional, so a null user reaches both isPtm and whichever source
        // is picked; only one source is queried per request.
        List<ApprovalStepDTO> taskApprovalList = null;
        //是否ptm执行的(基线 || 活动是ptm活动)
        if(approvalService.isPtm(signOffProgressDataDTO, user)){
            taskApprovalList = approvalService.getTaskApprovalList(signOffProgressDataDTO, user);
        }
        //bpm执行
        else{
            taskApprovalList = bpmApprovalService.getTaskApprovalList(signOffProgressDataDTO, user);
        }
        return ResponseEntityWrapper.wrapperOk(taskApprovalList);
    }

    /**
     * 待核准时的流程图:getWorkflowHistoryList
     * 包含流程图、活动列表、审批活动
     */
    @PostMapping("/workflowHistory")
    ResponseEntity<?> workflowHistory(@RequestBody WorkflowInstance workflowInstance) {
        // History always comes from the workflow transform service, with no PTM/BPM choice.
        return ResponseEntityWrapper.wrapperOk(workflowTransformService.getWorkflowHistoryList(workflowInstance));
    }

    /**
     * 进度显示:programProgress
     * 包含流程图、活动列表、审批活动
     */
    @PostMapping("/progress")
    ResponseEntity<?> programProgress(@RequestBody Map<String, Object> approvalStateMap,@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        List<ApprovalActivityDTO> approvalActivityDTOS = null;
        //是否ptm执行的(基线 || 活动是ptm活动)
        if(approvalService.isPtm(approvalStateMap)){
            approvalActivityDTOS = approvalService.programProgress(approvalStateMap, user);
        }
        //bpm执行
        else{
            approvalActivityDTOS = bpmApprovalService.programProgress(approvalStateMap, user);
        }
        return ResponseEntityWrapper.wrapperOk(approvalActivityDTOS);
    }

    /**
     * taskAndSignList(参与：还需审核：被退回的可以签核对应步骤 序号为1)
     * 参数：签核类型(AppParticipateInfo的applyType) + 签核应用(查询出指定签核的应用) + 签核类型ID(查询出指定签核应用实例)
     * 	加上查询被退回的自己 (有自己的签核id，没有就是自己)
     * 因为是所有，有基线类型、活动类型都要传参
     */
    @PostMapping({"/taskAndSign", "/open/taskAndSign"})
    ResponseEntity<?> taskAndSign(@RequestBody TaskAndSignRequestDTO taskAndSignRequestDTO, @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        // Project codes and backlog ids are computed once here and handed to both the PTM query
        // and the BPM query, so the fallback sees the same filters.
        List<String> tmProjectCodeList = approvalService.checkTaskAndSign(taskAndSignRequestDTO, user);
        //bkList
        Set<Long> bkList = approvalService.getBkList(taskAndSignRequestDTO, user);
        //ptm执行
        List<TaskAndSignResponseDTO> ptmList = approvalService.getTaskApprovalAndSignList(taskAndSignRequestDTO, user,tmProjectCodeList,bkList);
        List<TaskAndSignResponseDTO> result = null;
        //有执行数据
        if(CollectionUtils.isNotEmpty(ptmList)){
            result = ptmList;
        }
        //bpm执行
        else{
            result = bpmApprovalService.getTaskApprovalAndSignList(taskAndSignRequestDTO, user,tmProjectCodeList,bkList);
        }
        return ResponseEntityWrapper.wrapperOk(result);
    }

    /**
     * getTaskApprovalByTaskIds
     */
    @PostMapping({"/getTaskApprovalByTaskIds", "/open/getTaskApprovalByTaskIds"})
    ResponseEntity<?> getTaskApprovalByTaskIds(@RequestBody List<Long> taskIds) {
        // Delegates straight to ApprovalService; this lookup has no BPM fallback.
        return ResponseEntityWrapper.wrapperOk(approvalService.getTaskApprovalByTaskIds(taskIds));
    }
}
