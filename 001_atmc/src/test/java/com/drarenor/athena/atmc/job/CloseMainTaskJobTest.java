/*
 * Checks that a CloseMainTaskEvent for a completed process schedules a Quartz job, in group
 * close-main-task and keyed by the task id, that closes the main task at the end of its planned
 * last day. closeLater sets the task's plan end, posts the event on the async bus and waits until
 * the job exists, so a test can inspect its trigger and fire it at once. The first test also
 * listens for the RecordNewTaskEvent the close posts. The second shows that a task closed in the
 * meantime keeps its own close time and its open work.
 */
package com.drarenor.athena.atmc.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarenor.athena.appcore.auth.service.TokenVerifyService;
import com.drarenor.athena.atmc.AtmcTestBase;
import com.drarenor.athena.atmc.common.dao.BpmProcessMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.domain.eventbus.OperatorType;
import com.drarenor.athena.atmc.common.domain.eventbus.TaskEventDTO;
import com.drarenor.athena.atmc.enentbus.CloseMainTaskEvent;
import com.drarenor.athena.atmc.enentbus.RecordNewTaskEvent;
import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.Subscribe;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.quartz.JobKey;
import org.springframework.beans.factory.annotation.Autowired;

/** The close of a main task that a completed process ending later schedules, fired through Quartz. */
class CloseMainTaskJobTest extends AtmcTestBase {

    @Autowired
    private AsyncEventBus asyncEventBus;

    @Autowired
    private TokenVerifyService tokenVerifyService;

    @Autowired
    private TaskMapper taskMapper;

    @Autowired
    private BpmProcessMapper bpmProcessMapper;

    /**
     * Filled from the event bus's threads, hence the concurrent list.
     */
    private final List<RecordNewTaskEvent> posted = new CopyOnWriteArrayList<>();

    /**
     * Guava calls this for each RecordNewTaskEvent while this instance is registered on the bus.
     */
    @Subscribe
    public void record(RecordNewTaskEvent event) {
        posted.add(event);
    }

    @Test
    void atTheEndOfItsLastDayTheMainTaskClosesWithItsOpenWork() throws Exception {
        Flow f = flow("athena_test", "u_bob");
        // A backlog on the flow's activity and step, which the close must also mark closed.
        long backlogId = tenantRow("athena_test", "backlog", "task_id", f.taskId, "bpm_activity_id", f.activityId, "bpm_activity_step_id", f.stepId);
        LocalDate end = LocalDate.now().plusDays(3);
        JobKey key = closeLater(f, end);

        // The plan ends at 10:30, yet the trigger starts at 23:59:59 of that day in the system
        // zone, so the close waits out the whole last day.
        assertEquals(end.atTime(23, 59, 59).atZone(ZoneId.systemDefault()).toInstant(), quartz.getTriggersOfJob(key).get(0).getStartTime().toInstant());
        asyncEventBus.register(this);
        try {
            // fireJob runs the job now, and the await holds the assertions until the record event
            // has arrived.
            fireJob(key);
            await(() -> !posted.isEmpty());
        } finally {
            // Unregistering in finally keeps this instance off the shared bus even when the wait
            // fails.
            asyncEventBus.unregister(this);
        }

        // State 3 is written to the task, the activity and the work item alike, and closed_time is
        // the scheduled moment rather than the time the job fired.
        assertEquals(3, jdbc.queryForObject("select state from task where id = ?", Integer.class, f.taskId));
        assertEquals(end.atTime(23, 59, 59), jdbc.queryForObject("select closed_time from task where id = ?", LocalDateTime.class, f.taskId));
        assertEquals(3, jdbc.queryForObject("select state from bpm_activity where id = ?", Integer.class, f.activityId));
        assertEquals(3, jdbc.queryForObject("select state from bpm_activity_workitem where id = ?", Integer.class, f.workitemId));
        assertTrue(jdbc.queryForObject("select closed from backlog where id = ?", Boolean.class, backlogId));
        // The record event carries the closed task with operator type EDIT, although the event
        // that scheduled the close was CLOSE.
        assertEquals(f.taskId, posted.get(0).getContent().getTask().getId());
        assertEquals(OperatorType.EDIT.name(), posted.get(0).getOperatorType());
    }

    @Test
    void aTaskClosedInTheMeantimeKeepsItsWork() throws Exception {
        Flow f = flow("athena_test", "u_bob");
        JobKey key = closeLater(f, LocalDate.now().plusDays(1));
        // The task is closed with its own time before the job fires.
        jdbc.update("update task set state = 3, closed_time = '2024-02-01 12:00:00' where id = ?", f.taskId);

        fireJob(key);

        // The earlier closed_time stays and the work item remains in state 1, so the job leaves an
        // already closed task untouched.
        assertEquals(LocalDateTime.of(2024, 2, 1, 12, 0), jdbc.queryForObject("select closed_time from task where id = ?", LocalDateTime.class, f.taskId));
        assertEquals(1, jdbc.queryForObject("select state from bpm_activity_workitem where id = ?", Integer.class, f.workitemId));
    }

    /** Announces that the flow's process completed while its task's plan ends on that day; the key of the close it schedules. */
    private JobKey closeLater(Flow f, LocalDate end) throws Exception {
        // The event below carries the task as read after this update, so its plan end is the 10:30
        // of the given day.
        jdbc.update("update task set state = 1, end_time = ? where id = ?", end.atTime(10, 30), f.taskId);
        TaskEventDTO content = TaskEventDTO.builder().task(taskMapper.selectById(f.taskId)).bpmProcess(bpmProcessMapper.selectById(f.processId)).build();
        asyncEventBus.post(new CloseMainTaskEvent(content, OperatorType.CLOSE, tokenVerifyService.getUserInfo(ALICE)));
        // The key the job is expected under; the await polls until the async subscriber has
        // scheduled it.
        JobKey key = JobKey.jobKey(String.valueOf(f.taskId), "close-main-task");
        await(() -> quartz.checkExists(key));
        return key;
    }
}
