/*
 * Publishes PTM messages onto the PTM exchange and routing key and checks what the listener does
 * with each message type: backlog and work item operations on ptm_backlog, project card state
 * changes on ptm_project_card, and data consistency and traced backlog messages that lead to calls
 * recorded by HostCalls. Every message goes through send, which wraps the payload in a type,
 * operation, token, data and user envelope. It hands publishUntil a condition that tells when the
 * message was handled. Tests that read recorded host calls open HostCalls before sending, so the
 * calls made while a message is handled fall inside its try block.
 */
package com.drarenor.athena.atmc.ptm.mq;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.AtmcTestBase;
import com.drarenor.athena.atmc.ptm.PtmConstant;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;

/** PTM's messages to this service (athena.ptm.message.atmc): backlogs, project cards, work items, data consistency and traced backlogs. */
class PtmListenerTest extends AtmcTestBase {

    /**
     * Each test builds the handled condition from the table row or the host call that the message
     * should produce. The user block fixes userId u_alice and locale zh_CN for every message.
     */
    private void send(String type, String operation, Object data, Callable<Boolean> handled) throws Exception {
        publishUntil(PtmConstant.PTM_MQ_EXCHANGE_NAME, PtmConstant.PTM_MQ_ROUTING_NAME, JsonUtils.objectToString(Map.of("type", type,
                "operation", operation, "token", ALICE, "data", data, "user", Map.of("userId", "u_alice", "locale", "zh_CN"))), handled);
    }

    /**
     * Reads one column of the row with the given id, or returns null when there is no row yet, so
     * a handled condition can be evaluated before the listener has inserted anything. The table
     * and column names are concatenated into the SQL, and callers pass fixed literals.
     */
    private Integer closed(String table, String idColumn, long id, String column) {
        // queryForList gives an empty list for a missing row where queryForObject would throw, so
        // the condition just stays unmet.
        List<Integer> value = jdbc.queryForList("select " + column + " from " + table + " where " + idColumn + " = ?", Integer.class, id);
        return value.isEmpty() ? null : value.get(0);
    }

    @Test
    void backlogsAreKeptAndThoseOfAsasChannelHandedOnToAsa() throws Exception {
        long backlogId = id();
        long workItemId = id();
        // The asa entry in channel is what makes this backlog be handed on, which the test expects
        // to see as a /backlog/event call.
        Map<String, Object> backlog = Map.of("backlogId", backlogId, "workItemId", workItemId, "tenantId", "athena_test", "projectCardId", 7001,
                "taskDefCode", "TD_APPROVE", "taskName", "Approve", "performerId", "u_alice", "sourceType", "ask", "channel", List.of("asa"));
        try (HostCalls calls = new HostCalls()) {
            // The message counts as handled once the row exists with closed 0. Putting the
            // constant first in Integer.valueOf(0).equals makes a null from closed, meaning no row
            // yet, compare false instead of throwing.
            send("backlog", "ADD", backlog, () -> Integer.valueOf(0).equals(closed("ptm_backlog", "backlog_id", backlogId, "closed")));
            assertThat(jdbc.queryForObject("select performer_id from ptm_backlog where backlog_id = ?", String.class, backlogId)).isEqualTo("u_alice");
            await(() -> !calls.to("/backlog/event").isEmpty());
            JsonNode event = calls.to("/backlog/event").get(0);
            assertThat(event.path("backlogId").asLong()).isEqualTo(backlogId);
            // The event carries the operation in lower case: add for an ADD message.
            assertThat(event.path("ptmMqOperation").asText()).isEqualTo("add");

            // The CLOSE message names only the work item id, and it reaches the backlog through
            // workItemId, turning closed from 0 to 1.
            send("workItem", "CLOSE", Map.of("id", workItemId), () -> Integer.valueOf(1).equals(closed("ptm_backlog", "backlog_id", backlogId, "closed")));
        }
    }

    @Test
    void projectCardsAreKeptAndClosed() throws Exception {
        long cardId = id();
        Map<String, Object> card = Map.of("projectCard", Map.of("id", cardId, "tenantId", "athena_test", "projectDefCode", "PD_PURCHASE",
                "projectName", "Purchase " + cardId, "personInCharge", "u_alice", "state", 1));
        // The card's state becomes 1 on ADD and 3 on CLOSE, although both payloads say state 1, so
        // the stored state follows the operation and not the payload.
        send("projectCard", "ADD", card, () -> Integer.valueOf(1).equals(closed("ptm_project_card", "id", cardId, "state")));
        send("projectCard", "CLOSE", card, () -> Integer.valueOf(3).equals(closed("ptm_project_card", "id", cardId, "state")));
    }

    @Test
    void aDataConsistencyWorkItemIsReadFromPtmAndATracedProjectUpdatesThenEndsItsOriginalBacklog() throws Exception {
        // projectData links the traced project to original backlog 7401 and process PSN-7101, keys
        // rows by orderNo, and lists one order, PO-001, under the query variable orders.
        Map<String, Object> projectData = Map.of("solveProblemApprove", 1, "originalBacklogId", 7401, "originalProcessSerialNumber", "PSN-7101", "originalQueryVariableName", "orders",
                "dataKeys", "orderNo", "solvePlanFieldName", "plan", "orders", List.of(Map.of("orderNo", "PO-001")));
        try (HostCalls calls = new HostCalls()) {
            // A data consistency ADD that carries only backlog 7402 and work item 7502 makes the
            // listener read that backlog from PTM, which shows up as a call to /backlog/7402.
            send("dataConsistency", "ADD", Map.of("workItem", Map.of("backlogId", 7402, "id", 7502)), () -> !calls.to("/backlog/7402").isEmpty());

            // With projectState 1, the traced project posts new state data to original activity
            // 7301; each message uses a fresh serial number from id() so that the two traced
            // projects stay apart.
            send("traceBacklog", "ADD", Map.of("processSerialNumber", "SN-" + id(), "projectState", 1, "projectData", projectData,
                    "originalActivityId", 7301, "originalTaskData", Map.of("orders", List.of(Map.of("orderNo", "PO-001")))),
                    () -> !calls.to("/activity/7301/state-data").isEmpty());
            JsonNode stateData = calls.to("/activity/7301/state-data").get(0);
            // Order PO-001 gets state 1 in the posted state data, and dataKeys is carried over as
            // orderNo.
            assertThat(stateData.path("orders").path(0).path("state").asInt()).isEqualTo(1);
            assertThat(stateData.path("dataKeys").asText()).isEqualTo("orderNo");

            // projectState 3, together with the state data posted in the previous step, ends the
            // original backlog, which shows up as a dispatch of work item 7501.
            send("traceBacklog", "ADD", Map.of("processSerialNumber", "SN-" + id(), "projectState", 3, "projectData", projectData,
                    "originalActivityId", 7301, "originalWorkItemId", 7501, "originalTaskData", Map.of("orders", List.of(Map.of("orderNo", "PO-001"))),
                    "originalTaskStateData", stateData), () -> !calls.to("/work-item/7501/dispatch").isEmpty());
            // The dispatch goes to u_bob, not to the sender u_alice.
            assertThat(calls.to("/work-item/7501/dispatch").get(0).path("performerId").asText()).isEqualTo("u_bob");
        }
    }

    @Test
    void aNewDetailRowOfATracedProjectJoinsTheStateDataWithItsState() throws Exception {
        // detailField names lines as a child list inside each order; its row PO-002 is not in the
        // original state data, which holds only PO-001.
        Map<String, Object> projectData = Map.of("solveProblemApprove", 1, "originalBacklogId", 7401, "originalProcessSerialNumber", "PSN-7101", "originalQueryVariableName", "orders",
                "dataKeys", "orderNo", "solvePlanFieldName", "plan", "detailField", "lines", "orders", List.of(Map.of("orderNo", "PO-001", "lines", List.of(Map.of("orderNo", "PO-002")))));
        try (HostCalls calls = new HostCalls()) {
            send("traceBacklog", "ADD", Map.of("processSerialNumber", "SN-" + id(), "projectState", 1, "projectData", projectData,
                    "originalActivityId", 7301, "originalTaskData", Map.of("orders", List.of(Map.of("orderNo", "PO-001"))),
                    "originalTaskStateData", Map.of("orders", List.of(Map.of("orderNo", "PO-001", "state", 1)))),
                    () -> !calls.to("/activity/7301/state-data").isEmpty());
            // Index 1 is the row appended after the existing PO-001 entry, and it takes the
            // project's state 1.
            JsonNode added = calls.to("/activity/7301/state-data").get(0).path("orders").path(1);
            assertThat(added.path("orderNo").asText()).isEqualTo("PO-002");
            assertThat(added.path("state").asInt()).isEqualTo(1);
        }
    }
}
