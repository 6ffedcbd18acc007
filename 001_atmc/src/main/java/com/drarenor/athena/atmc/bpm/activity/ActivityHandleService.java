/*
 * Turns step messages from the flow engine into stored activities, steps, work items and backlogs,
 * and closes them as they finish. applyStepChange is the main path. It resolves the task by
 * process serial number, then reuses or creates the activity definition, the open activity and the
 * open step. It then walks the message's performers, adding a work item and backlog for each new
 * one and closing the items of those reported done. Closing runs from work item (with its
 * performer's backlogs) to step to activity, and closeActivityIfDone closes an activity only once
 * a fresh read finds no open work item. Events are posted on the async event bus after the rows
 * are written.
 */
package com.drarenor.athena.atmc.bpm.activity;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.auth.service.TokenVerifyService;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.backlog.CloseBacklogService;
import com.drarenor.athena.atmc.backlog.CreateBacklogService;
import com.drarenor.athena.atmc.bpm.ActivitySubState;
import com.drarenor.athena.atmc.bpm.domain.BpmActivityClosedDTO;
import com.drarenor.athena.atmc.bpm.process.impl.BpmProcessProjectServiceImpl;
import com.drarenor.athena.atmc.common.dao.BacklogMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityStepMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.dao.BpmProcessMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.domain.ActivityDefine;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.BpmActivityStep;
import com.drarenor.athena.atmc.common.domain.BpmActivityWorkitem;
import com.drarenor.athena.atmc.common.domain.BpmProcess;
import com.drarenor.athena.atmc.common.domain.bpm.BpmActivityStepDTO;
import com.drarenor.athena.atmc.common.domain.eventbus.ActivityEventDTO;
import com.drarenor.athena.atmc.common.domain.eventbus.BacklogEventDTO;
import com.drarenor.athena.atmc.common.domain.eventbus.OperatorType;
import com.drarenor.athena.atmc.common.enums.BpmEngineCategory;
import com.drarenor.athena.atmc.common.enums.WorkitemState;
import com.drarenor.athena.atmc.dao.ActivityDefineMapper;
import com.drarenor.athena.atmc.enentbus.ActivityEvent;
import com.drarenor.athena.atmc.enentbus.BacklogEvent;
import com.drarenor.athena.atmc.enentbus.EmailBpmActivityEvent;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.domain.Activity;
import com.drarenor.athena.atmc.http.domain.Backlog;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import com.google.common.eventbus.AsyncEventBus;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Keeps the activities of flow-engine processes. A step message stores the activity (bpm_activity,
 * with its activity_define), the step and one work item per new performer, each with its backlog;
 * new work items raise the backlog, activity and e-mail events. A performer or a step reported
 * done (state 3 and above) closes its work items and backlogs.
 * The activity data may carry its definition: "overdueRules" (list) and "merge" (boolean).
 */
@Service
public class ActivityHandleService implements IActivityHandleService {

    private static final Logger log = LoggerFactory.getLogger(ActivityHandleService.class);

    @Autowired
    private TaskMapper taskMapper;

    @Autowired
    private BpmProcessMapper bpmProcessMapper;

    @Autowired
    private BpmActivityMapper bpmActivityMapper;

    @Autowired
    private BpmActivityStepMapper bpmActivityStepMapper;

    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;

    @Autowired
    private BacklogMapper backlogMapper;

    @Autowired
    private ActivityDefineMapper activityDefineMapper;

    @Autowired
    private CreateBacklogService createBacklogService;

    @Autowired
    private CloseBacklogService closeBacklogService;

    @Autowired
    private BpmProcessProjectServiceImpl bpmProcessProjectService;

    @Autowired
    private TokenVerifyService tokenVerifyService;

    @Autowired
    private UserService userService;

    @Autowired
    private MessageUtils messageUtils;

    @Autowired
    private AsyncEventBus asyncEventBus;

    /**
     * 中止任务: ends the process of the task (data: processSerialNumber, or taskId; comment).
     */
    public void abortTask(Map<String, Object> data, AuthoredUser user) {
        // A processSerialNumber in the data wins. The task is read by taskId only when the serial
        // number is blank.
        String processSerialNumber = MapUtils.getString(data, "processSerialNumber");
        if (StringUtils.isBlank(processSerialNumber) && MapUtils.getLong(data, "taskId") != null) {
            Task task = taskMapper.selectById(MapUtils.getLong(data, "taskId"));
            processSerialNumber = task == null ? null : task.getProcessSerialNumber();
        }
        // When no serial number is given or found, nothing is closed and no error is raised.
        if (StringUtils.isBlank(processSerialNumber)) {
            return;
        }
        // The process is closed through the project service as a one-element batch, together with
        // the caller's comment.
        Map<String, Object> request = new HashMap<>();
        request.put("processSerialNumbers", Collections.singletonList(processSerialNumber));
        request.put("comment", MapUtils.getString(data, "comment"));
        bpmProcessProjectService.closeProject(request, user);
    }

    @Override
    public void changed(List<BpmActivityStepDTO> bpmActivityStepDTOList) {
        // A null list is ignored.
        if (bpmActivityStepDTOList == null) {
            return;
        }
        for (BpmActivityStepDTO dto : bpmActivityStepDTOList) {
            // Each message is applied with the user of its own token, or the current user, and
            // always as FlowEngine. A message that throws, such as one whose task is not stored
            // yet, stops the messages after it.
            applyStepChange(dto, tokenVerifyService.currentOrTokenUser(dto.getToken()), BpmEngineCategory.FlowEngine);
        }
    }

    /**
     * Closes the given open work items of the activity (all of them when none are given); the
     * activity closes once none is open. An empty result is success, else the failure text.
     */
    @Override
    public String closeActivity(BpmActivityClosedDTO bpmActivityClosedDTO, AuthoredUser currentUser, List<BpmActivityWorkitem> bpmActivityWorkitemList) {
        // Only the first open activity for the serial number and activity id is used. When none is
        // found, the localized not-found text is returned instead of an exception.
        BpmActivity activity = bpmActivityMapper.selectFirstUnClosedByProcessSerialNumberAndActivityId(
                bpmActivityClosedDTO.getProcessSerialNumber(), bpmActivityClosedDTO.getActivityId());
        if (activity == null) {
            return messageUtils.getMessage("exception.not.find.activity.card");
        }
        // A null or empty list means every work item of the activity. closeWorkitem skips items
        // already completed, so those keep their close data.
        List<BpmActivityWorkitem> workitems = CollectionUtils.isEmpty(bpmActivityWorkitemList)
                ? bpmActivityWorkitemMapper.selectByBpmActivitySqlId(activity.getId()) : bpmActivityWorkitemList;
        for (BpmActivityWorkitem workitem : workitems) {
            // Each item is closed as completed, with sub-state END_TERMINATION and no action id.
            closeWorkitem(workitem, WorkitemState.COMPLETED.getValue(), ActivitySubState.END_TERMINATION.getCode(), null);
        }
        // The activity and its backlogs close only if a fresh read finds no open work item. For
        // example, when a caller passes two of three open items, the third keeps the activity open
        // and no event is posted.
        if (closeActivityIfDone(activity, WorkitemState.COMPLETED.getValue())) {
            postActivityEvent(activity, null, null, null, currentUser);
        }
        return "";
    }

    @Override
    public String closeActivity(BpmActivityClosedDTO bpmActivityClosedDTO, AuthoredUser currentUser) {
        // A null list means all work items of the activity are closed.
        return closeActivity(bpmActivityClosedDTO, currentUser, null);
    }

    /**
     * 关闭Bpm步骤中的待办: closes the open work items and backlogs of the work item's step.
     */
    public void closeBpmActivityByBacklog(Long backlogId, AuthoredUser user) {
        // backlogId is read as a work item primary key, and an unknown id does nothing.
        BpmActivityWorkitem workitem = bpmActivityWorkitemMapper.selectById(backlogId);
        if (workitem == null) {
            return;
        }
        // After the close service runs for the step, every backlog of that step still open is
        // marked closed with the current time, whoever its performer is.
        closeBacklogService.closeSingOrWorkitemByBpmStepId(workitem.getActivityStepId());
        backlogMapper.update(null, new UpdateWrapper<Backlog>().eq("bpm_activity_step_id", workitem.getActivityStepId())
                .eq("closed", false).set("closed", true).set("closed_time", LocalDateTime.now()));
    }

    /**
     * The lock key that serializes steps of a merged activity (one backlog for many processes)
     * in a tenant; null when the activity is not merged.
     */
    public String getMergeTaskKey(List<BpmActivityStepDTO> bpmActivityStepDTOList, AuthoredUser user) {
        // An empty or null list gives no key.
        if (CollectionUtils.isEmpty(bpmActivityStepDTOList)) {
            return null;
        }
        // Only the first message is read, and the key is built from it alone.
        BpmActivityStepDTO dto = bpmActivityStepDTOList.get(0);
        String tenantId = tenantOf(dto, user);
        Task task = taskMapper.selectByProcessSerialNumber(tenantId, dto.getProcessSerialNumber());
        if (task == null) {
            return null;
        }
        ActivityDefine define = activityDefineMapper.selectByTaskSqlIdAndActivityId(task.getId(), dto.getActivityId());
        // A stored definition's merge flag wins. Without a definition, the message data's "merge"
        // flag decides, and missing data means false.
        boolean merge = define != null ? define.isMerge() : dto.getData() != null && dto.getData().optBoolean("merge");
        // Example: tenant "t1", tmTaskId "pd1" and activity "a1" give "atmc:mergeTask:t1.pd1.a1".
        return merge ? MessageFormat.format("atmc:mergeTask:{0}.{1}.{2}", tenantId, task.getTmTaskId(), dto.getActivityId()) : null;
    }

    /**
     * Stores the step change of the message for the engine; returns the work items it added.
     */
    public List<BpmActivityWorkitem> applyStepChange(BpmActivityStepDTO dto, AuthoredUser user, BpmEngineCategory engine) {
        // The message's tenant is preferred over the user's, and the task is looked up within that
        // tenant.
        String tenantId = tenantOf(dto, user);
        // A message whose task is not stored yet fails here, before any row is written.
        Task task = taskMapper.selectByProcessSerialNumber(tenantId, dto.getProcessSerialNumber());
        if (task == null) {
            throw ErrorCodeEnum.TASK_PRE_NOT_YET_IN_STORAGE.getBusinessException();
        }
        // The newest process of the task (highest id) goes on the events. It is null when the task
        // has none.
        List<BpmProcess> processes = bpmProcessMapper.selectList(new QueryWrapper<BpmProcess>().eq("task_id", task.getId()).orderByDesc("id"));
        BpmProcess process = processes.isEmpty() ? null : processes.get(0);
        // defineOf inserts a definition when the task has none for this activity.
        ActivityDefine define = defineOf(task, dto);
        // An open activity is reused, and when the message carries data that data replaces the
        // stored data. Otherwise a new activity is created.
        BpmActivity activity = bpmActivityMapper.selectFirstUnClosedByProcessSerialNumberAndActivityId(dto.getProcessSerialNumber(), dto.getActivityId());
        if (activity == null) {
            activity = createActivity(dto, task, process, define, engine);
        } else if (dto.getData() != null) {
            activity.setData(dto.getData());
            bpmActivityMapper.updateDataById(activity.getId(), dto.getData().toString());
        }
        // stepOf reuses the newest open step with the message's step key, or inserts one.
        BpmActivityStep step = stepOf(activity, dto);
        Activity act = toActivity(activity, dto);
        List<BpmActivityWorkitem> added = new ArrayList<>();
        Backlog firstBacklog = null;
        // When the step itself is done, no work items are added, and every item of the step is
        // closed below.
        boolean stepDone = dto.getState() != null && dto.getState() >= WorkitemState.COMPLETED.getValue();
        // A message with no performers adds and closes no individual items.
        for (BpmActivityStepDTO.Performer performer : dto.getPerformers() == null ? Collections.<BpmActivityStepDTO.Performer>emptyList() : dto.getPerformers()) {
            // Example: performers A (open, no item yet) and B (done, with an open item). A gets a
            // new work item, a backlog and a BacklogEvent, and B's item is closed with B's
            // sub-state and action id.
            BpmActivityWorkitem workitem = findWorkitem(step, performer);
            boolean done = performer.getState() != null && performer.getState() >= WorkitemState.COMPLETED.getValue();
            if (workitem == null && !done && !stepDone) {
                workitem = createWorkitem(step, performer, task);
                added.add(workitem);
                // The target tenant is passed only when it differs from the task's tenant, and
                // null otherwise.
                Backlog backlog = createBacklogService.createBackLogByBpmWorkitem(user, task, define, activity.getId(), act, step, workitem,
                        dto.getApprovalState(), Objects.equals(workitem.getTargetTenantId(), task.getTenantId()) ? null : workitem.getTargetTenantId(),
                        user == null ? null : user.getTenantName(), 0, false);
                // Only the first created backlog is kept, to go on the activity event below.
                firstBacklog = firstBacklog == null ? backlog : firstBacklog;
                // One BacklogEvent is posted per new work item, right after its backlog is
                // created.
                asyncEventBus.post(new BacklogEvent(BacklogEventDTO.builder().activityDefine(define).backlog(backlog).task(task).workItem(workitem).build(),
                        OperatorType.ADD.name(), user));
            } else if (workitem != null && done && workitem.getState() < WorkitemState.COMPLETED.getValue()) {
                // A done performer closes only an item that is still open. The sub-state defaults
                // to COMPLETED when the message gives none.
                closeWorkitem(workitem, performer.getState(), performer.getSubState() == null ? ActivitySubState.COMPLETED.getCode() : performer.getSubState(), performer.getActionId());
            }
        }
        // The activity and e-mail events are posted once per message, carrying all added work
        // items and the first backlog.
        if (!added.isEmpty()) {
            ActivityEventDTO eventDTO = eventOf(activity, act, define, step, process, task);
            eventDTO.setAddWorkitemList(added);
            eventDTO.setBacklog(firstBacklog);
            asyncEventBus.post(new ActivityEvent(eventDTO, user));
            asyncEventBus.post(new EmailBpmActivityEvent(eventDTO, user));
        }
        // When the step is done, all of its items are closed with the message's sub-state, the
        // step takes the message's state and close time, and the activity is then checked for
        // closing.
        if (stepDone) {
            for (BpmActivityWorkitem workitem : bpmActivityWorkitemMapper.selectAllByStepSqlId(step.getId())) {
                closeWorkitem(workitem, WorkitemState.COMPLETED.getValue(), dto.getSubState() == null ? ActivitySubState.COMPLETED.getCode() : dto.getSubState(), null);
            }
            // The step's state is the message's own value, not a fixed completed code.
            bpmActivityStepMapper.update(null, new UpdateWrapper<BpmActivityStep>().eq("id", step.getId())
                    .set("state", dto.getState()).set("closed_time", LocalDateTime.now()));
            // closeActivityIfDone sets the activity's closed time, which becomes the event's
            // actual end.
            if (closeActivityIfDone(activity, dto.getState())) {
                act.setActualEndTime(activity.getClosedTime());
                asyncEventBus.post(new ActivityEvent(eventOf(activity, act, define, step, process, task), user));
            }
        }
        return added;
    }

    /**
     * Closes an open work item and the backlogs of its step that are its performer's.
     */
    public void closeWorkitem(BpmActivityWorkitem workitem, int state, Integer subState, String actionId) {
        // An item already completed is left as it is, so a repeated call changes nothing.
        if (workitem.getState() >= WorkitemState.COMPLETED.getValue()) {
            return;
        }
        LocalDateTime now = LocalDateTime.now();
        // The sub-state defaults to COMPLETED. The close time and modify time share one timestamp.
        UpdateWrapper<BpmActivityWorkitem> update = new UpdateWrapper<BpmActivityWorkitem>().eq("id", workitem.getId())
                .set("state", state).set("sub_state", subState == null ? ActivitySubState.COMPLETED.getCode() : subState)
                .set("closed_time", now).set("row_moidfy_time", now);
        // The action id is written only when given, so a stored one is otherwise kept.
        if (StringUtils.isNotBlank(actionId)) {
            update.set("action_id", actionId);
        }
        bpmActivityWorkitemMapper.update(null, update);
        // The in-memory item is updated to match, so later checks on the same object see it
        // closed.
        workitem.setState(state);
        workitem.setClosedTime(now);
        // Backlogs are matched by step and performer, so every open backlog of this performer in
        // the step closes.
        backlogMapper.update(null, new UpdateWrapper<Backlog>().eq("bpm_activity_step_id", workitem.getActivityStepId())
                .eq("performer_id", workitem.getPerformerId()).eq("closed", false).set("closed", true).set("closed_time", now));
    }

    /**
     * Closes the activity with the state once none of its work items is open; true when it did.
     */
    public boolean closeActivityIfDone(BpmActivity activity, int state) {
        // Work items are read again from the table, so closes made earlier in the same call are
        // seen. An activity with no work items counts as done.
        boolean open = bpmActivityWorkitemMapper.selectByBpmActivitySqlId(activity.getId()).stream()
                .anyMatch(w -> w.getState() < WorkitemState.COMPLETED.getValue());
        if (open) {
            return false;
        }
        LocalDateTime now = LocalDateTime.now();
        // A null exception flag is stored as false.
        bpmActivityMapper.updateBpmActivityState(activity.getId(), state, now, Boolean.TRUE.equals(activity.getException()));
        activity.setState(state);
        activity.setClosedTime(now);
        // The mapper receives a Backlog carrying only the activity id and closed=true, to close
        // the activity's backlogs.
        Backlog closed = new Backlog();
        closed.setBpmActivityId(activity.getId());
        closed.setClosed(true);
        backlogMapper.updateClosedByBpmActivityId(closed);
        return true;
    }

    /**
     * Posts the activity event of a closed activity, with what can be read of it.
     */
    void postActivityEvent(BpmActivity activity, ActivityDefine define, BpmActivityStep step, BpmProcess process, AuthoredUser user) {
        // Anything not passed in is loaded by the ids the activity holds. From closeActivity, the
        // task, process and definition are all read here, and the step stays null.
        Task task = activity.getTaskId() == null ? null : taskMapper.selectById(activity.getTaskId());
        BpmProcess bpmProcess = process != null || activity.getBpmProcessId() == null ? process : bpmProcessMapper.selectById(activity.getBpmProcessId());
        ActivityDefine activityDefine = define != null || activity.getActivityDefineId() == null ? define : activityDefineMapper.selectById(activity.getActivityDefineId());
        // This Activity carries only its id, actual times and exception flag. The planned start
        // and end stay unset.
        Activity act = new Activity();
        act.setId(activity.getId());
        act.setActualStartTime(activity.getCreateTime());
        act.setActualEndTime(activity.getClosedTime());
        act.setException(activity.getException());
        asyncEventBus.post(new ActivityEvent(eventOf(activity, act, activityDefine, step, bpmProcess, task), user));
    }

    /**
     * An existing definition for the task and activity is reused. Otherwise one is built from the
     * message and inserted, so later messages find it.
     */
    private ActivityDefine defineOf(Task task, BpmActivityStepDTO dto) {
        ActivityDefine define = activityDefineMapper.selectByTaskSqlIdAndActivityId(task.getId(), dto.getActivityId());
        if (define != null) {
            return define;
        }
        define = new ActivityDefine();
        define.setId(SnowflakeIdWorker.getInstance().newId());
        define.setTenantId(task.getTenantId());
        define.setTaskId(task.getId());
        define.setTmTaskId(task.getTmTaskId());
        define.setTmActivityId(dto.getActivityId());
        // The definition name falls back to the activity id when the message has no name.
        define.setTmActivityName(StringUtils.defaultIfEmpty(dto.getActivityName(), dto.getActivityId()));
        define.setTmCategory(dto.getBpmnType());
        define.setSequence(0);
        JSONObject data = dto.getData();
        // merge comes from the data flag. overdueRules is kept, as text, only when it is a JSON
        // array.
        define.setMerge(data != null && data.optBoolean("merge"));
        define.setOverdueRules(data != null && data.get("overdueRules") instanceof JSONArray ? data.getJSONArray("overdueRules").toString() : null);
        activityDefineMapper.insert(define);
        return define;
    }

    private BpmActivity createActivity(BpmActivityStepDTO dto, Task task, BpmProcess process, ActivityDefine define, BpmEngineCategory engine) {
        BpmActivity activity = new BpmActivity();
        activity.setId(SnowflakeIdWorker.getInstance().newId());
        activity.setTenantId(task.getTenantId());
        activity.setTaskId(task.getId());
        activity.setBpmProcessId(process == null ? null : process.getId());
        activity.setProcessSerialNumber(dto.getProcessSerialNumber());
        activity.setActivityId(dto.getActivityId());
        activity.setActivityDefineId(define.getId());
        // bpmnType is set from the activity name, falling back to the message's bpmn type.
        activity.setBpmnType(StringUtils.defaultIfEmpty(dto.getActivityName(), dto.getBpmnType()));
        activity.setBusinessUnit(dto.getBusinessUnit());
        activity.setData(dto.getData() == null ? new JSONObject() : dto.getData());
        activity.setEngineType(engine.getCategory());
        // originalBacklogId is 0 when the message has no data or the data lacks the key.
        activity.setOriginalBacklogId(dto.getData() == null ? 0L : dto.getData().optLong("originalBacklogId", 0L));
        // The activity's performer is the first listed performer, or null when there is none.
        activity.setPerformerId(CollectionUtils.isEmpty(dto.getPerformers()) ? null : dto.getPerformers().get(0).getPerformerId());
        // A message with no state, or one already done, still creates the activity at state 1. The
        // done state reaches it later in applyStepChange through closeActivityIfDone.
        activity.setState(dto.getState() == null || dto.getState() >= WorkitemState.COMPLETED.getValue() ? 1 : dto.getState());
        activity.setException(false);
        activity.setCreateTime(LocalDateTime.now());
        bpmActivityMapper.insert(activity);
        return activity;
    }

    private BpmActivityStep stepOf(BpmActivity activity, BpmActivityStepDTO dto) {
        // The step key is the message's stepId, or the activity id when stepId is empty.
        String stepKey = StringUtils.defaultIfEmpty(dto.getStepId(), dto.getActivityId());
        // Only open steps (state below completed) with this key are searched, and the newest wins.
        // A finished step with the same key leads to a new step row.
        List<BpmActivityStep> steps = bpmActivityStepMapper.selectList(new QueryWrapper<BpmActivityStep>().eq("activity_id", activity.getId())
                .eq("bpm_activity_id", stepKey).lt("state", WorkitemState.COMPLETED.getValue()).orderByDesc("id"));
        if (!steps.isEmpty()) {
            BpmActivityStep step = steps.get(0);
            if (dto.getData() != null) {
                step.setData(dto.getData());
                bpmActivityStepMapper.updateDataByPrimaryKey(step.getId(), dto.getData().toString());
            }
            return step;
        }
        BpmActivityStep step = new BpmActivityStep();
        step.setId(SnowflakeIdWorker.getInstance().newId());
        step.setTenantId(activity.getTenantId());
        step.setActivityId(activity.getId());
        step.setBpmActivityId(stepKey);
        step.setBpmActivityName(StringUtils.defaultIfEmpty(dto.getStepName(), dto.getActivityName()));
        step.setSignType(dto.getSignType());
        // The step records the ids of all performers in the message, in message order.
        JSONArray performerIds = new JSONArray();
        if (dto.getPerformers() != null) {
            dto.getPerformers().forEach(p -> performerIds.add(p.getPerformerId()));
        }
        step.setPerformerId(performerIds);
        step.setData(dto.getData() == null ? new JSONObject() : dto.getData());
        // A new step always starts at state 1, whatever the message's state.
        step.setState(1);
        step.setCreateTime(LocalDateTime.now());
        bpmActivityStepMapper.insert(step);
        return step;
    }

    private BpmActivityWorkitem findWorkitem(BpmActivityStep step, BpmActivityStepDTO.Performer performer) {
        for (BpmActivityWorkitem workitem : bpmActivityWorkitemMapper.selectAllByStepSqlId(step.getId())) {
            // With a workitemId in the message, the match is by that id alone, whatever the item's
            // state. Without one, the match is by performer id among open items only. For example,
            // performer u1 with only a closed item gets no match, so a new item may be created.
            boolean same = StringUtils.isNotBlank(performer.getWorkitemId()) ? Objects.equals(workitem.getWorkitemId(), performer.getWorkitemId())
                    : Objects.equals(workitem.getPerformerId(), performer.getPerformerId()) && workitem.getState() < WorkitemState.COMPLETED.getValue();
            if (same) {
                return workitem;
            }
        }
        return null;
    }

    private BpmActivityWorkitem createWorkitem(BpmActivityStep step, BpmActivityStepDTO.Performer performer, Task task) {
        // The target tenant defaults to the task's tenant, and the item's tenant is set to the
        // same value.
        String targetTenantId = StringUtils.defaultIfEmpty(performer.getTargetTenantId(), task.getTenantId());
        // The work item id is taken from the message, or is a random UUID with its dashes removed
        // (32 hex characters). The performer name falls back to the IAM name, then to the id.
        BpmActivityWorkitem workitem = BpmActivityWorkitem.builder()
                .id(SnowflakeIdWorker.getInstance().newId())
                .activityStepId(step.getId())
                .workitemId(StringUtils.isNotBlank(performer.getWorkitemId()) ? performer.getWorkitemId() : UUID.randomUUID().toString().replace("-", ""))
                .performerId(performer.getPerformerId())
                .performerName(StringUtils.isNotBlank(performer.getPerformerName()) ? performer.getPerformerName() : userName(performer.getPerformerId()))
                .performerType(0)
                .groupId(0L)
                .overdueWorkitemId(0L)
                .type(1)
                .state(performer.getState() == null ? 1 : performer.getState())
                .targetTenantId(targetTenantId)
                .tenantId(targetTenantId)
                .createTime(LocalDateTime.now())
                .rowMoidfyTime(LocalDateTime.now())
                .build();
        bpmActivityWorkitemMapper.insert(workitem);
        return workitem;
    }

    private String userName(String userId) {
        // A blank id skips the IAM call. A missing user or a blank name returns the id as given.
        UserDTO userDTO = StringUtils.isBlank(userId) ? null : userService.query(userId);
        return userDTO == null || StringUtils.isBlank(userDTO.getName()) ? userId : userDTO.getName();
    }

    private static Activity toActivity(BpmActivity activity, BpmActivityStepDTO dto) {
        Activity act = new Activity();
        act.setId(activity.getId());
        // The planned start falls back to the activity's creation time.
        act.setStartTime(dto.getStartTime() == null ? activity.getCreateTime() : dto.getStartTime());
        act.setEndTime(dto.getEndTime());
        act.setActualStartTime(activity.getCreateTime());
        act.setException(activity.getException());
        return act;
    }

    private static ActivityEventDTO eventOf(BpmActivity activity, Activity act, ActivityDefine define, BpmActivityStep step, BpmProcess process, Task task) {
        ActivityEventDTO eventDTO = new ActivityEventDTO();
        eventDTO.setActivity(act);
        eventDTO.setActivityDefine(define);
        eventDTO.setBpmActivity(activity);
        eventDTO.setBpmActivityStep(step);
        eventDTO.setBpmProcess(process);
        eventDTO.setTask(task);
        return eventDTO;
    }

    private static String tenantOf(BpmActivityStepDTO dto, AuthoredUser user) {
        // The message's tenant wins, and the user's tenant is used only when the message has none
        // and a user is given. With no user, the message's value is returned even if blank.
        return StringUtils.isNotBlank(dto.getTenantId()) || user == null ? dto.getTenantId() : user.getTenantId();
    }
}
