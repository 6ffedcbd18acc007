/*
 * Applies calendar steps one by one: a step without a backlog id gets its project from
 * ProcessHandleServiceImpl.applyProcessChange when none exists yet, then its work items from
 * ActivityHandleService.applyStepChange. A step with a backlog id updates that work item's state,
 * and completing it can close the activity and post its event. Each step object is changed in
 * place: a blank tenant, serial number or performer list is filled in, and the new backlog id is
 * written back. The BK variant depends on that write-back, because its second pass reads the
 * backlog ids of steps started in the first pass.
 */
package com.drarenor.athena.atmc.bpm.activity;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.bpm.ActivitySubState;
import com.drarenor.athena.atmc.bpm.domain.BpmProcessDTO;
import com.drarenor.athena.atmc.bpm.domain.CalendarBpmActivityStepDTO;
import com.drarenor.athena.atmc.bpm.domain.TaskState;
import com.drarenor.athena.atmc.bpm.process.impl.ProcessHandleServiceImpl;
import com.drarenor.athena.atmc.common.bk.parser.bo.ParserBo;
import com.drarenor.athena.atmc.common.bk.service.BkTaskActivityService;
import com.drarenor.athena.atmc.common.dao.BpmActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.BpmActivityWorkitem;
import com.drarenor.athena.atmc.common.domain.bpm.BpmActivityStepDTO;
import com.drarenor.athena.atmc.common.enums.BpmEngineCategory;
import com.drarenor.athena.atmc.common.enums.WorkitemState;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.domain.Task;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Manual (calendar) tasks: a step without a backlog id starts a task of the user's own (its
 * project created when its process is new, the user performing it unless performers are given)
 * and gets the id of its backlog (work item); a step with one changes that backlog's state.
 */
@Service
public class ManualTaskServiceImpl implements ManualTaskService {

    /**
     * Prefix of the serial number made for a step that has none, followed by a Snowflake id,
     * giving "MANUAL-" plus a number.
     */
    static final String MANUAL_SERIAL_PREFIX = "MANUAL-";

    @Autowired
    private ActivityHandleService activityHandleService;

    @Autowired
    private ProcessHandleServiceImpl processHandleService;

    @Autowired
    private TaskMapper taskMapper;

    @Autowired
    private BpmActivityMapper bpmActivityMapper;

    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;

    @Autowired
    private BkTaskActivityService bkTaskActivityService;

    @Override
    public void manualTaskActivityStateChanged(AuthoredUser currentUser, List<CalendarBpmActivityStepDTO> bpmActivityStepDTOList) {
        // Steps run in list order; a missing backlog throws and stops the loop, so later steps are
        // not processed.
        for (CalendarBpmActivityStepDTO dto : bpmActivityStepDTOList) {
            if (dto.getBacklogId() != null) {
                changeBacklogState(currentUser, dto);
            } else {
                startStep(currentUser, dto);
            }
        }
    }

    /**
     * As manualTaskActivityStateChanged, then the business keys of each backlog's data are
     * indexed for the card.
     */
    @Override
    public void manualTaskActivityStateChangedWithBK(AuthoredUser currentUser, List<CalendarBpmActivityStepDTO> bpmActivityStepDTOList) {
        manualTaskActivityStateChanged(currentUser, bpmActivityStepDTOList);
        // Runs only after every step has been applied, so steps started above now carry the
        // backlog id that startStep wrote back and are indexed as well; a start that added no work
        // item leaves the id null, and that step is skipped.
        for (CalendarBpmActivityStepDTO dto : bpmActivityStepDTOList) {
            if (dto.getBacklogId() == null || dto.getData() == null) {
                continue;
            }
            // The task is found by the work item's id and supplies the TM task id and the tenant
            // for the business keys.
            Task task = taskMapper.selectPartialByWorkitemSqlId(dto.getBacklogId());
            if (task == null) {
                continue;
            }
            List<ParserBo> keys = bkTaskActivityService.getTmBusinessKeyNew(task.getTmTaskId(), dto.getActivityId(), dto.getData());
            if (!CollectionUtils.isEmpty(keys)) {
                // The keys are copied into a new ArrayList; a null or empty key list skips the
                // insert.
                bkTaskActivityService.insertOriBk(Collections.emptyList(), new ArrayList<>(keys), dto.getBacklogId(), task.getTenantId(), "workitem");
            }
        }
    }

    @Override
    public TaskState getActivityState(AuthoredUser currentUser, Long id) {
        BpmActivityWorkitem workitem = bpmActivityWorkitemMapper.selectById(id);
        if (workitem == null) {
            // An unknown id throws a business exception rather than returning null.
            throw ErrorCodeEnum.BACKLOG_NOT_EXIST_OR_CLOSED.getBusinessException();
        }
        TaskState state = new TaskState();
        state.setBacklogId(workitem.getId());
        state.setState(workitem.getState());
        state.setSubState(workitem.getSubState());
        // Any state at or above COMPLETED counts as closed, so states ranked after it are closed
        // too.
        state.setClosed(workitem.getState() >= WorkitemState.COMPLETED.getValue());
        state.setPerformerId(workitem.getPerformerId());
        state.setActionId(workitem.getActionId());
        return state;
    }

    private void startStep(AuthoredUser user, CalendarBpmActivityStepDTO dto) {
        // Tenant defaults to the user's; a blank serial number gets a fresh generated one, so each
        // such step starts a process of its own.
        if (StringUtils.isBlank(dto.getTenantId())) {
            dto.setTenantId(user.getTenantId());
        }
        if (StringUtils.isBlank(dto.getProcessSerialNumber())) {
            dto.setProcessSerialNumber(MANUAL_SERIAL_PREFIX + SnowflakeIdWorker.getInstance().newId());
        }
        // The project is created only when no task exists for this tenant and serial number, so
        // steps that share a serial number reuse one project.
        if (taskMapper.selectByProcessSerialNumber(dto.getTenantId(), dto.getProcessSerialNumber()) == null) {
            BpmProcessDTO process = new BpmProcessDTO();
            process.setTenantId(dto.getTenantId());
            process.setProcessSerialNumber(dto.getProcessSerialNumber());
            // A non-blank data.projectCode wins: data {"projectCode":"P1"} gives "P1", while no
            // data or a blank code gives the activity id.
            process.setProjectCode(dto.getData() != null && StringUtils.isNotBlank(dto.getData().optString("projectCode"))
                    ? dto.getData().optString("projectCode") : dto.getActivityId());
            process.setName(dto.getActivityName());
            process.setPersonInCharge(user.getUserId());
            process.setPersonInChargeName(user.getUserName());
            process.setStartTime(dto.getStartTime());
            process.setEndTime(dto.getEndTime());
            process.setState(1);
            process.setData(dto.getData());
            // The project is created before applyStepChange below, so the step's process already
            // has its task stored.
            processHandleService.applyProcessChange(process, user, BpmEngineCategory.FlowEngine);
        }
        // Without performers, the current user performs the step alone.
        if (CollectionUtils.isEmpty(dto.getPerformers())) {
            BpmActivityStepDTO.Performer performer = new BpmActivityStepDTO.Performer();
            performer.setPerformerId(user.getUserId());
            performer.setPerformerName(user.getUserName());
            dto.setPerformers(Collections.singletonList(performer));
        }
        List<BpmActivityWorkitem> added = activityHandleService.applyStepChange(dto, user, BpmEngineCategory.FlowEngine);
        if (!added.isEmpty()) {
            // Only the first added work item's id is written back, even when several performers
            // each got one.
            dto.setBacklogId(added.get(0).getId());
        }
    }

    private void changeBacklogState(AuthoredUser user, CalendarBpmActivityStepDTO dto) {
        BpmActivityWorkitem workitem = bpmActivityWorkitemMapper.selectById(dto.getBacklogId());
        if (workitem == null) {
            throw ErrorCodeEnum.BACKLOG_NOT_EXIST_OR_CLOSED.getBusinessException();
        }
        // With no target state, or a work item that is already closed, nothing changes, so a
        // closed work item is never reopened.
        if (dto.getState() == null || workitem.getState() >= WorkitemState.COMPLETED.getValue()) {
            return;
        }
        // A state below COMPLETED is saved directly with a new modify time and does not touch the
        // activity.
        if (dto.getState() < WorkitemState.COMPLETED.getValue()) {
            workitem.setState(dto.getState());
            workitem.setRowMoidfyTime(LocalDateTime.now());
            bpmActivityWorkitemMapper.updateById(workitem);
            return;
        }
        // The action id comes from the first performer only; it is null without performers.
        String actionId = CollectionUtils.isEmpty(dto.getPerformers()) ? null : dto.getPerformers().get(0).getActionId();
        // A missing sub-state defaults to the COMPLETED code.
        activityHandleService.closeWorkitem(workitem, dto.getState(), dto.getSubState() == null ? ActivitySubState.COMPLETED.getCode() : dto.getSubState(), actionId);
        BpmActivity activity = bpmActivityMapper.selectByWorkItemId(workitem.getId());
        // The activity event is posted only when the activity exists and is still open, and
        // closeActivityIfDone reports that it closed.
        if (activity != null && activity.getState() != null && activity.getState() < WorkitemState.COMPLETED.getValue()
                && activityHandleService.closeActivityIfDone(activity, dto.getState())) {
            activityHandleService.postActivityEvent(activity, null, null, null, user);
        }
    }
}
