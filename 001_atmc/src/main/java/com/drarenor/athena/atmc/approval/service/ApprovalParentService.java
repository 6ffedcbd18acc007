/*
 * Base for each engine's approval-list service; subclasses supply the two abstract list methods,
 * and the shared methods do the rest. The shared methods turn flow-engine steps and their work
 * items into ApprovalStepDTOs, append signers kept in a step's data, and mark repeated activities
 * and steps as re-executions. They also pick request rows by data keys and decide whether a
 * request is PTM or the flow engine's. The re-execution checks compare against the list built so
 * far, so the entry being checked must not be in it yet. getTaskApprovalByTaskIds runs the
 * subclass's getTaskApprovalList once per id, with a null user.
 */
package com.drarenor.athena.atmc.approval.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.atmc.approval.model.ProcessInstanceDTO;
import com.drarenor.athena.atmc.approval.model.TaskAndSignResponseDTO;
import com.drarenor.athena.atmc.common.bk.service.BkTaskActivityService;
import com.drarenor.athena.atmc.common.dao.BpmActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityStepMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.domain.ActivityDefine;
import com.drarenor.athena.atmc.common.domain.approval.ApprovalWorkItemDTO;
import com.drarenor.athena.atmc.common.enums.FlowEngineTableEnum;
import com.drarenor.athena.atmc.common.enums.WorkitemState;
import com.drarenor.athena.atmc.common.service.ptm.PtmBacklogTransformService;
import com.drarenor.athena.atmc.common.util.engine.AnalysisEngineTypeUtils;
import com.drarenor.athena.atmc.dao.ActivityDefineMapper;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmAppDTO;
import org.springframework.beans.factory.annotation.Autowired;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.approval.model.SignOffProgressDataDTO;
import com.drarenor.athena.atmc.approval.model.TaskAndSignRequestDTO;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.BpmActivityStep;
import com.drarenor.athena.atmc.common.domain.BpmActivityWorkitem;
import com.drarenor.athena.atmc.common.domain.approval.ApprovalActivityDTO;
import com.drarenor.athena.atmc.common.domain.approval.ApprovalStepDTO;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.util.CollectionUtils;

/**
 * Approval lists shared by the engines. A flow-engine step (bpm_activity_step) lists its
 * approvers as work items; its data may carry the signers added before or after it ("signBefore",
 * "signAfter": lists of {activityId, activityName, state, performerId, performerName}).
 */
public abstract class ApprovalParentService {

    /**
     * Keys in a step's data that hold the signers appended by appendSigners.
     */
    static final String SIGN_BEFORE = "signBefore";
    static final String SIGN_AFTER = "signAfter";

    @Autowired
    protected BkTaskActivityService bkTaskActivityService;

    @Autowired
    protected BpmActivityMapper bpmActivityMapper;

    @Autowired
    protected BpmActivityStepMapper bpmActivityStepMapper;

    @Autowired
    protected BpmActivityWorkitemMapper bpmActivityWorkitemMapper;

    @Autowired
    protected PtmBacklogTransformService ptmBacklogTransformService;

    @Autowired
    protected TaskMapper taskMapper;

    @Autowired
    protected ThemeMapService themeMapService;

    /**
     * Private and used only by checkTaskAndSign to map task definitions to projects.
     */
    @Autowired
    private ActivityDefineMapper activityDefineMapper;

    /**
     * Takes project codes and card ids of the kind checkTaskAndSign and getBkList return; each
     * engine builds its own answer.
     */
    public abstract List<TaskAndSignResponseDTO> getTaskApprovalAndSignList(TaskAndSignRequestDTO taskAndSignRequestDTO, AuthoredUser user, List<String> tmProjectCodeList, Set<Long> bkList);

    /**
     * Implementations must accept a null user, since getTaskApprovalByTaskIds passes one.
     */
    public abstract List<ApprovalStepDTO> getTaskApprovalList(SignOffProgressDataDTO signOffProgressDataDTO, AuthoredUser user);

    /**
     * The approval steps of one task, as this engine lists them.
     */
    public List<ApprovalStepDTO> getTaskApprovalAndSignList(SignOffProgressDataDTO signOffProgressDataDTO, AuthoredUser user) {
        // Subclasses can override this to add signers; by default it is just the plain approval
        // list.
        return getTaskApprovalList(signOffProgressDataDTO, user);
    }

    /**
     * The first step is where the process started: when it has no work item, each of its
     * performers is shown as a completed approver.
     */
    public void addStartPerfomrmer(List<BpmActivityStep> stepList, List<BpmActivityWorkitem> workitemList) {
        // A null work item list returns at once, because rows added to it would be lost. An empty
        // list goes on and gets the start performers.
        if (CollectionUtils.isEmpty(stepList) || workitemList == null) {
            return;
        }
        BpmActivityStep start = stepList.get(0);
        // The start step is skipped when it has no performers, or when any work item already
        // belongs to it. A second call on the same lists therefore adds nothing.
        if (start.getPerformerId() == null || workitemList.stream().anyMatch(w -> Objects.equals(w.getActivityStepId(), start.getId()))) {
            return;
        }
        for (Object performer : start.getPerformerId()) {
            // A performer may be a JSON object or a plain id. {"performerId":"u1"} without a name
            // gets the name "u1", and a plain "u1" gives id and name "u1".
            String performerId = performer instanceof JSONObject ? ((JSONObject) performer).optString("performerId") : String.valueOf(performer);
            String performerName = performer instanceof JSONObject ? ((JSONObject) performer).optString("performerName", performerId) : performerId;
            // Each start performer is shown as completed, in group 0, closed at the step's
            // creation time.
            workitemList.add(BpmActivityWorkitem.builder().activityStepId(start.getId()).groupId(0L)
                    .performerId(performerId).performerName(performerName)
                    .state(WorkitemState.COMPLETED.getValue()).closedTime(start.getCreateTime()).build());
        }
    }

    /**
     * Signers go to the end of the list, so whether they appear before or after the step depends
     * on when the caller appends them.
     */
    public void appendSignAfterApprovalStep(List<ApprovalStepDTO> list, BpmActivityStep step) {
        appendSigners(list, step, SIGN_AFTER);
    }

    public void appendSignBeforeApprovalStep(List<ApprovalStepDTO> list, BpmActivityStep step) {
        appendSigners(list, step, SIGN_BEFORE);
    }

    /**
     * The project definitions the request's task definitions belong to, limited to the request's
     * apps when it names any.
     */
    public List<String> checkTaskAndSign(TaskAndSignRequestDTO request, AuthoredUser user) {
        // No task codes gives an empty, mutable list without a query.
        if (CollectionUtils.isEmpty(request.getTaskCodes())) {
            return new ArrayList<>();
        }
        // Task codes are matched on tm_activity_id. Null project ids are dropped and repeats
        // removed, so three task codes in one project give one code.
        List<String> projectCodes = activityDefineMapper.selectList(new QueryWrapper<ActivityDefine>().in("tm_activity_id", request.getTaskCodes()))
                .stream().map(ActivityDefine::getTmTaskId).filter(Objects::nonNull).distinct().collect(Collectors.toList());
        if (CollectionUtils.isEmpty(request.getAppCodes())) {
            return projectCodes;
        }
        // Makes one ThemeMapService call per project code. A project is kept if any of its apps is
        // among the request's app codes; a null app list drops it.
        return projectCodes.stream().filter(code -> {
            List<TmAppDTO> apps = themeMapService.getAppsByProjectIdForFlowEngine(code);
            return apps != null && apps.stream().anyMatch(app -> request.getAppCodes().contains(app.getAppCode()));
        }).collect(Collectors.toList());
    }

    public ApprovalStepDTO createStepDTO(BpmActivityStep step, List<BpmActivityWorkitem> workitemList) {
        // Only the work items whose step id equals this step's id are shown under it.
        List<ApprovalWorkItemDTO> workitems = new ArrayList<>();
        if (workitemList != null) {
            for (BpmActivityWorkitem workitem : workitemList) {
                if (Objects.equals(workitem.getActivityStepId(), step.getId())) {
                    workitems.add(toWorkItemDTO(workitem.getState(), workitem.getPerformerId(), workitem.getPerformerName(), workitem));
                }
            }
        }
        // A state stored on the step wins. Otherwise all items at or above COMPLETED give
        // COMPLETED, no items give 0, and anything else gives 1. For example, one completed and
        // one open item give 1.
        int state;
        if (step.getState() != null) {
            state = step.getState();
        } else if (!workitems.isEmpty() && workitems.stream().allMatch(w -> w.getState() >= WorkitemState.COMPLETED.getValue())) {
            state = WorkitemState.COMPLETED.getValue();
        } else {
            state = workitems.isEmpty() ? 0 : 1;
        }
        // isReexecute starts false; processStepState sets it once the step is compared with the
        // list.
        return ApprovalStepDTO.builder().bpmActivityId(step.getBpmActivityId()).bpmActivityName(step.getBpmActivityName())
                .state(state).isReexecute(false).workitemList(workitems).build();
    }

    /**
     * The cards (task ids) whose business keys match any of the request's keys.
     */
    public Set<Long> getBkList(TaskAndSignRequestDTO request, AuthoredUser user) {
        // A set, so cards found through several keys are counted once; no keys gives an empty set
        // without a lookup.
        Set<Long> cardIds = new HashSet<>();
        if (CollectionUtils.isEmpty(request.getBusinessKeys())) {
            return cardIds;
        }
        List<Map> rows = bkTaskActivityService.selectTaskIdByBusinessKeyFuzzyV2(user.getTenantId(), "workitem", request.getBusinessKeys());
        // Rows whose cardId is missing or can't be read as a number are skipped.
        for (Map row : rows) {
            Long cardId = MapUtils.getLong(row, "cardId");
            if (cardId != null) {
                cardIds.add(cardId);
            }
        }
        return cardIds;
    }

    /**
     * The approval steps of each task (work item) id, in the order asked.
     */
    public Map<Long, List<ApprovalStepDTO>> getTaskApprovalByTaskIds(List<Long> taskIds) {
        // LinkedHashMap keeps the request's order. A repeated id is computed again and keeps its
        // first position.
        Map<Long, List<ApprovalStepDTO>> result = new LinkedHashMap<>();
        for (Long taskId : taskIds) {
            // Each id is looked up as a single process instance carrying only the work item id.
            ProcessInstanceDTO instance = ProcessInstanceDTO.builder().workitemId(taskId).build();
            result.put(taskId, getTaskApprovalList(SignOffProgressDataDTO.builder().processInstances(new ProcessInstanceDTO[]{instance}).build(), null));
        }
        return result;
    }

    /**
     * Whether a row of the work data is one of the requested rows: every data key has the value
     * of the request. With a detail field, any row of the details may match.
     */
    public boolean hasData(String detailField, String[] dataKeys, Map<String, Object> approvalStateMap, JSONObject workData) {
        // The detail field is used only when its value is a JSONArray; otherwise the whole work
        // data is compared. Entries that are not objects are skipped, and an empty array matches
        // nothing.
        if (StringUtils.isNotBlank(detailField) && workData.get(detailField) instanceof JSONArray) {
            for (Object detail : workData.getJSONArray(detailField)) {
                if (detail instanceof JSONObject && matches(dataKeys, approvalStateMap, (JSONObject) detail)) {
                    return true;
                }
            }
            return false;
        }
        return matches(dataKeys, approvalStateMap, workData);
    }

    /**
     * PTM when the caller gives the flow data itself (baseline), or the work item or process is
     * not the flow engine's.
     */
    public boolean isPtm(SignOffProgressDataDTO signOffProgressDataDTO, AuthoredUser user) {
        // The checks run in order: given flow data, then missing instances, then the first
        // instance's work item id, then the PTM work item or missing serial number, and last the
        // process serial.
        if (MapUtils.isNotEmpty(signOffProgressDataDTO.getData())) {
            return true;
        }
        ProcessInstanceDTO[] instances = signOffProgressDataDTO.getProcessInstances();
        if (instances == null || instances.length == 0) {
            return true;
        }
        ProcessInstanceDTO instance = instances[0];
        // Only the first instance is looked at; its work item id is checked against the flow
        // engine's work item table.
        if (instance.getWorkitemId() != null) {
            return AnalysisEngineTypeUtils.isPtm(instance.getWorkitemId(), FlowEngineTableEnum.bpmActivityWorkitem);
        }
        if (instance.getPtmWorkItemId() != null || StringUtils.isBlank(instance.getProcessSerialNumber())) {
            return true;
        }
        return AnalysisEngineTypeUtils.isPtm(Collections.singletonList(instance.getProcessSerialNumber()), FlowEngineTableEnum.bpmProcess);
    }

    /**
     * PTM when the backlog of the progress request is no flow-engine work item.
     */
    public boolean isPtm(Map<String, Object> approvalStateMap) {
        // backlogId is read as a Long; a missing or non-numeric value becomes null and is passed
        // on as such.
        return AnalysisEngineTypeUtils.isPtm(MapUtils.getLong(approvalStateMap, "backlogId"), FlowEngineTableEnum.bpmActivityWorkitem);
    }

    /**
     * An activity met again (same id as one listed before) is a re-execution.
     */
    public void processActivityState(List<ApprovalActivityDTO> list, ApprovalActivityDTO activityDTO, BpmActivity bpmActivity) {
        // The activity's state replaces the DTO's only when the activity has one.
        if (bpmActivity != null && bpmActivity.getState() != null) {
            activityDTO.setState(bpmActivity.getState());
        }
        // Matches on bpmActivityId against earlier entries, so activityDTO must not be in the list
        // yet or it would match itself.
        if (list.stream().anyMatch(a -> Objects.equals(a.getBpmActivityId(), activityDTO.getBpmActivityId()))) {
            activityDTO.setReexecute(true);
        }
    }

    /**
     * A step met again (same id as one listed before) is a re-execution.
     */
    public void processStepState(List<ApprovalStepDTO> list, ApprovalStepDTO stepDTO) {
        // Same rule as for activities: stepDTO must be checked before it is added to the list.
        if (list.stream().anyMatch(s -> Objects.equals(s.getBpmActivityId(), stepDTO.getBpmActivityId()))) {
            stepDTO.setReexecute(true);
        }
    }

    /**
     * Blank keys are skipped. Each other key needs a non-null request value and the key in the
     * row, and both must have the same text, so a request value 5 matches a row value "5". With no
     * non-blank keys nothing is compared and the row does not match.
     */
    private static boolean matches(String[] dataKeys, Map<String, Object> approvalStateMap, JSONObject row) {
        boolean compared = false;
        for (String key : dataKeys) {
            if (StringUtils.isBlank(key)) {
                continue;
            }
            Object wanted = approvalStateMap.get(key);
            if (wanted == null || !row.containsKey(key) || !String.valueOf(wanted).equals(row.optString(key))) {
                return false;
            }
            compared = true;
        }
        return compared;
    }

    private static void appendSigners(List<ApprovalStepDTO> list, BpmActivityStep step, String key) {
        // A step without data, or without an array under the key, adds nothing.
        if (step.getData() == null || !(step.getData().get(key) instanceof JSONArray)) {
            return;
        }
        for (Object item : step.getData().getJSONArray(key)) {
            if (!(item instanceof JSONObject)) {
                continue;
            }
            JSONObject signer = (JSONObject) item;
            // A signer without a state is shown with state 0.
            int state = signer.optInt("state", 0);
            List<ApprovalWorkItemDTO> workitems = new ArrayList<>();
            // A signer without a performer id still becomes a step, with an empty work item list.
            if (StringUtils.isNotBlank(signer.optString("performerId"))) {
                workitems.add(toWorkItemDTO(state, signer.optString("performerId"), signer.optString("performerName"), null));
            }
            // Signer steps are added as they are, without the re-execution check.
            list.add(ApprovalStepDTO.builder().bpmActivityId(signer.optString("activityId")).bpmActivityName(signer.optString("activityName"))
                    .state(state).isReexecute(false).workitemList(workitems).build());
        }
    }

    private static ApprovalWorkItemDTO toWorkItemDTO(int state, String performerId, String performerName, BpmActivityWorkitem workitem) {
        ApprovalWorkItemDTO dto = new ApprovalWorkItemDTO();
        dto.setState(state);
        dto.setPerformerId(performerId);
        dto.setPerformerName(performerName);
        // Only real work items have a closed time; signers from step data have none.
        dto.setClosedTime(workitem == null ? null : workitem.getClosedTime());
        return dto;
    }
}
