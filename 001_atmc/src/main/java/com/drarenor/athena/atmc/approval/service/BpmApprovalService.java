/*
 * Builds approval-progress views from locally stored BPM activity, step and work-item records, and
 * falls back to ptmBacklogTransformService when the local records are missing. getTaskApprovalList
 * lists the approval steps of one task activity. For activities not run by the task engine, it
 * also appends the theme-map approval nodes that come after the last recorded step, as pending.
 * programProgress builds activity-level progress for a backlog. It keeps only activities whose
 * data matches the requested keys, marks the first kept activity completed and appends pending
 * solve-plan activities. Both methods build steps with the same helper sequence: sign-before
 * entries, then the step, then sign-after entries.
 */
package com.drarenor.athena.atmc.approval.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.approval.model.ProcessInstanceDTO;
import com.drarenor.athena.atmc.approval.model.SignOffProgressDataDTO;
import com.drarenor.athena.atmc.approval.model.TaskAndSignRequestDTO;
import com.drarenor.athena.atmc.approval.model.TaskAndSignResponseDTO;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.BpmActivityStep;
import com.drarenor.athena.atmc.common.domain.BpmActivityWorkitem;
import com.drarenor.athena.atmc.common.domain.approval.ApprovalActivityDTO;
import com.drarenor.athena.atmc.common.domain.approval.ApprovalStepDTO;
import com.drarenor.athena.atmc.common.domain.approval.ApprovalWorkItemDTO;
import com.drarenor.athena.atmc.common.enums.BpmEngineCategory;
import com.drarenor.athena.atmc.http.domain.ActivityState;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmActivityResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmPageName;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmSolveActivtityDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmSolvePlanActivityDataDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.compress.utils.Lists;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class BpmApprovalService extends ApprovalParentService {

    private static final Logger log = LoggerFactory.getLogger(BpmApprovalService.class);

    @Override
    public List<ApprovalStepDTO> getTaskApprovalList(SignOffProgressDataDTO signOffProgressDataDTO, AuthoredUser user) {
        // Only the first process instance and its first TM activity id are used; empty arrays
        // throw ArrayIndexOutOfBoundsException.
        ProcessInstanceDTO processInstanceDTO = signOffProgressDataDTO.getProcessInstances()[0];
        String processSerialNumber = processInstanceDTO.getProcessSerialNumber();
        String tmActivityId = processInstanceDTO.getTmActivityIds()[0];
        Long workitemId = processInstanceDTO.getWorkitemId();
        BpmActivity bpmActivity = null;
        // With no workitemId, bpmActivity stays null, so the lookup below goes by TM activity id.
        if (workitemId != null) {
            bpmActivity = bpmActivityMapper.getPartialByWorkitemSqlId(workitemId);
        }

        List<BpmActivityStep> stepList = null;
        List<BpmActivityWorkitem> workitemList = null;
        // Task-engine activities fetch steps and work items by the activity's SQL id. All others
        // fetch them by tenant, serial number and TM activity id, and addStartPerfomrmer then
        // adjusts those two lists.
        if (bpmActivity != null && Objects.equals(bpmActivity.getEngineType(), BpmEngineCategory.TaskEngine.getCategory())) {
            stepList = bpmActivityStepMapper.selectApprovalByBpmActivitySqlId(bpmActivity.getId());
            workitemList = bpmActivityWorkitemMapper.selectApprovalByBpmActivitySqlId(bpmActivity.getId());

        } else {
            stepList = bpmActivityStepMapper.selectApprovalByTmActivityId(user.getTenantId(), processSerialNumber, tmActivityId);
            workitemList = bpmActivityWorkitemMapper.selectApprovalByTmActivityId(user.getTenantId(), processSerialNumber, tmActivityId);
            addStartPerfomrmer(stepList, workitemList);
        }

        List<ApprovalStepDTO> list = new ArrayList<>();
        // The local list is built only when steps exist and either no workitemId was given or its
        // activity was found. A workitemId with no local activity skips to the remote fallback at
        // the end.
        if (!CollectionUtils.isEmpty(stepList) && (workitemId == null || bpmActivity != null)) {
            ApprovalStepDTO lastItem = null;
            for (BpmActivityStep step : stepList) {
                // Per step, the order is: sign-before entries, the step itself, then sign-after
                // entries. processStepState sees the list before the step is added, so it can
                // compare against the entries that came before it.
                appendSignBeforeApprovalStep(list, step);
                ApprovalStepDTO stepDTO = createStepDTO(step, workitemList);
                // lastItem tracks the last real step, never a sign entry, and is used below to
                // find where the remaining nodes start.
                lastItem = stepDTO;
                processStepState(list, stepDTO);
                list.add(stepDTO);
                appendSignAfterApprovalStep(list, step);
            }
            //+++获取审核下一节点+++
            String lastItemActivityId = "";
            if (null != lastItem) {
                lastItemActivityId = lastItem.getBpmActivityId();
            }
            //存在-ADD-的数据，标识当前节点为新增，取其原节点id
            if (lastItemActivityId.contains("-ADD-")) {
                // An added node id such as "N1-ADD-x" is cut back to "N1" so it can match a
                // configured approve key.
                lastItemActivityId = lastItemActivityId.split("-ADD-")[0];
            }
            // Upcoming nodes are appended only for activities that are not run by the task engine.
            if (bpmActivity == null || !Objects.equals(bpmActivity.getEngineType(), BpmEngineCategory.TaskEngine.getCategory())) {
                // Looks up the task by serial number to get its theme-map task id. A null result
                // makes getTmTaskId throw NullPointerException.
                Task task = taskMapper.selectByProcessSerialNumber(user.getTenantId(), processSerialNumber);
                TmActivityResponseDTO tmActivityResponseDTO = themeMapService.getActivityAction(task.getTmTaskId(), tmActivityId, TmPageName.TASK_DETAIL_NAME.getValue());
                // Upcoming nodes come only from configurations with at least two approve entries.
                if (!CollectionUtils.isEmpty(tmActivityResponseDTO.getApproves()) && tmActivityResponseDTO.getApproves().size() > 1) {
                    boolean isFind = false;
                    // Entries after the one matching the last step are appended as pending (state
                    // 0). For example, with approves [A,B,C] and a last step of B, only C is
                    // appended.
                    for (int i = 0; i < tmActivityResponseDTO.getApproves().size(); i++) {
                        TmActivityResponseDTO.Approves approve = tmActivityResponseDTO.getApproves().get(i);
                        if (isFind) {
                            ApprovalStepDTO activity = ApprovalStepDTO.builder()
                                    .bpmActivityId(approve.getKey())
                                    .bpmActivityName(approve.getTitle())
                                    .state(0)
                                    .isReexecute(false)
                                    .build();
                            list.add(activity);
                        } else if (Objects.equals(lastItemActivityId, approve.getKey())) {
                            isFind = true;
                        }
                    }
                    // When no entry matches the last step, every configured approve entry is
                    // appended as pending.
                    if (!isFind) {
                        for (TmActivityResponseDTO.Approves approve : tmActivityResponseDTO.getApproves()) {
                            ApprovalStepDTO activity = ApprovalStepDTO.builder()
                                    .bpmActivityId(approve.getKey())
                                    .bpmActivityName(approve.getTitle())
                                    .state(0)
                                    .isReexecute(false)
                                    .build();
                            list.add(activity);
                        }
                    }
                }
            }
            return list;

        }
        // Reached when there are no local steps, or when a workitemId had no local activity.
        return ptmBacklogTransformService.getTaskApprovalList(workitemId);
    }

    public List<ApprovalActivityDTO> programProgress(Map<String, Object> approvalStateMap, AuthoredUser user) {
        List<ApprovalActivityDTO> list = new ArrayList<>();
        // backlogId must be a Long. dataKeys is split on ';', so "a;b" gives ["a","b"].
        // originalQueryVariableName names the key in each activity's data that holds the records
        // to match.
        Long backlogId = (Long) approvalStateMap.get("backlogId");
        String[] dataKeys = approvalStateMap.get("dataKeys").toString().split(";");
        String key = (String) approvalStateMap.get("originalQueryVariableName");
        List<BpmActivity> activityList = bpmActivityMapper.selectApprovalByBacklogId(backlogId);
        List<BpmActivityStep> stepList = bpmActivityStepMapper.selectApprovalByBacklogId(backlogId);
        List<BpmActivityWorkitem> workitemList = bpmActivityWorkitemMapper.selectApprovalByBacklogId(backlogId);
        // The remote fallback applies only when all three local lists are empty; if only some are
        // empty, local processing continues.
        if (CollectionUtils.isEmpty(activityList)
                && CollectionUtils.isEmpty(stepList)
                && CollectionUtils.isEmpty(workitemList)) {
            return ptmBacklogTransformService.programProgress(approvalStateMap, user);
        }
        String detailField = null;
        // detailField comes from the first activity only and applies to all of them; it stays
        // null when that activity has no data.
        if (!CollectionUtils.isEmpty(activityList)) {
            BpmActivity activity = activityList.get(0);
            if (activity.getData() != null && activity.getData().containsKey("detailField")) {
                detailField = activity.getData().getString("detailField");
            }
        }
        ApprovalActivityDTO lastItem = null;
        for (BpmActivity bpmActivity : activityList) {
            boolean isValid = false;
            // An activity whose originalBacklogId is 0 is always kept. Any other activity is kept
            // only if its data under the key is an object, or an array with an element, that
            // passes hasData.
            if (bpmActivity.getOriginalBacklogId().equals(0L)) {
                isValid = true;
            } else {
                JSONObject bpmData = bpmActivity.getData();
                if (bpmData != null && bpmData.containsKey(key)) {
                    Object workData = bpmData.get(key);
                    if (workData instanceof JSONObject) {
                        if (hasData(detailField, dataKeys, approvalStateMap, (JSONObject) workData)) {
                            isValid = true;
                        }
                    } else if (workData instanceof JSONArray) {
                        JSONArray workArray = (JSONArray) workData;
                        for (Object workItem : workArray) {
                            // Array elements are cast to JSONObject, so an element of any other
                            // type throws ClassCastException.
                            if (hasData(detailField, dataKeys, approvalStateMap, (JSONObject) workItem)) {
                                isValid = true;
                                break;
                            }
                        }
                    }
                }
            }
            if (!isValid) {
                continue;
            }
            ApprovalActivityDTO activityDTO = ApprovalActivityDTO.builder()
                    .id(bpmActivity.getId())
                    .bpmActivityId(bpmActivity.getActivityId())
                    .bpmActivityName(bpmActivity.getBpmnType())
                    .state(bpmActivity.getState())
                    .isReexecute(false)
                    .build();
            // processActivityState sees the list before this activity is added, which is the same
            // order used for steps.
            processActivityState(list, activityDTO, bpmActivity);
            list.add(activityDTO);
            lastItem = activityDTO;
            List<ApprovalStepDTO> stepDTOList = new ArrayList<>();
            // Steps belong to an activity when their activityId equals the activity's SQL id, not
            // its BPM activity id.
            for (BpmActivityStep step : stepList) {
                if (step.getActivityId().equals(bpmActivity.getId())) {
                    appendSignBeforeApprovalStep(stepDTOList, step);
                    ApprovalStepDTO stepDTO = createStepDTO(step, workitemList);
                    processStepState(stepDTOList, stepDTO);
                    stepDTOList.add(stepDTO);
                    appendSignAfterApprovalStep(stepDTOList, step);
                }
            }
            // A lone step with the same BPM id as its activity is folded into the activity: its
            // work items move up and steps stays unset.
            if (stepDTOList.size() == 1 && Objects.equals(activityDTO.getBpmActivityId(), stepDTOList.get(0).getBpmActivityId())) {
                activityDTO.setWorkitemList(stepDTOList.get(0).getWorkitemList());
            } else {
                activityDTO.setSteps(stepDTOList);
            }
            // A list size of 1 means this is the first kept activity. It, its steps and all their
            // work items are forced to completed.
            if (list.size() == 1) {
                activityDTO.setState(ActivityState.COMPLETED.getValue());
                if (!CollectionUtils.isEmpty(activityDTO.getSteps())) {
                    for (ApprovalStepDTO step : activityDTO.getSteps()) {
                        step.setState(ActivityState.COMPLETED.getValue());
                        if (!CollectionUtils.isEmpty(step.getWorkitemList())) {
                            for (ApprovalWorkItemDTO workitem : step.getWorkitemList()) {
                                workitem.setState(ActivityState.COMPLETED.getValue());
                            }
                        }
                    }
                } else if (!CollectionUtils.isEmpty(activityDTO.getWorkitemList())) {
                    for (ApprovalWorkItemDTO workitem : activityDTO.getWorkitemList()) {
                        workitem.setState(ActivityState.COMPLETED.getValue());
                    }
                }
            }
        }
        //第一个节点始终标记为已完成
        if (list.size() > 1) {
            // After the loop, the first activity is marked completed again. Its own work items are
            // updated if it holds them directly; otherwise only its steps' state is set.
            Optional firstItemOption = list.stream().findFirst();
            ApprovalActivityDTO firstItem = (ApprovalActivityDTO) (firstItemOption.orElseGet(firstItemOption::get));
            firstItem.setState(ActivityState.COMPLETED.getValue());
            if (!CollectionUtils.isEmpty(firstItem.getWorkitemList())) {
                for (ApprovalWorkItemDTO workitem : firstItem.getWorkitemList()) {
                    workitem.setState(ActivityState.COMPLETED.getValue());
                }
            } else if (!CollectionUtils.isEmpty(firstItem.getSteps())) {
                for (ApprovalStepDTO step : firstItem.getSteps()) {
                    step.setState(ActivityState.COMPLETED.getValue());
                }
            }
        }

        //+++++++获取下一节点++++++
        BpmActivity bpmActivity = bpmActivityMapper.getPartialByWorkitemSqlId(backlogId);
        // backlogId is passed as the work-item SQL id. Pending next activities are added only when
        // no activity comes back or it is not run by the task engine.
        if (bpmActivity == null || !Objects.equals(bpmActivity.getEngineType(), BpmEngineCategory.TaskEngine.getCategory())) {
            String solvePlanFieldValue = "";
            if (approvalStateMap.get("solvePlanFieldValue") != null) {
                solvePlanFieldValue = approvalStateMap.get("solvePlanFieldValue").toString();
            }
            String solvePlanDataName = "";
            // The solve-plan data name is read only from the first activity's taskProblematicData
            // entry.
            if (!CollectionUtils.isEmpty(activityList) && activityList.get(0).getData() != null && activityList.get(0).getData().get("taskProblematicData") != null) {
                solvePlanDataName = activityList.get(0).getData().getString("taskProblematicData");
            }

            TmSolvePlanActivityDataDTO solveActivitiesDTO = null;
            // The theme map is queried only when both the data name and the field value are
            // non-empty; otherwise nothing is appended below.
            if (StringUtils.isNotEmpty(solvePlanDataName) && StringUtils.isNotEmpty(solvePlanFieldValue)) {
                solveActivitiesDTO = themeMapService.getSolvePlanActivities(solvePlanDataName, solvePlanFieldValue);
            }
            //按照优先级排序
            if (solveActivitiesDTO != null) {
                // Sorts in place by ascending sequence, so sequences 3,1,2 become 1,2,3 before
                // matching.
                solveActivitiesDTO.getActivities().sort((o1, o2) -> o1.getSequence() - o2.getSequence());
            }

            // No activity passed the filter, so no position exists to continue from, and nothing
            // is appended.
            if (lastItem != null) {
                boolean isFind = false;
                if (solveActivitiesDTO != null) {
                    // Activities after the one matching the last kept activity are appended as
                    // pending. For example, sorted [S1,S2,S3] with a last kept activity of S1
                    // appends S2 and S3.
                    for (int i = 0; i < solveActivitiesDTO.getActivities().size(); i++) {
                        TmSolveActivtityDTO tmActivity = solveActivitiesDTO.getActivities().get(i);
                        if (isFind) {
                            ApprovalActivityDTO activity = ApprovalActivityDTO.builder()
                                    .bpmActivityId(tmActivity.getActivityId())
                                    .bpmActivityName(tmActivity.getActivityName())
                                    .state(0)
                                    .isReexecute(false)
                                    .build();
                            list.add(activity);
                        } else if (Objects.equals(lastItem.getBpmActivityId(), tmActivity.getActivityId())) {
                            isFind = true;
                        }
                    }
                }
                // If nothing matched, every solve-plan activity is appended as pending, in
                // sequence order.
                if (!isFind) {
                    if (solveActivitiesDTO != null) {
                        for (TmSolveActivtityDTO tmActivity : solveActivitiesDTO.getActivities()) {
                            ApprovalActivityDTO activity = ApprovalActivityDTO.builder()
                                    .bpmActivityId(tmActivity.getActivityId())
                                    .bpmActivityName(tmActivity.getActivityName())
                                    .state(0)
                                    .isReexecute(false)
                                    .build();
                            list.add(activity);
                        }
                    }
                }
            }
        }

        return list;
    }

    @Override
    public List<TaskAndSignResponseDTO> getTaskApprovalAndSignList(TaskAndSignRequestDTO taskAndSignRequestDTO, AuthoredUser user, List<String> tmProjectCodeList, Set<Long> bkList) {
        List<TaskAndSignResponseDTO> result = new ArrayList<>();
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("tenantId", user.getTenantId());
        paramMap.put("taskCodes", taskAndSignRequestDTO.getTaskCodes());
        paramMap.put("tmProjectCodes", tmProjectCodeList.stream().distinct().collect(Collectors.toList()));



        if (CollectionUtils.isEmpty(bkList)) {
            return result;
        }

        paramMap.put("workitemIds", bkList);
        List<Map> approvalTasks = Lists.newArrayList();

        // Unlike the remote variant, the local mapper receives paramMap with its keys unchanged:
        // tenantId, taskCodes, tmProjectCodes and workitemIds.
        List<Map> flowEngineApprovalTasks = bpmActivityWorkitemMapper.queryApprovalTask(paramMap);
        if (!CollectionUtils.isEmpty(flowEngineApprovalTasks)) {
            approvalTasks.addAll(flowEngineApprovalTasks);
        }

        approvalTasks.forEach(map -> {
            // Each row must hold non-null processSerialNumber, tmActivityId and bpmActivityName
            // values, and a Long workitemId, or building the entry throws.
            ProcessInstanceDTO processInstanceDTO = ProcessInstanceDTO.builder()
                    .processSerialNumber(map.get("processSerialNumber").toString())
                    .tmActivityIds(new String[]{map.get("tmActivityId").toString()})
                    .workitemId((Long) map.get("workitemId")).build();
            SignOffProgressDataDTO signOffProgressDataDTO = SignOffProgressDataDTO.builder().processInstances(new ProcessInstanceDTO[]{processInstanceDTO}).build();
            // Each entry's approvals come from the two-argument overload, called with a
            // one-instance request built from the row.
            TaskAndSignResponseDTO dto = TaskAndSignResponseDTO.builder().taskCode(map.get("tmActivityId").toString()).taskName(map.get("bpmActivityName").toString()).taskApprovals(getTaskApprovalAndSignList(signOffProgressDataDTO, user)).build();
            // Business keys are fetched per work item, and only their "bk" values are kept; when
            // none are found, the field stays unset.
            List<Map> bks = bkTaskActivityService.selectBusinessKeyByTaskId(user.getTenantId(), (Long) map.get("workitemId"));
            if (!CollectionUtils.isEmpty(bks)){
                dto.setTaskBusinessKeys(bks.stream().map(y ->y.get("bk") ).collect(Collectors.toList()));
            }
            result.add(dto);
        });
        // Logs the request, the work-item ids and the built result as JSON after every row is
        // processed.
        log.info("【getTaskApprovalAndSignList result】 reportData：{},bkData：{},result：{}", JsonUtils.objectToString(taskAndSignRequestDTO), JsonUtils.objectToString(bkList), JsonUtils.objectToString(result));

        return result;
    }


}
