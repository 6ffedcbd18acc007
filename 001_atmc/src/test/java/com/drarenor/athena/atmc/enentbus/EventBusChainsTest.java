/*
 * Sets off the EventBus chains through the flow engine's callbacks (/process/changed,
 * /activity/changed), the BPM listener, and a backlog's notice endpoint, then observes their
 * effects. These are messages on exchange atmc under topic.task.smart, remind and message calls
 * caught by HostCalls, mails read back from the mail host, and Quartz jobs and triggers. process
 * and step build the callback bodies. published, about and mailTo pick this test's items out of
 * shared outputs that also carry other tests' events. The chains run asynchronously, so every
 * check waits through await or a polling loop before it asserts.
 */
package com.drarenor.athena.atmc.enentbus;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.atmc.AtmcTestBase;
import com.drarenor.athena.atmc.bpm.mq.BpmListenerService;
import com.drarenor.athena.stubs.RemoteHosts;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.quartz.JobKey;
import org.quartz.SimpleTrigger;
import org.quartz.TriggerKey;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.core.QueueBuilder;
import org.springframework.amqp.core.TopicExchange;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The EventBus chains that the flow engine's process and step callbacks, and the
 * urging of a backlog, set off: what they publish on topic.task.smart, tell users, mail and schedule.
 */
class EventBusChainsTest extends AtmcTestBase {

    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * Steps end tomorrow at 18:00 unless told otherwise, so a new backlog is not yet overdue, and
     * expected Quartz start times are computed from this value.
     */
    private static final LocalDateTime TOMORROW = LocalDate.now().plusDays(1).atTime(18, 0);

    @Autowired
    private AmqpAdmin amqp;

    @Autowired
    private RabbitTemplate rabbit;

    @Autowired
    private PlatformTransactionManager transactions;

    @Autowired
    private BpmListenerService bpmListenerService;

    /** A queue of this test on the exchange atmc, key topic.task.smart. */
    private Queue smartQueue() {
        // A fresh name per test; the 60-second expiry removes the queue once it is no longer used.
        Queue queue = QueueBuilder.nonDurable("test.task.smart." + id()).expires(60_000).build();
        amqp.declareQueue(queue);
        amqp.declareBinding(BindingBuilder.bind(queue).to(new TopicExchange("atmc")).with("topic.task.smart"));
        return queue;
    }

    /** The message of the queue whose data has that type and that subtask (task) id. */
    private JsonNode published(Queue queue, String type, long taskId) throws Exception {
        // Polls for up to 10 seconds and skips messages of other types or tasks. It sleeps 100 ms
        // only after an empty read, so unrelated messages are drained without delay.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; ) {
            Message message = rabbit.receive(queue.getName());
            JsonNode body = message == null ? null : JSON.readTree(message.getBody());
            // subTaskId is compared as text, so the match holds whether the id is sent as a number
            // or as a string.
            if (body != null && body.path("messageData").path("type").asText().equals(type)
                    && body.path("messageData").path("subTaskId").asText().equals(String.valueOf(taskId))) {
                return body;
            }
            Thread.sleep(message == null ? 100 : 0);
        }
        throw new AssertionError("nothing published for " + type + " " + taskId);
    }

    /** Announces a process of the flow engine (project PD_PURCHASE, charged to Dave); its task id. */
    private long process(String serial, int state, LocalDateTime end) {
        // The map is a HashMap because endTime may be null, and Map.of rejects null values.
        Map<String, Object> process = new HashMap<>(Map.of("processSerialNumber", serial, "projectCode", "PD_PURCHASE",
                "name", "Purchase " + serial, "state", state, "personInCharge", "u_dave", "startTime", "2026-03-02T09:00:00", "emergency", 1));
        process.put("endTime", end == null ? null : end.toString());
        post("/api/atmc/v1/process/changed", ALICE, Map.of("message", List.of(process)));
        // The callback creates a task row for the serial number. Its id is what published, about
        // and the job keys search for.
        return jdbc.queryForObject("select id from task where process_serial_number = ?", Long.class, serial);
    }

    /** Announces a new step of the activity with one performer, ending tomorrow at 18:00, whose work item and backlog it stores. */
    private void step(String serial, String activityId, String bpmnType, Map<String, Object> data, String performer) {
        step(serial, activityId, bpmnType, data, performer, TOMORROW);
    }

    private void step(String serial, String activityId, String bpmnType, Map<String, Object> data, String performer, LocalDateTime end) {
        post("/api/atmc/v1/activity/changed", ALICE, Map.of("message", List.of(Map.of("processSerialNumber", serial, "activityId", activityId,
                "activityName", "Arrival", "bpmnType", bpmnType, "state", 1, "endTime", end.toString(),
                "data", data, "performers", List.of(Map.of("workitemId", "WI-" + id(), "performerId", performer))))));
    }

    /** The calls to the path that mention the text (this test's ids), whatever other tests' events send meanwhile. */
    private static List<JsonNode> about(HostCalls calls, String path, Object text) {
        // Matches against the whole JSON text of each call, so a task id, backlog id or serial
        // number anywhere in the body counts.
        return calls.to(path).stream().filter(call -> call.toString().contains(String.valueOf(text))).collect(Collectors.toList());
    }

    private long backlogOf(String serial, String activityId) {
        // The backlog is found through its bpm_activity by serial number and activity id.
        // queryForObject requires exactly one match.
        return jdbc.queryForObject("select b.id from backlog b join bpm_activity a on a.id = b.bpm_activity_id"
                + " where a.process_serial_number = ? and a.activity_id = ?", Long.class, serial, activityId);
    }

    @Test
    void aNewProcessIsPublishedAsATask() throws Exception {
        Queue queue = smartQueue();
        String serial = "SN-J97-" + id();
        long taskId = process(serial, 1, null);

        JsonNode task = published(queue, "task", taskId);
        // A new process is published as ADD, on behalf of the user whose token made the callback.
        assertThat(task.path("operatorType").asText()).isEqualTo("ADD");
        assertThat(task.path("digi-middleware-auth-user").path("userId").asText()).isEqualTo("u_alice");
        assertThat(task.path("messageData").path("processSerialNumber").asText()).isEqualTo(serial);
        assertThat(task.path("messageData").path("subTaskTemplateId").asText()).isEqualTo("PD_PURCHASE");
        assertThat(task.path("messageData").path("personInCharge").asText()).isEqualTo("u_dave");
        assertThat(task.path("messageData").path("state").asInt()).isEqualTo(1);
        assertThat(task.path("messageData").path("emergency").asText()).isEqualTo("1");
    }

    @Test
    void theLastClosedSubtaskOfAGroupReportsItsOnTimeRateAndExceptionsToItsCharger() throws Exception {
        long main = id();
        // The first subtask of the main task closed before its due date, and its define A9 carries
        // an activity marked as an exception.
        long early = tenantRow("athena_test", "task", "main_task_id", main, "state", 3, "due_date", "2024-01-10", "closed_time", "2024-01-05");
        long define = tenantRow("athena_test", "activity_define", "task_id", early, "tm_activity_id", "A9", "tm_activity_name",
                "{\"zh_CN\":\"审核\",\"zh_TW\":\"審核\"}");
        tenantRow("athena_test", "activity", "task_id", early, "activity_define_id", define, "exception", 1);
        String serial = "SN-J97R-" + id();
        // The second subtask is still open, ends two days after its due date, and asks for a
        // completed report.
        long late = tenantRow("athena_test", "task", "main_task_id", main, "process_serial_number", serial, "tm_task_id", "PD_PURCHASE",
                "target_name", "Q1", "person_in_charge", "u_dave", "completed_report", 1, "state", 1, "start_time", "2024-01-02",
                "end_time", "2024-01-08", "due_date", "2024-01-06");
        tenantRow("athena_test", "bpm_process", "task_id", late, "process_serial_number", serial, "state", 1);
        // Closing the second subtask (state 3) leaves none of the group open, which sets off the
        // report.
        String closed = JSON.writeValueAsString(Map.of("message", List.of(Map.of("processSerialNumber", serial, "state", 3, "token", ALICE))));
        try (HostCalls calls = new HostCalls()) {
            // consumed as the BPM queue's listener does, in a transaction that commits a moment later
            new TransactionTemplate(transactions).executeWithoutResult(status -> {
                try {
                    bpmListenerService.consumeProcess(closed);
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                } finally {
                    AppAuthContextHolder.clearContext();
                }
            });
            // The remind call is identified by the late subtask's id.
            await(() -> !about(calls, "/client/remind", late).isEmpty());
            JsonNode remind = about(calls, "/client/remind", late).get(0);
            assertThat(remind.path("userId").asText()).isEqualTo("u_dave");
            // one of two finished on time: 50%, under the 90% target; Dave reads zh_TW
            assertThat(remind.path("message").path("msg").asText()).isEqualTo("Q1：準時完成率 50%，異常活動：審核，未達成目標 90%");
            assertThat(remind.path("message").path("content").path("status").asInt()).isEqualTo(1);
            // The title is the subtask's start and end followed by its target name Q1.
            assertThat(remind.path("message").path("title").asText()).isEqualTo("2024/01/02~01/08Q1");
        }
    }

    @Test
    void aNewMessageStepIsPublishedAndItsRecipientsAndPerformerAreTold() throws Exception {
        Queue queue = smartQueue();
        String serial = "SN-J98-" + id();
        long taskId = process(serial, 1, null);
        try (HostCalls calls = new HostCalls()) {
            // A MESSAGE step whose data has order PO-001 sets off both the activity message and
            // the reminders.
            step(serial, "TD_NOTIFY", "MESSAGE", Map.of("orderNo", "PO-001"), "u_dave");

            JsonNode activity = published(queue, "activity", taskId);
            assertThat(activity.path("messageData").path("activityTemplateId").asText()).isEqualTo("TD_NOTIFY");
            // The activity message carries the backlog created for this step.
            assertThat(activity.path("messageData").path("backlogId").asLong()).isEqualTo(backlogOf(serial, "TD_NOTIFY"));
            // Aglie's rows of order PO-001 name employee E04 (Dave); the step's first performer, Dave, is led by Bob
            await(() -> about(calls, "/client/remind", taskId).size() == 2 && about(calls, "v1/message", taskId).size() == 1);
            Map<String, String> reminded = new HashMap<>();
            about(calls, "/client/remind", taskId).forEach(r -> reminded.put(r.path("userId").asText(), r.path("message").path("content").path("msg").asText()));
            // u_dave's text has ${orderNo} filled from the step's data, while u_bob's still holds
            // the placeholder.
            assertThat(reminded).containsEntry("u_dave", "订单 PO-001 已到货").containsEntry("u_bob", "订单 ${orderNo} 已到货");
            JsonNode workItem = about(calls, "v1/message", taskId).get(0);
            assertThat(workItem.path("userId").asText()).isEqualTo("u_dave");
            // The performer's work item message names the step, Arrival.
            assertThat(workItem.path("content").path("msg").asText()).isEqualTo("您有新的待辦：Arrival");
        }
    }

    @Test
    void aNewBacklogSchedulesItsOverdueMessageAndOverdueTask() throws Exception {
        Flow f = flow("athena_test", "u_bob");
        // Two rules. The first sends a message 30 minutes after the end, then repeats it 2 times,
        // 60 minutes apart. The second creates a task card at the end itself (delay 0).
        Map<String, Object> rules = Map.of("overdueRules", List.of(
                Map.of("processType", "sendMessage", "messageContent", "late", "delayTime", 30, "sendInterval", 60, "sendCount", 2),
                Map.of("processType", "createExpireTask", "delayTime", 0)));
        step(f.serialNumber, "A_OVERDUE", "Audit", rules, "u_bob");
        String backlog = String.valueOf(backlogOf(f.serialNumber, "A_OVERDUE"));
        LocalDateTime end = TOMORROW;

        await(() -> exists(JobKey.jobKey(backlog, "backlog-overdue-message")) && exists(JobKey.jobKey(backlog, "backlog-overdue-create-task-card")));
        SimpleTrigger message = (SimpleTrigger) quartz.getTrigger(TriggerKey.triggerKey(backlog, "backlog-overdue-message"));
        // Start equals end plus delayTime minutes. The interval is sendInterval minutes in
        // milliseconds (60 × 60000 = 3600000), and the repeat count equals sendCount.
        assertThat(message.getStartTime().toInstant()).isEqualTo(end.plusMinutes(30).atZone(ZoneId.systemDefault()).toInstant());
        assertThat(message.getRepeatCount()).isEqualTo(2);
        assertThat(message.getRepeatInterval()).isEqualTo(60 * 60_000L);
        // The message text sits in the job's data map, ready for the job to send.
        assertThat(quartz.getJobDetail(JobKey.jobKey(backlog, "backlog-overdue-message")).getJobDataMap().getString("messageContent")).isEqualTo("late");
        assertThat(quartz.getTrigger(TriggerKey.triggerKey(backlog, "backlog-overdue-create-task-card")).getStartTime().toInstant())
                .isEqualTo(end.atZone(ZoneId.systemDefault()).toInstant());
    }

    private boolean exists(JobKey key) {
        try {
            // checkExists throws a checked exception. Wrapping it lets this method be used inside
            // await's lambda.
            return quartz.checkExists(key);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void aBacklogAlreadyOverdueIsRemindedFromTwoMinutesOnAndAStepMailSwitchedOffIsNotSent() throws Exception {
        Flow f = flow("athena_test", "u_bob");
        String contact = "off-" + id() + "@athena.test";
        // The step ended a day ago, sendCount -1 asks for endless repeats, the second rule is
        // escalate rather than createExpireTask, and the mail is switched off with sendEmail
        // false.
        step(f.serialNumber, "A_LATE", "Audit", Map.of("overdueRules", List.of(Map.of("processType", "sendMessage", "messageContent", "late",
                "delayTime", 5, "sendInterval", 10, "sendCount", -1), Map.of("processType", "escalate")),
                "emailMessage", Map.of("sendEmail", false, "eventId", "ATHENA_TASK_NEW", "contacts", contact)), "u_bob", LocalDateTime.now().minusDays(1));
        String backlog = String.valueOf(backlogOf(f.serialNumber, "A_LATE"));
        long before = System.currentTimeMillis();

        await(() -> exists(JobKey.jobKey(backlog, "backlog-overdue-message")));
        SimpleTrigger message = (SimpleTrigger) quartz.getTrigger(TriggerKey.triggerKey(backlog, "backlog-overdue-message"));
        // Because end plus 5 minutes is already past, the first reminder falls about 2 + 5 = 7
        // minutes after now. A margin of 5 seconds either way is allowed.
        assertThat(message.getStartTime().getTime() - before).isBetween(7 * 60_000L - 5_000L, 7 * 60_000L + 5_000L);
        // sendCount -1 becomes Quartz's indefinite repeat.
        assertThat(message.getRepeatCount()).isEqualTo(SimpleTrigger.REPEAT_INDEFINITELY);
        // The escalate rule schedules no task-card job.
        assertThat(exists(JobKey.jobKey(backlog, "backlog-overdue-create-task-card"))).isFalse();
        // A short pause gives a mail, had one been sent, time to reach the mail host before the
        // query.
        Thread.sleep(300);
        assertThat(call(HttpMethod.GET, "http://127.0.0.1:" + RemoteHosts.PORT + "/emc/api/emc/v1/email/sent?to=" + contact, ALICE, null)).isEmpty();
    }

    @Test
    void aProcessCompletedBeforeItsPlanEndsSchedulesTheCloseOfItsTaskAtTheEndOfThatDay() throws Exception {
        // Completed (state 3), with the plan ending three days from now at 10:30.
        LocalDate end = LocalDate.now().plusDays(3);
        long taskId = process("SN-J100-" + id(), 3, end.atTime(10, 30));

        JobKey key = JobKey.jobKey(String.valueOf(taskId), "close-main-task");
        await(() -> exists(key));
        // The close is set for 23:59:59 of the plan's end day, not for 10:30.
        assertThat(quartz.getTriggersOfJob(key).get(0).getStartTime().toInstant())
                .isEqualTo(end.atTime(23, 59, 59).atZone(ZoneId.systemDefault()).toInstant());
        // The task stays open (state 1) until the job fires.
        assertThat(jdbc.queryForObject("select state from task where id = ?", Integer.class, taskId)).isEqualTo(1);
    }

    @Test
    void aNewStepMailsItsContactInTheirLanguageWithTheLinkToTheWorkItem() throws Exception {
        String name = "Order " + id();
        Flow f = flow("athena_test", "u_bob");
        step(f.serialNumber, "A_MAIL", "Audit", Map.of("emailMessage", Map.of("eventId", "ATHENA_TASK_NEW", "emailCode", "EM_NEW_BACKLOG",
                "contacts", "bob@athena.test", "message", Map.of("data", Map.of("taskName", name, "url", "${task_url}")))), "u_bob");
        long workitem = jdbc.queryForObject("select w.id from bpm_activity_workitem w join bpm_activity_step s on s.id = w.activity_step_id"
                + " join bpm_activity a on a.id = s.activity_id where a.process_serial_number = ? and a.activity_id = 'A_MAIL'", Long.class, f.serialNumber);

        // A one-element array lets the lambda keep the mail it found for the assertions after
        // await.
        JsonNode[] mail = new JsonNode[1];
        await(() -> (mail[0] = mailTo("bob@athena.test", "New backlog: " + name)) != null);
        // Bob reads en_US: the e-mail event of that language
        assertThat(mail[0].path("templateId").asText()).isEqualTo("evt-new-backlog-en");
        // ${task_url} is replaced by the work item's detail link, which carries a proxy token and
        // the target tenant.
        assertThat(mail[0].path("data").path("url").asText())
                .isEqualTo("http://127.0.0.1:8080/web/task/detail/" + workitem + "?proxyToken=tok-virtual-test&targetTenantId=athena_test");
        assertThat(mail[0].path("data").path("meta").path("template").asText()).isEqualTo("new-backlog");
    }

    private JsonNode mailTo(String address, String subject) {
        // Returns the first mail sent to the address with exactly this subject, or null so that
        // await keeps polling.
        for (JsonNode mail : call(HttpMethod.GET, "http://127.0.0.1:" + RemoteHosts.PORT + "/emc/api/emc/v1/email/sent?to=" + address, ALICE, null)) {
            if (mail.path("subject").asText().equals(subject)) {
                return mail;
            }
        }
        return null;
    }

    @Test
    void anUrgedPerformerAndTheirAgentAreToldInTheirOwnLanguage() throws Exception {
        Flow f = flow("athena_test", "u_bob");
        // The backlog's end time gives the day shown in both reminder texts.
        long backlog = tenantRow("athena_test", "backlog", "task_id", f.taskId, "bpm_activity_id", f.activityId, "bpm_activity_step_id", f.stepId,
                "performer_id", "u_bob", "name", "Audit", "end_time", "2024-03-05 18:00:00");
        try (HostCalls calls = new HostCalls()) {
            get("/api/atmc/v1/backlog/" + backlog + "/notice", "tok-dave");
            // Exactly two messages: one to the performer and one to the agent.
            await(() -> about(calls, "v1/message", backlog).size() == 2);
            Map<String, JsonNode> told = new HashMap<>();
            about(calls, "v1/message", backlog).forEach(m -> told.put(m.path("userId").asText(), m));
            assertThat(told.get("u_bob").path("title").asText()).isEqualTo("Dave reminds you of a to-do");
            assertThat(told.get("u_bob").path("content").path("msg").asText()).isEqualTo("Please finish by 03.05: Audit");
            assertThat(told.get("u_bob").path("subType").asText()).isEqualTo("A1");
            // Bob's agent today is Alice
            assertThat(told.get("u_alice").path("content").path("msg").asText()).isEqualTo("请于 03.05 前完成：Audit");
            // The agent's message carries the urged backlog's id.
            assertThat(told.get("u_alice").path("content").path("id").asLong()).isEqualTo(backlog);
        }
    }

    @Test
    void aStepMailThatCannotBeSentIsReportedToTheUser() throws Exception {
        Flow f = flow("athena_test", "u_bob");
        try (HostCalls calls = new HostCalls()) {
            // The unknown event makes the mail fail. The failure is reported to u_alice, whose
            // token announced the step.
            step(f.serialNumber, "A_NOMAIL", "Audit", Map.of("emailMessage", Map.of("eventId", "NO_SUCH_EVENT", "contacts", "nobody@athena.test",
                    "message", Map.of("data", Map.of()))), "u_bob");
            // The failure message is found by the flow's serial number, which its body carries.
            await(() -> !about(calls, "v1/message", f.serialNumber).isEmpty());
            JsonNode failed = about(calls, "v1/message", f.serialNumber).get(0);
            assertThat(failed.path("type").asText()).isEqualTo("email");
            assertThat(failed.path("userId").asText()).isEqualTo("u_alice");
            assertThat(failed.path("title").asText()).isEqualTo("邮件发送失败");
            assertThat(failed.path("content").path("msg").asText()).isEqualTo("发送给 nobody@athena.test 的邮件失败，待办：Arrival");
            // The report points to the new step's backlog.
            assertThat(failed.path("content").path("id").asLong()).isEqualTo(backlogOf(f.serialNumber, "A_NOMAIL"));
        }
    }

    @Test
    void theScheduledCloseTellsTheChargerThatTheTaskClosed() throws Exception {
        LocalDate end = LocalDate.now().plusDays(2);
        String serial = "SN-J105-" + id();
        // The process is completed before its plan ends, so a close job is scheduled. fireJob runs
        // it now instead of at the end of that day.
        long taskId = process(serial, 3, end.atTime(10, 30));
        JobKey key = JobKey.jobKey(String.valueOf(taskId), "close-main-task");
        await(() -> exists(key));
        try (HostCalls calls = new HostCalls()) {
            fireJob(key);
            await(() -> !about(calls, "v1/message", serial).isEmpty());
            JsonNode closed = about(calls, "v1/message", serial).get(0);
            assertThat(closed.path("userId").asText()).isEqualTo("u_dave");
            assertThat(closed.path("type").asText()).isEqualTo("task");
            assertThat(closed.path("content").path("msg").asText()).isEqualTo("任務已結束");
            assertThat(closed.path("content").path("id").asLong()).isEqualTo(taskId);
            // The title holds the process start, the plan's end month and day, and the process
            // name, inside brackets.
            assertThat(closed.path("title").asText())
                    .isEqualTo(String.format("【03/02-%02d/%02dPurchase %s】", end.getMonthValue(), end.getDayOfMonth(), serial));
        }
        // Once the job has run, the task is closed (state 3).
        assertThat(jdbc.queryForObject("select state from task where id = ?", Integer.class, taskId)).isEqualTo(3);
    }
}
