/*
 * Publishes to the BPM_MESSAGE_TO_ATMC and TASK_ENGINE_MESSAGE_TO_ATMC queues and polls the
 * database until the listener's side effects appear. A project message stores a task with its
 * engine type, and a task message stores a work item and backlog for u_bob. Failures are read from
 * the retry count kept in the MongoDB api log collections. Redis merge locks held by the test show
 * that a blocked entry is skipped while the rest of its queue goes on. A two-step task-engine
 * message shows that a failing later step keeps none of the earlier ones.
 */
package com.drarenor.athena.atmc.bpm.mq;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.AtmcTestBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;

import org.junit.jupiter.api.Test;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.integration.redis.util.RedisLockRegistry;

/** The project and task messages of the flow engine (BPM_MESSAGE_TO_ATMC) and the task engine (TASK_ENGINE_MESSAGE_TO_ATMC). */
class BpmListenerTest extends AtmcTestBase {

    private static final String TENANT = "athena_test";

    /**
     * The log template qualified apiLogMongoTemplate holds the per-message retry counts that
     * retries() reads.
     */
    @Autowired
    @Qualifier("apiLogMongoTemplate")
    private MongoTemplate apiLog;

    /**
     * Locks obtained from this registry are held by the test to block the merge of one project and
     * one activity.
     */
    @Autowired
    private RedisLockRegistry locks;

    @Autowired
    private RabbitTemplate rabbit;

    /**
     * Wraps one or more entries under message with a type, the shape both queues take.
     */
    private static String message(String type, Map<?, ?>... entries) {
        return JsonUtils.objectToString(Map.of("type", type, "message", List.of(entries)));
    }

    /**
     * Every process is in project P9 of tenant athena_test, so all of them share the project lock
     * key athena_test.P9.
     */
    private static Map<String, Object> process(String serialNumber, String name) {
        return Map.of("token", ALICE, "tenantId", TENANT, "processSerialNumber", serialNumber, "projectCode", "P9", "name", name, "state", 1,
                "personInCharge", "u_alice");
    }

    /** A step of activity A5 for u_bob; a merged one when data is given. */
    private static Map<String, Object> step(String serialNumber, Map<String, Object> data) {
        // A mutable copy, because Map.of rejects put; data is added only when one is given.
        Map<String, Object> step = new HashMap<>(Map.of("token", ALICE, "tenantId", TENANT, "processSerialNumber", serialNumber,
                "activityId", "A5", "activityName", "Ship", "state", 1,
                "performers", List.of(Map.of("workitemId", "WI-" + serialNumber, "performerId", "u_bob"))));
        if (data != null) {
            step.put("data", data);
        }
        return step;
    }

    private static String project(String serialNumber) {
        return message("project", process(serialNumber, "Order " + serialNumber));
    }

    private static String task(String serialNumber) {
        return message("task", step(serialNumber, null));
    }

    /**
     * queryForList returns an empty list instead of throwing, so null means the task is not stored
     * yet and a poll can test it safely.
     */
    private String engineOfTask(String serialNumber) {
        List<String> engine = jdbc.queryForList("select engine_type from task where process_serial_number = ?", String.class, serialNumber);
        return engine.isEmpty() ? null : engine.get(0);
    }

    /**
     * Null until a work item exists for some step of the process.
     */
    private String performerOfStep(String serialNumber) {
        List<String> performer = jdbc.queryForList("select w.performer_id from bpm_activity a join bpm_activity_step s on s.activity_id = a.id"
                + " join bpm_activity_workitem w on w.activity_step_id = s.id where a.process_serial_number = ?", String.class, serialNumber);
        return performer.isEmpty() ? null : performer.get(0);
    }

    /**
     * queryForObject throws when no task matches, so this is only called for processes known to be
     * stored.
     */
    private String nameOfTask(String serialNumber) {
        return jdbc.queryForObject("select name from task where process_serial_number = ?", String.class, serialNumber);
    }

    /**
     * Finds the log by the hash of the message text in field execption-message-id, spelled as
     * stored; no log yet counts as 0 retries.
     */
    private Integer retries(String collection, String message) {
        Map log = apiLog.findOne(Query.query(Criteria.where("execption-message-id").is(message.hashCode())), Map.class, collection);
        return log == null ? 0 : (Integer) log.get("execption-retry-count");
    }

    @Test
    void flowEngineMessagesStoreTheProjectAndTheWorkOfItsSteps() throws Exception {
        String serialNumber = "SN-" + id();
        // The project must be stored before its step, so the step is published only after the task
        // reads FlowEngine.
        publishUntil("", "BPM_MESSAGE_TO_ATMC", project(serialNumber), () -> "FlowEngine".equals(engineOfTask(serialNumber)));
        publishUntil("", "BPM_MESSAGE_TO_ATMC", task(serialNumber), () -> "u_bob".equals(performerOfStep(serialNumber)));
        assertThat(jdbc.queryForObject("select count(*) from backlog b join bpm_activity a on a.id = b.bpm_activity_id"
                + " where a.process_serial_number = ? and b.performer_id = 'u_bob' and b.closed = 0", Integer.class, serialNumber)).isEqualTo(1);
    }

    @Test
    void aFlowEngineStepOfAnUnknownProcessIsCountedAsARetryUntilTheLimit() throws Exception {
        // The process of this step was never announced, so each attempt fails and the test waits
        // for three logged retries.
        String message = task("SN-" + id());
        publishUntil("", "BPM_MESSAGE_TO_ATMC", message, () -> retries("FlowEngine_Log", message) >= 3);
    }

    @Test
    void aMessageWithoutItsListIsDroppedAtTheRetryLimit() throws Exception {
        // The message has a type but no message list.
        String message = JsonUtils.objectToString(Map.of("type", "task", "id", id()));
        publishUntil("", "BPM_MESSAGE_TO_ATMC", message, () -> retries("FlowEngine_Log", message) >= 3);
        // One more second must pass with the count still 3, so the listener stops counting at that
        // limit.
        Thread.sleep(1_000);
        assertThat(retries("FlowEngine_Log", message)).isEqualTo(3);
    }

    @Test
    void aTaskEngineStepWaitsForItsProjectAndIsThenStored() throws Exception {
        String serialNumber = "SN-" + id();
        String step = task(serialNumber);
        // One logged retry shows the step was tried and failed while its project was unknown; no
        // work item exists yet.
        publishUntil("", "TASK_ENGINE_MESSAGE_TO_ATMC", step, () -> retries("TaskEngine_Log", step) >= 1);
        assertThat(performerOfStep(serialNumber)).isNull();

        // Once the project arrives on the task-engine queue, the same step text is published again
        // and is stored.
        publishUntil("", "TASK_ENGINE_MESSAGE_TO_ATMC", project(serialNumber), () -> "TaskEngine".equals(engineOfTask(serialNumber)));
        publishUntil("", "TASK_ENGINE_MESSAGE_TO_ATMC", step, () -> "u_bob".equals(performerOfStep(serialNumber)));
        assertThat(jdbc.queryForObject("select engine_type from bpm_activity where process_serial_number = ?", String.class, serialNumber))
                .isEqualTo("TaskEngine");
    }

    @Test
    void anEntryWhoseMergeLockIsHeldElsewhereIsSkippedAndTheRestOfItsQueueGoesOn() throws Exception {
        String flow = "SN-" + id();
        String engine = "SN-" + id();
        publishUntil("", "BPM_MESSAGE_TO_ATMC", project(flow), () -> "FlowEngine".equals(engineOfTask(flow)));
        publishUntil("", "TASK_ENGINE_MESSAGE_TO_ATMC", project(engine), () -> "TaskEngine".equals(engineOfTask(engine)));
        // Project locks are keyed tenant.project and step locks tenant.project.activity, here P9
        // and A5.
        Lock projects = locks.obtain("atmc:mergeProject:" + TENANT + ".P9");
        Lock steps = locks.obtain("atmc:mergeTask:" + TENANT + ".P9.A5");
        projects.lock();
        steps.lock();
        try {
            // a new process waits for its merge lock in vain; the entry after it goes on
            rabbit.convertAndSend("BPM_MESSAGE_TO_ATMC", message("project", process("SN-" + id(), "New"), process(flow, "Renamed")));
            rabbit.convertAndSend("TASK_ENGINE_MESSAGE_TO_ATMC", message("project", process("SN-" + id(), "New"), process(engine, "Renamed")));
            // A step with merge true needs the held step lock; it is sent once and not awaited.
            String merged = message("task", step(flow, Map.of("merge", true)));
            rabbit.convertAndSend("BPM_MESSAGE_TO_ATMC", merged);
            // A plain step of the same process is awaited instead; the checks after it rely on the
            // queue having handled the earlier messages by then.
            publishUntil("", "BPM_MESSAGE_TO_ATMC", task(flow), () -> "u_bob".equals(performerOfStep(flow)));
            // Both renames were stored, although the entries before them were blocked.
            assertThat(nameOfTask(flow) + nameOfTask(engine)).isEqualTo("RenamedRenamed");
            // The skipped merged step was not logged as a retry.
            assertThat(retries("FlowEngine_Log", merged)).isZero();
        } finally {
            // Unlocked in finally, so a failed assertion does not leave the keys held for the
            // other tests.
            steps.unlock();
            projects.unlock();
        }
    }

    @Test
    void aTaskEngineMessageWhoseLaterStepFailsKeepsNoneOfItsSteps() throws Exception {
        String serialNumber = "SN-" + id();
        publishUntil("", "TASK_ENGINE_MESSAGE_TO_ATMC", project(serialNumber), () -> "TaskEngine".equals(engineOfTask(serialNumber)));
        // The second step names a process that was never announced, so it fails after the first
        // step has been handled.
        String message = message("task", step(serialNumber, null), step("SN-" + id(), null));
        publishUntil("", "TASK_ENGINE_MESSAGE_TO_ATMC", message, () -> retries("TaskEngine_Log", message) >= 3);
        // No work item of the first process remains, so the steps of one message are stored all or
        // none.
        assertThat(performerOfStep(serialNumber)).isNull();
    }
}
