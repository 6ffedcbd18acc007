/*
 * Drives the overdue handling of backlogs. overdueBacklog writes overdue rules onto the flow's
 * activity definition, inserts a backlog whose end has passed and posts a BacklogEvent of type
 * ADD; that schedules Quartz jobs keyed by the backlog id in the message group or the create-task
 * group of OverdueMessageJob, and each test fires its job directly. Message jobs are checked
 * through the recorded calls to /aim/v1/message, filtered by backlog id. Create-task jobs are
 * checked through the work items, assistant rows and overdue trace they write, including the
 * hand-over to a superior, the top of the chain, and a closed backlog whose job ends itself.
 */
package com.drarenor.athena.atmc.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarenor.athena.appcore.auth.service.TokenVerifyService;
import com.drarenor.athena.atmc.AtmcTestBase;
import com.drarenor.athena.atmc.common.dao.BacklogMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.domain.eventbus.BacklogEventDTO;
import com.drarenor.athena.atmc.common.domain.eventbus.OperatorType;
import com.drarenor.athena.atmc.dao.ActivityDefineMapper;
import com.drarenor.athena.atmc.enentbus.BacklogEvent;
import com.drarenor.athena.atmc.http.constant.GlobalConstant;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.eventbus.AsyncEventBus;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.quartz.JobKey;
import org.springframework.beans.factory.annotation.Autowired;

/** The overdue jobs that a new backlog's overdue rules schedule, fired through Quartz. */
class OverdueJobsTest extends AtmcTestBase {

    /**
     * Although the rule allows a send count of 2, one firing of the job yields exactly one
     * reminder, as the first test checks.
     */
    private static final String SEND_MESSAGE = "[{\"processType\":\"sendMessage\",\"messageContent\":\"late\",\"delayTime\":0,\"sendInterval\":30,\"sendCount\":2}]";
    /**
     * A createExpireTask rule with no delay, which schedules the job of the create-task group.
     */
    private static final String CREATE_TASK = "[{\"processType\":\"createExpireTask\",\"delayTime\":0}]";

    @Autowired
    private AsyncEventBus asyncEventBus;

    @Autowired
    private TokenVerifyService tokenVerifyService;

    @Autowired
    private BacklogMapper backlogMapper;

    @Autowired
    private TaskMapper taskMapper;

    @Autowired
    private ActivityDefineMapper activityDefineMapper;

    @Test
    void anOverdueBacklogRemindsTheChargerOfItsTask() throws Exception {
        Flow f = flow("athena_test", "u_bob");
        long backlogId = overdueBacklog(f, SEND_MESSAGE);

        // HostCalls is opened before the firing so that the outgoing message call is recorded.
        try (HostCalls calls = new HostCalls()) {
            fireJob(JobKey.jobKey(String.valueOf(backlogId), OverdueMessageJob.BACKLOG_OVERDUE_MESSAGE_GROUP));

            List<JsonNode> sent = remindersOf(calls, backlogId);
            assertEquals(1, sent.size());
            assertEquals("u_bob", sent.get(0).path("userId").asText());
            assertEquals("A backlog of task Project is overdue", sent.get(0).path("title").asText());
            // The text names the backlog, its performer and the month and day of the end_time
            // written by overdueBacklog, here "01.05".
            assertEquals("The backlog Approve of Bob is overdue since 01.05", sent.get(0).path("content").path("msg").asText());
        }
    }

    @Test
    void anOverdueBacklogGetsAWorkitemOfTheChargerThatKeepsTheAssistants() throws Exception {
        Flow f = flow("athena_test", "u_bob");
        // With u_alice in charge of the task, the overdue work item is made for her instead of for
        // the backlog's performer.
        jdbc.update("update task set person_in_charge = 'u_alice', person_in_charge_name = 'Alice' where id = ?", f.taskId);
        long backlogId = overdueBacklog(f, CREATE_TASK);

        fireJob(JobKey.jobKey(String.valueOf(backlogId), OverdueMessageJob.BACKLOG_OVERDUE_CREATE_TASK_GROUP));

        // The new work item points back to the overdue one through overdue_workitem_id.
        Map<String, Object> overdue = jdbc.queryForMap("select * from bpm_activity_workitem where overdue_workitem_id = ?", f.workitemId);
        assertEquals("u_alice", overdue.get("performer_id"));
        assertEquals(GlobalConstant.OVERDUE_BACKLOG_TYPE, overdue.get("type"));
        // It starts in state 0 on the same step, typed as an overdue backlog.
        assertEquals(0, overdue.get("state"));
        assertEquals(f.stepId, overdue.get("activity_step_id"));
        // the assistant that ThemeMap names for the activity works on the step too, and the plan is traced
        assertEquals(List.of("u_dave"), jdbc.queryForList("select performer_id from bpm_activity_workitem where activity_step_id = ? and type = 2",
                String.class, f.stepId));
        // The trace row is looked up with the new work item's id as its backlog_id.
        assertEquals("03", jdbc.queryForObject("select plan_type from overdue_trace where backlog_id = ?", String.class, overdue.get("id")));
    }

    @Test
    void theChargersOwnWorkGoesToTheDirectorAndClosedBacklogsStopTheirJobs() throws Exception {
        Flow own = flow("athena_test", "u_dave");
        // For a flow performed by u_dave, the overdue work item is made for u_bob instead.
        fireJob(JobKey.jobKey(String.valueOf(overdueBacklog(own, CREATE_TASK)), OverdueMessageJob.BACKLOG_OVERDUE_CREATE_TASK_GROUP));
        assertEquals("u_bob", jdbc.queryForObject("select performer_id from bpm_activity_workitem where overdue_workitem_id = ?",
                String.class, own.workitemId));

        // Alice directs the top department: nobody is over her, no overdue workitem is made, the assistant joins her step
        Flow top = flow("athena_test", "u_alice");
        fireJob(JobKey.jobKey(String.valueOf(overdueBacklog(top, CREATE_TASK)), OverdueMessageJob.BACKLOG_OVERDUE_CREATE_TASK_GROUP));
        // Only the original u_alice item and the assistant u_dave are on the step, which shows no
        // overdue row was added.
        assertEquals(List.of("u_alice", "u_dave"), jdbc.queryForList("select performer_id from bpm_activity_workitem where activity_step_id = ?"
                + " order by performer_id", String.class, top.stepId));

        Flow done = flow("athena_test", "u_bob");
        long closed = overdueBacklog(done, SEND_MESSAGE);
        // The backlog is closed after its job was scheduled but before it fires.
        jdbc.update("update backlog set closed = 1 where id = ?", closed);
        JobKey key = JobKey.jobKey(String.valueOf(closed), OverdueMessageJob.BACKLOG_OVERDUE_MESSAGE_GROUP);
        try (HostCalls calls = new HostCalls()) {
            fireJob(key);
            assertTrue(remindersOf(calls, closed).isEmpty());
        }
        // The fired job sent nothing for the closed backlog and no longer exists, so it will not
        // run again.
        assertFalse(quartz.checkExists(key));
    }

    /** A backlog of the flow's step that ended yesterday, announced as new with the overdue rules on its activity. */
    private long overdueBacklog(Flow f, String overdueRules) {
        // The rules must be in place before the event is built, because the event carries the
        // definition read back just after.
        jdbc.update("update activity_define set tm_task_id = 'PD_PURCHASE', tm_activity_id = 'TD_APPROVE', overdue_rules = ? where id = ?",
                overdueRules, f.defineId);
        long backlogId = tenantRow("athena_test", "backlog", "task_id", f.taskId, "bpm_activity_id", f.activityId,
                "bpm_activity_step_id", f.stepId, "name", "Approve", "performer_id", "u_bob", "performer_name", "Bob",
                "start_time", "2024-01-01 08:00:00", "end_time", "2024-01-05 18:00:00");
        BacklogEventDTO content = BacklogEventDTO.builder().backlog(backlogMapper.selectById(backlogId)).task(taskMapper.selectById(f.taskId))
                .activityDefine(activityDefineMapper.selectById(f.defineId)).build();
        asyncEventBus.post(new BacklogEvent(content, OperatorType.ADD.name(), tokenVerifyService.getUserInfo(ALICE)));
        return backlogId;
    }

    private static List<JsonNode> remindersOf(HostCalls calls, long backlogId) {
        // Only calls whose content.backlogId equals this backlog count, so reminders from other
        // backlogs are ignored.
        return calls.to("/aim/v1/message").stream().filter(message -> message.path("content").path("backlogId").asText()
                .equals(String.valueOf(backlogId))).collect(Collectors.toList());
    }
}
