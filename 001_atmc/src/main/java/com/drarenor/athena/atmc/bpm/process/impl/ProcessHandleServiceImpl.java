/*
 * Turns each process-state message into stored rows. applyProcessChange finds the task by tenant
 * and process serial number, and creates the task and its process on the first message or updates
 * them on later ones. It then either refreshes the traced backlog or, on a completed state, tries
 * to close that backlog, stamps the process's closed time and hands over to closeTask. closeTask
 * either defers to a CloseMainTaskEvent or closes the task row with a guarded update before
 * closing the open activities, work items and backlogs. Every event goes out through
 * postAfterCommit, so asynchronous subscribers see committed data.
 */
package com.drarenor.athena.atmc.bpm.process.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.drarenor.athena.appcore.auth.service.TokenVerifyService;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.backlog.TraceBacklogService;
import com.drarenor.athena.atmc.bpm.BpmUtils;
import com.drarenor.athena.atmc.bpm.process.ProcessHandleService;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.bpm.domain.BpmProcessDTO;
import com.drarenor.athena.atmc.common.dao.BacklogMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.dao.BpmProcessMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.BpmProcess;
import com.drarenor.athena.atmc.common.domain.eventbus.OperatorType;
import com.drarenor.athena.atmc.common.domain.eventbus.TaskEventDTO;
import com.drarenor.athena.atmc.common.enums.BpmEngineCategory;
import com.drarenor.athena.atmc.enentbus.CloseMainTaskEvent;
import com.drarenor.athena.atmc.enentbus.RecordNewTaskEvent;
import com.drarenor.athena.atmc.enentbus.TaskEvent;
import com.drarenor.athena.atmc.http.domain.Backlog;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import com.google.common.eventbus.AsyncEventBus;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Keeps the projects of the flow engine: the first message of a process stores its task (a main
 * task, main_task_id 0) and its bpm_process; later messages update them. A completed process
 * closes its task, at once when the task's plan ends today or earlier, else at the end of the
 * plan's last day (CloseMainTaskEvent, then CloseMainTaskJob). A process solving the rows of
 * another backlog is traced on that backlog (TraceBacklogService).
 */
@Service
public class ProcessHandleServiceImpl implements ProcessHandleService {

    private static final Logger log = LoggerFactory.getLogger(ProcessHandleServiceImpl.class);

    @Autowired
    private TaskMapper taskMapper;

    @Autowired
    private BpmProcessMapper bpmProcessMapper;

    @Autowired
    private BpmActivityMapper bpmActivityMapper;

    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;

    @Autowired
    private BacklogMapper backlogMapper;

    @Autowired
    private UserService userService;

    /**
     * Resolves the operator from the message token when applyProcessChange gets no user.
     */
    @Autowired
    private TokenVerifyService tokenVerifyService;

    @Autowired
    private TraceBacklogService traceBacklogService;

    /**
     * Receives every event of this class, and only through postAfterCommit.
     */
    @Autowired
    private AsyncEventBus asyncEventBus;

    /**
     * Closes the main task with the state when it is still open; false when it was closed
     * already.
     */
    public Boolean closeMainTaskByFlow(Task mainTask, int state) {
        // A closed time already set on the task is kept, so closeTask can pass the process's
        // closed time through and both rows share one timestamp; only a missing one falls back to
        // now.
        LocalDateTime closedTime = mainTask.getClosedTime() == null ? LocalDateTime.now() : mainTask.getClosedTime();
        // The lt("state", 3) condition makes the write conditional: a row already at 3 or above is
        // left alone and updated is 0. A repeated completion message therefore closes nothing
        // twice. The entity argument is null, so only the set columns are written.
        int updated = taskMapper.update(null, new UpdateWrapper<Task>().eq("id", mainTask.getId()).lt("state", 3)
                .set("state", state).set("closed_time", closedTime));
        // The in-memory task changes only when the row did, so the events posted afterwards carry
        // what was stored.
        if (updated > 0) {
            mainTask.setState(state);
            mainTask.setClosedTime(closedTime);
        }
        return updated > 0;
    }

    @Override
    public void processStateChanged(BpmProcessDTO bpmProcessDTO, AuthoredUser user) {
        // TaskEngine is chosen only when the message's engine, as a string, equals that category
        // ignoring case; a null or any other engine value falls back to FlowEngine.
        BpmEngineCategory engine = bpmProcessDTO.getEngine() != null
                && StringUtils.equalsIgnoreCase(bpmProcessDTO.getEngine().toString(), BpmEngineCategory.TaskEngine.getCategory())
                ? BpmEngineCategory.TaskEngine : BpmEngineCategory.FlowEngine;
        applyProcessChange(bpmProcessDTO, user, engine);
    }

    /**
     * Stores or updates the task and process of the message; returns the task.
     */
    public Task applyProcessChange(BpmProcessDTO dto, AuthoredUser user, BpmEngineCategory engine) {
        // A passed user wins; otherwise the operator comes from the message token, and the next
        // line still copes when that gives null.
        AuthoredUser operator = user != null ? user : tokenVerifyService.currentOrTokenUser(dto.getToken());
        // The message's tenant is used when it is not blank, and also when there is no operator to
        // fall back on, in which case it may stay blank. Only a blank tenant with a known operator
        // takes the operator's tenant.
        String tenantId = StringUtils.isNotBlank(dto.getTenantId()) || operator == null ? dto.getTenantId() : operator.getTenantId();
        log.info("process {} of tenant {} changed, state {}", dto.getProcessSerialNumber(), tenantId, dto.getState());
        // No task for this tenant and serial number means this is the first message of the
        // process.
        Task task = taskMapper.selectByProcessSerialNumber(tenantId, dto.getProcessSerialNumber());
        // A null state counts as not complete, so such a message only updates.
        boolean complete = dto.getState() != null && BpmUtils.processIsComplete(dto.getState());
        BpmProcess process;
        if (task == null) {
            task = createTask(dto, tenantId, engine);
            process = createProcess(dto, task);
            // The new task is announced as ADD even when the first message is already complete;
            // the complete branch below then closes it in the same call.
            postAfterCommit(new TaskEvent(TaskEventDTO.builder().task(task).bpmProcess(process).build(), OperatorType.ADD, operator));
        } else {
            // Newest process first by descending id; a task that has no process row gets one built
            // from the message.
            List<BpmProcess> processes = bpmProcessMapper.selectList(new QueryWrapper<BpmProcess>().eq("task_id", task.getId()).orderByDesc("id"));
            process = processes.isEmpty() ? createProcess(dto, task) : processes.get(0);
            // On completion updateTask leaves the state column alone, so the close below, not this
            // update, moves the task's state.
            updateTask(task, dto, complete);
            updateProcess(process, dto);
            // A completion posts no EDIT event; the close path posts its own events.
            if (!complete) {
                postAfterCommit(new TaskEvent(TaskEventDTO.builder().task(task).bpmProcess(process).build(), OperatorType.EDIT, operator));
            }
        }
        if (!complete) {
            traceBacklogService.updateBacklogState(operator, process);
        } else {
            // tryCloseBacklog runs before the closed time is stamped and before the task is
            // closed.
            traceBacklogService.tryCloseBacklog(operator, process);
            // The closed time is stamped only once, so a repeated completion message keeps the
            // first time, which closeTask then copies onto the task.
            if (process.getClosedTime() == null) {
                process.setClosedTime(LocalDateTime.now());
                bpmProcessMapper.updateById(process);
            }
            // The state unboxes safely here, since complete is only true for a non-null state.
            closeTask(task, process, dto.getState(), operator);
        }
        return task;
    }

    /**
     * Closes the work still open in the task's process: its activities, their work items and
     * backlogs.
     */
    public void removeTaskAndBacklogTeam(Task task, Long bpmProcessId, AuthoredUser user, String comment) {
        // A task without its own serial number takes the one of the given process; with neither,
        // there is nothing to close and the method returns.
        String processSerialNumber = task.getProcessSerialNumber();
        if (StringUtils.isBlank(processSerialNumber)) {
            BpmProcess process = bpmProcessId == null ? null : bpmProcessMapper.selectById(bpmProcessId);
            processSerialNumber = process == null ? null : process.getProcessSerialNumber();
        }
        if (StringUtils.isBlank(processSerialNumber)) {
            return;
        }
        log.info("closing the open work of task {} ({}) {}", task.getId(), processSerialNumber, StringUtils.defaultString(comment));
        LocalDateTime now = LocalDateTime.now();
        // For each activity still open in the process, its work items are completed and the
        // activity is set to state 3 with its exception flag kept (null counts as false). The
        // backlogs of that activity are then marked closed through a probe Backlog carrying only
        // the activity id and the closed flag.
        for (BpmActivity activity : bpmActivityMapper.selectUnclosedByProcSerialNum(processSerialNumber)) {
            bpmActivityWorkitemMapper.completeByBpmActivitySqlId(activity.getId());
            bpmActivityMapper.updateBpmActivityState(activity.getId(), 3, now, Boolean.TRUE.equals(activity.getException()));
            Backlog closed = new Backlog();
            closed.setBpmActivityId(activity.getId());
            closed.setClosed(true);
            backlogMapper.updateClosedByBpmActivityId(closed);
        }
    }

    private void closeTask(Task task, BpmProcess process, int state, AuthoredUser user) {
        // The end is compared by day: an end time of tomorrow at 00:01 defers the close to a
        // CloseMainTaskEvent and leaves the row untouched, while one of today at 23:59, an earlier
        // one or none closes at once.
        if (task.getEndTime() != null && task.getEndTime().toLocalDate().isAfter(LocalDate.now())) {
            postAfterCommit(new CloseMainTaskEvent(TaskEventDTO.builder().task(task).bpmProcess(process).build(), OperatorType.CLOSE, user));
            return;
        }
        // Copies the process's closed time so closeMainTaskByFlow stores that instead of a fresh
        // now.
        task.setClosedTime(process.getClosedTime());
        // Only the call that actually moved the row closes the open work and posts the CLOSE and
        // RecordNewTaskEvent events; a task closed already gets none of them, so repeated messages
        // don't repeat them.
        if (closeMainTaskByFlow(task, state)) {
            removeTaskAndBacklogTeam(task, process.getId(), user, "");
            TaskEventDTO eventDTO = TaskEventDTO.builder().task(task).bpmProcess(process).build();
            postAfterCommit(new TaskEvent(eventDTO, OperatorType.CLOSE, user));
            postAfterCommit(new RecordNewTaskEvent(eventDTO, OperatorType.EDIT, user));
        }
    }

    /**
     * Builds a main task (main task id 0) that takes both its name and project name from the
     * message name, and the project code as tmTaskId.
     */
    private Task createTask(BpmProcessDTO dto, String tenantId, BpmEngineCategory engine) {
        Task task = new Task();
        task.setId(SnowflakeIdWorker.getInstance().newId());
        task.setTenantId(tenantId);
        task.setMainTaskId(0L);
        task.setProcessSerialNumber(dto.getProcessSerialNumber());
        task.setTmTaskId(dto.getProjectCode());
        task.setName(dto.getName());
        task.setProjectName(dto.getName());
        task.setEngineType(engine.getCategory());
        // A missing or complete state is stored as 1, so the row starts open and the guarded close
        // in closeMainTaskByFlow can still match it.
        task.setState(dto.getState() == null || BpmUtils.processIsComplete(dto.getState()) ? 1 : dto.getState());
        task.setPersonInCharge(dto.getPersonInCharge());
        // The name comes from the message; only when it is blank is it looked up by the person's
        // user id through userName.
        task.setPersonInChargeName(StringUtils.isNotBlank(dto.getPersonInChargeName()) ? dto.getPersonInChargeName() : userName(dto.getPersonInCharge()));
        // A missing start defaults to now, a missing due date to the end time, and a missing
        // emergency to 0.
        task.setStartTime(dto.getStartTime() == null ? LocalDateTime.now() : dto.getStartTime());
        task.setEndTime(dto.getEndTime());
        task.setDueDate(dto.getDueDate() == null ? dto.getEndTime() : dto.getDueDate());
        task.setEmergency(dto.getEmergency() == null ? 0 : dto.getEmergency());
        task.setSourceIds(dto.getSourceIds());
        task.setSourceName(dto.getSourceName());
        task.setBusinessUnit(dto.getBusinessUnit());
        task.setCreateTime(LocalDateTime.now());
        taskMapper.insert(task);
        return task;
    }

    /**
     * Builds the process row tied to the task. Tenant and due date come from the task, so the due
     * date already falls back to the end time. A missing state becomes 1, and the emergency is
     * kept both as a number and as its string (null stays null).
     */
    private BpmProcess createProcess(BpmProcessDTO dto, Task task) {
        BpmProcess process = new BpmProcess();
        process.setId(SnowflakeIdWorker.getInstance().newId());
        process.setTenantId(task.getTenantId());
        process.setTaskId(task.getId());
        process.setProcessSerialNumber(dto.getProcessSerialNumber());
        process.setCompositionId(dto.getCompositionId());
        process.setData(dto.getData());
        process.setState(dto.getState() == null ? 1 : dto.getState());
        process.setEmergency(dto.getEmergency());
        process.setEmergencyValue(dto.getEmergency() == null ? null : String.valueOf(dto.getEmergency()));
        process.setDueDate(task.getDueDate());
        process.setCreateTime(LocalDateTime.now());
        bpmProcessMapper.insert(process);
        return process;
    }

    /**
     * Writes only what the message carries: a non-blank name, a non-null end time or emergency,
     * and the state unless complete. Each value is mirrored on the entity. With none of them no
     * update runs; otherwise only those columns appear in the SET clause.
     */
    private void updateTask(Task task, BpmProcessDTO dto, boolean complete) {
        UpdateWrapper<Task> update = new UpdateWrapper<Task>().eq("id", task.getId());
        boolean changed = false;
        if (StringUtils.isNotBlank(dto.getName())) {
            task.setName(dto.getName());
            update.set("name", dto.getName());
            changed = true;
        }
        if (dto.getEndTime() != null) {
            task.setEndTime(dto.getEndTime());
            update.set("end_time", dto.getEndTime());
            changed = true;
        }
        if (dto.getEmergency() != null) {
            task.setEmergency(dto.getEmergency());
            update.set("emergency", dto.getEmergency());
            changed = true;
        }
        if (dto.getState() != null && !complete) {
            task.setState(dto.getState());
            update.set("state", dto.getState());
            changed = true;
        }
        if (changed) {
            taskMapper.update(null, update);
        }
    }

    /**
     * Unlike updateTask, a completed state is taken here too, and the row is always written with
     * updateById, even when nothing changed.
     */
    private void updateProcess(BpmProcess process, BpmProcessDTO dto) {
        if (dto.getState() != null) {
            process.setState(dto.getState());
        }
        if (dto.getData() != null) {
            process.setData(dto.getData());
        }
        if (dto.getEmergency() != null) {
            process.setEmergency(dto.getEmergency());
            process.setEmergencyValue(String.valueOf(dto.getEmergency()));
        }
        bpmProcessMapper.updateById(process);
    }

    /**
     * Posts the event once the running transaction commits (at once when none runs), so that its
     * subscribers, on other threads, read what this change wrote.
     */
    private void postAfterCommit(Object event) {
        // With no active synchronization there is no commit to wait for, so the event goes out at
        // once.
        if (!TransactionSynchronizationManager.isSynchronizationActive()) {
            asyncEventBus.post(event);
            return;
        }
        // afterCommit runs only when the transaction commits, so on a rollback the event is never
        // posted.
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
            @Override
            public void afterCommit() {
                asyncEventBus.post(event);
            }
        });
    }

    /**
     * A blank id gives null without a lookup; an unknown user falls back to the id itself as the
     * name.
     */
    private String userName(String userId) {
        if (StringUtils.isBlank(userId)) {
            return null;
        }
        UserDTO userDTO = userService.query(userId);
        return userDTO == null ? userId : userDTO.getName();
    }
}
