/*
 * Reads the history of a local flow-engine process: the bpm_activity rows sharing the instance's
 * process serial number, ascending by id, each turned into an activity whose steps
 * BpmApprovalService builds from the step rows and the activity's work items. An instance with no
 * activities gives an empty list.
 */
package com.drarenor.athena.atmc.common.service.workflow;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.atmc.approval.service.BpmApprovalService;
import com.drarenor.athena.atmc.common.dao.BpmActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityStepMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.BpmActivityWorkitem;
import com.drarenor.athena.atmc.common.domain.WorkflowInstance;
import com.drarenor.athena.atmc.common.domain.approval.ApprovalActivityDTO;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The history of a flow-engine process: its activities in the order they were created, each with
 * its approval steps and their work items.
 */
@Service
public class WorkflowTransformServiceImpl implements WorkflowTransformService {

    @Autowired
    private BpmActivityMapper bpmActivityMapper;

    @Autowired
    private BpmActivityStepMapper bpmActivityStepMapper;

    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;

    @Autowired
    private BpmApprovalService bpmApprovalService;

    @Override
    public List<ApprovalActivityDTO> getWorkflowHistoryList(WorkflowInstance workflowInstance) {
        List<ApprovalActivityDTO> history = new ArrayList<>();
        List<BpmActivity> activities = bpmActivityMapper.selectList(new QueryWrapper<BpmActivity>()
                .eq("process_serial_number", workflowInstance.getProcessSerialNumber()).orderByAsc("id"));
        // Each activity costs two more queries, one for work items and one for steps, so round
        // trips grow with the number of activities.
        for (BpmActivity activity : activities) {
            // Work items are loaded once per activity, and the whole list is handed to the
            // createStepDTO call of every step.
            List<BpmActivityWorkitem> workitems = bpmActivityWorkitemMapper.selectApprovalByBpmActivitySqlId(activity.getId());
            // A null activity state is reported as 0, and isReexecute is always false here.
            history.add(ApprovalActivityDTO.builder()
                    .id(activity.getId())
                    .bpmActivityId(activity.getActivityId())
                    .bpmActivityName(activity.getBpmnType())
                    .state(activity.getState() == null ? 0 : activity.getState())
                    .isReexecute(false)
                    .steps(bpmActivityStepMapper.selectApprovalByBpmActivitySqlId(activity.getId()).stream()
                            .map(step -> bpmApprovalService.createStepDTO(step, workitems)).collect(Collectors.toList()))
                    .build());
        }
        return history;
    }
}
