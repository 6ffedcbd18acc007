/*
 * Covers the activity endpoints that the flow engine and the task engine call, plus manual tasks
 * and data resets; most tests start from flow() data of tenant athena_test. A step message stores
 * an activity, step, work item and backlog, and the same step sent with state 3 closes the
 * activity and its backlog. Task-engine steps are marked TaskEngine and answer 500 when their
 * process is not stored. Close, abort, manual tasks with and without business keys, and resets are
 * checked through the state columns of task, bpm_activity and bpm_activity_workitem and through
 * stored JSON.
 */
package com.drarenor.athena.atmc.bpm.activity;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/** The activity callbacks of the flow engine and the task engine, manual tasks, and resetting activity data. */
class ActivityControllerTest extends AtmcTestBase {

    private static final String TENANT = "athena_test";
    private static final String ACTIVITY = "/api/atmc/v1/activity";

    /**
     * Builds a change callback body: one message for the given process and activity, data {k:2},
     * and one performer u_alice whose work item has the same state as the step.
     */
    private static Map<String, Object> step(String serialNumber, String activityId, String workitemId, int state) {
        return Map.of("message", List.of(Map.of("tenantId", TENANT, "processSerialNumber", serialNumber, "activityId", activityId,
                "activityName", "Check", "state", state, "data", Map.of("k", 2),
                "performers", List.of(Map.of("workitemId", workitemId, "performerId", "u_alice", "state", state)))));
    }

    /**
     * The table name is concatenated into the SQL, so callers pass only the fixed table names of
     * this class; queryForObject throws when no row has the id.
     */
    private int state(String table, Object id) {
        return jdbc.queryForObject("select state from " + table + " where id = ?", Integer.class, id);
    }

    /**
     * Counts the backlogs of one bpm_activity row with closed = 0, the measure of open backlogs
     * used after each change.
     */
    private int openBacklogs(Object bpmActivityId) {
        return jdbc.queryForObject("select count(*) from backlog where bpm_activity_id = ? and closed = 0", Integer.class, bpmActivityId);
    }

    @Test
    void aStepMessageStoresTheActivityItsWorkitemAndBacklogAndADoneStepClosesThem() {
        Flow f = flow(TENANT, "u_alice");
        // The external work item id is derived from the task id, so runs do not collide.
        String workitem = "WI-" + f.taskId;
        // A first message with state 1 creates activity A2 in the flow's process.
        post(ACTIVITY + "/changed", ALICE, step(f.serialNumber, "A2", workitem, 1));
        // Joins activity, step and work item for process and activity A2; queryForMap throws
        // unless exactly one row matches, so a duplicate insert would fail here.
        Map<String, Object> row = jdbc.queryForMap("select a.id, a.engine_type, w.performer_id, w.state from bpm_activity a join bpm_activity_step s"
                + " on s.activity_id = a.id join bpm_activity_workitem w on w.activity_step_id = s.id where a.process_serial_number = ?"
                + " and a.activity_id = 'A2'", f.serialNumber);
        assertThat(row).containsEntry("performer_id", "u_alice").containsEntry("state", 1).containsEntry("engine_type", "FlowEngine");
        assertThat(openBacklogs(row.get("id"))).isEqualTo(1);

        // The same message with state 3 must update the stored activity and close its backlog,
        // leaving no open one.
        post(ACTIVITY + "/changed", ALICE, step(f.serialNumber, "A2", workitem, 3));
        assertThat(state("bpm_activity", row.get("id"))).isEqualTo(3);
        assertThat(openBacklogs(row.get("id"))).isZero();
    }

    @Test
    void taskEngineStepsAreMarkedAndNeedTheirProjectStoredFirst() {
        Flow f = flow(TENANT, "u_alice");
        post(ACTIVITY + "/changed/taskEngine", ALICE, step(f.serialNumber, "A3", "WI-" + f.taskId, 1));
        assertThat(jdbc.queryForObject("select engine_type from bpm_activity where process_serial_number = ? and activity_id = 'A3'",
                String.class, f.serialNumber)).isEqualTo("TaskEngine");

        // A serial number with a fresh id names no stored process, so the task-engine callback
        // answers 500 rather than storing the step.
        assertThat(call(HttpMethod.POST, ACTIVITY + "/changed/taskEngine", ALICE, step("SN-none-" + id(), "A3", "WI-x", 1))
                .path("status").asInt()).isEqualTo(500);
    }

    @Test
    void closeCallbacksEndTheWorkOfAnActivityOrOfTheStepOfABacklog() {
        Flow f = flow(TENANT, "u_alice");
        // Addresses activity A1 of the flow's process, which holds the flow's work item.
        Map<String, Object> closed = Map.of("processSerialNumber", f.serialNumber, "activityId", "A1");
        assertThat(call(HttpMethod.POST, ACTIVITY + "/close", ALICE, closed).path("status").asInt()).isEqualTo(200);
        assertThat(state("bpm_activity_workitem", f.workitemId)).isEqualTo(3);
        assertThat(state("bpm_activity", f.activityId)).isEqualTo(3);
        // the activity is closed now: nothing left to close is a failure with its reason
        JsonNode again = call(HttpMethod.POST, ACTIVITY + "/close", ALICE, closed);
        // The second close fails, and the failure is read from the body: errorCode 9999 with a
        // non-blank message.
        assertThat(again.path("errorCode").asText()).isEqualTo("9999");
        assertThat(again.path("errorMessage").asText()).isNotBlank();

        Flow g = flow(TENANT, "u_alice");
        // The backlog id is sent as a string, and the flow's work item id serves as that backlog
        // id.
        post(ACTIVITY + "/closeBpmActivityByBacklog", ALICE, Map.of("backlogId", String.valueOf(g.workitemId)));
        assertThat(state("bpm_activity_workitem", g.workitemId)).isEqualTo(3);
        // without a backlog id nothing is closed
        assertThat(call(HttpMethod.POST, ACTIVITY + "/closeBpmActivityByBacklog", ALICE, Map.of()).path("status").asInt()).isEqualTo(200);
    }

    @Test
    void abortingATaskEndsItsProcessInBpmAndAbortsTheTask() {
        // The serial number is fixed, so task rows left by earlier runs are deleted first and
        // flow() does not meet a duplicate.
        jdbc.update("delete from task where process_serial_number = 'PSN-I10-ABORT'");
        Flow f = flow(TENANT, "u_alice", "PSN-I10-ABORT");
        post(ACTIVITY + "/abortTask", ALICE, Map.of("taskId", f.taskId, "comment", "stop"));
        // After the abort the task is expected in state 5 and its work item in state 3.
        assertThat(state("task", f.taskId)).isEqualTo(5);
        assertThat(state("bpm_activity_workitem", f.workitemId)).isEqualTo(3);
    }

    @Test
    void aManualTaskGetsItsBacklogWhoseStateChangesAndIsRead() {
        // The answer is the new backlog id; the joins below resolve it to a work item whose task
        // has the caller u_alice as person in charge.
        long backlogId = post(ACTIVITY + "/changed/manualTask", ALICE, List.of(Map.of("activityId", "M1", "activityName", "Call supplier"))).asLong();
        assertThat(jdbc.queryForObject("select t.person_in_charge from task t join bpm_activity a on a.task_id = t.id join bpm_activity_step s"
                + " on s.activity_id = a.id join bpm_activity_workitem w on w.activity_step_id = s.id where w.id = ?", String.class, backlogId))
                .isEqualTo("u_alice");
        assertThat(get(ACTIVITY + "/state/" + backlogId, ALICE).path("closed").asBoolean()).isFalse();

        // The open endpoint takes a backlog id and a target state; state 3 must then read back as
        // closed.
        post(ACTIVITY + "/open/changed/manualTask", ALICE, List.of(Map.of("backlogId", backlogId, "activityId", "M1", "state", 3)));
        JsonNode state = get(ACTIVITY + "/state/" + backlogId, ALICE);
        assertThat(state.path("state").asInt()).isEqualTo(3);
        assertThat(state.path("closed").asBoolean()).isTrue();
    }

    @Test
    void aManualStepOfAnUnknownBacklogIsABusinessErrorAndWithBkItsKeysAreIndexed() {
        // A fresh id matches no backlog, so the answer carries a non-empty errorCode equal to
        // response.code.
        JsonNode error = call(HttpMethod.POST, ACTIVITY + "/changed/manualTask", ALICE, List.of(Map.of("backlogId", id(), "state", 3)));
        assertThat(error.path("errorCode").asText()).isNotEmpty().isEqualTo(error.path("response").path("code").asText());

        String orderNo = "PO-" + id();
        // The data carries projectCode and orderNo; the withBK variant makes the order number
        // searchable as a business key of the new work item.
        post(ACTIVITY + "/changed/manualTask/withBK", ALICE, List.of(Map.of("activityId", "TD_APPROVE", "activityName", "Approve",
                "data", Map.of("projectCode", "PD_PURCHASE", "orderNo", orderNo))));
        // selectByParam must find one entry for the order, with entity purchase_order and the work
        // item as cardId; the work item's state is 1.
        JsonNode indexed = post("/api/atmc/v1/bk/selectByParam", ALICE, Map.of("param", Map.of("orderNo", orderNo), "type", "workitem"));
        assertThat(indexed).hasSize(1);
        assertThat(indexed.path(0).path("entityName").asText()).isEqualTo("purchase_order");
        assertThat(state("bpm_activity_workitem", indexed.path(0).path("cardId").asLong())).isEqualTo(1);
    }

    @Test
    void resettingDataRemovesTheChangedRowsAndEmptiedDataEndsTheProcessInBpm() {
        Flow f = flow(TENANT, "u_alice", "PSN-I10-RESET");
        // Two rows keyed by no; the first reset names row 1 as changed.
        String data = "{\"orders\":[{\"no\":\"1\",\"q\":1},{\"no\":\"2\",\"q\":2}]}";
        jdbc.update("update bpm_activity set data = ? where id = ?", data, f.activityId);
        Map<String, Object> reset = Map.of("taskId", List.of(f.taskId), "activityIds", List.of("A1"), "processVariableName", "orders",
                "changedData", List.of(Map.of("no", "1")));
        // Worked case: removing no 1 from orders in A1's data leaves {"orders":[{"no":"2","q":2}]}
        // as the step data.
        post(ACTIVITY + "/reset/data", ALICE, reset);
        assertThat(jdbc.queryForObject("select data from bpm_activity_step where id = ?", String.class, f.stepId))
                .isEqualTo("{\"orders\":[{\"no\":\"2\",\"q\":2}]}");

        // the last row removed: BPM ends the process; BPM knows no process of another serial number, so that reset fails
        assertThat(call(HttpMethod.POST, ACTIVITY + "/reset/data", ALICE, Map.of("taskId", List.of(f.taskId), "activityIds", List.of("A1"),
                "processVariableName", "orders", "changedData", List.of(Map.of("no", "2")))).path("status").asInt()).isEqualTo(200);
        Flow g = flow(TENANT, "u_alice");
        jdbc.update("update bpm_activity set data = ? where id = ?", data, g.activityId);
        // g's process has a generated serial number, which the comment above says BPM does not
        // know, so emptying both rows answers 500 and the activity data stays as seeded.
        assertThat(call(HttpMethod.POST, ACTIVITY + "/reset/data", ALICE, Map.of("taskId", List.of(g.taskId), "activityIds", List.of("A1"),
                "processVariableName", "orders", "changedData", List.of(Map.of("no", "1"), Map.of("no", "2")))).path("status").asInt()).isEqualTo(500);
        assertThat(jdbc.queryForObject("select data from bpm_activity where id = ?", String.class, g.activityId)).isEqualTo(data);

        // a reset without task ids is refused; one without changed data does nothing
        assertThat(call(HttpMethod.POST, ACTIVITY + "/reset/data", ALICE, Map.of("activityIds", List.of("A1"), "processVariableName", "orders",
                "changedData", List.of(Map.of("no", "1")))).path("status").asInt()).isEqualTo(500);
    }
}
