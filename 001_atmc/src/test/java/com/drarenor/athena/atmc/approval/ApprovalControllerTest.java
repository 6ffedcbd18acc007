/*
 * Tests the approval endpoints against flows built by approvalFlow and against PTM seed work
 * items. The task endpoint gives the approval steps already taken followed by the approvers still
 * to come. The history endpoint gives the activity and then its step. The progress endpoint gives
 * the state per activity. taskAndSign finds tasks only through business keys registered with
 * insertLackDataByParam. approvalFlow has to rewrite the flow before each lookup, because ThemeMap
 * matches on the PD_PURCHASE and TD_APPROVE codes.
 */
package com.drarenor.athena.atmc.approval;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Approval steps of a task (flow engine and PTM), the process history and progress, and approvals found by business key. */
class ApprovalControllerTest extends AtmcTestBase {

    private static final String APPROVAL = "/api/atmc/v1/approval";

    @Test
    void approvalStepsAreTheStepsDoneAndTheApproversStillToCome() {
        Flow f = approvalFlow("PO-" + id());
        // The instance names the flow by serial number, approval activity and work item, so the
        // steps come from this flow's SQL rows.
        Map<String, Object> instance = Map.of("processSerialNumber", f.serialNumber, "tmActivityIds", List.of("TD_APPROVE"), "workitemId", f.workitemId);
        JsonNode steps = post(APPROVAL + "/task", ALICE, Map.of("processInstances", List.of(instance)));
        // the step of approver A1 with its work item, then the approvers ThemeMap lists after A1, pending
        assertThat(steps.findValuesAsText("bpmActivityId")).containsExactly("A1", "A2", "A3");
        assertThat(steps.get(0).path("workitemList").findValuesAsText("performerId")).containsExactly("u_alice");
        // A3 has not been reached yet, so its state is 0. A1 has its step and work item.
        assertThat(steps.get(2).path("state").asInt()).isZero();

        JsonNode history = post(APPROVAL + "/workflowHistory", ALICE, Map.of("processSerialNumber", f.serialNumber));
        // The history lists the activity TD_APPROVE first, then the step A1 under it.
        assertThat(history.findValuesAsText("bpmActivityId")).containsExactly("TD_APPROVE", "A1");
        JsonNode progress = post(APPROVAL + "/progress", ALICE, Map.of("backlogId", f.workitemId, "dataKeys", "orderNo",
                "originalQueryVariableName", "orders"));
        assertThat(progress.get(0).path("bpmActivityId").asText()).isEqualTo("TD_APPROVE");
        // The progress entry for TD_APPROVE carries state 3.
        assertThat(progress.get(0).path("state").asInt()).isEqualTo(3);

        // a PTM backlog: one step a task of its project
        JsonNode ptm = post(APPROVAL + "/task", ALICE, Map.of("processInstances", List.of(Map.of("workitemId", 7402))));
        assertThat(ptm.findValuesAsText("bpmActivityId")).containsExactly("TD_APPROVE", "TD_DELIVER");
        // The result is keyed by task id as text, so "7402" is read from the answer.
        assertThat(post(APPROVAL + "/getTaskApprovalByTaskIds", ALICE, List.of(7402)).path("7402").findValuesAsText("bpmActivityId"))
                .containsExactly("TD_APPROVE", "TD_DELIVER");
        assertThat(post(APPROVAL + "/progress", ALICE, Map.of("backlogId", 7402)).findValuesAsText("bpmActivityId"))
                .containsExactly("TD_APPROVE", "TD_DELIVER");
    }

    @Test
    void tasksAreFoundByTheirBusinessKeysOnly() {
        String orderNo = "PO-" + id();
        Flow f = approvalFlow(orderNo);
        // Registers this flow's work item as a card of PD_PURCHASE and TD_APPROVE. Without this
        // step, taskAndSign cannot find it by orderNo.
        post("/api/atmc/v1/bk/insertLackDataByParam", ALICE, Map.of("tenantId", "athena_test", "tmTaskId", "PD_PURCHASE",
                "tmActivityId", "TD_APPROVE", "cardIds", List.of(f.workitemId)));
        // The order number is unique per run, so exactly one task matches.
        JsonNode found = post(APPROVAL + "/taskAndSign", ALICE, Map.of("taskCodes", List.of("TD_APPROVE"), "businessKeys",
                List.of(Map.of("orderNo", orderNo))));
        assertThat(found).singleElement().satisfies(task -> {
            assertThat(task.path("taskCode").asText()).isEqualTo("TD_APPROVE");
            assertThat(task.path("taskApprovals").findValuesAsText("bpmActivityId")).containsExactly("A1", "A2", "A3");
        });
        // a PTM work item, by its activity's order number
        post("/api/atmc/v1/bk/insertLackDataByParam", "tok-chen", Map.of("tenantId", "athena_demo", "tmTaskId", "PD_PURCHASE",
                "tmActivityId", "TD_APPROVE", "cardIds", List.of(7504)));
        assertThat(post(APPROVAL + "/taskAndSign", "tok-chen", Map.of("taskCodes", List.of("TD_APPROVE"), "businessKeys",
                List.of(Map.of("orderNo", "PO-900"))))).singleElement().satisfies(task -> assertThat(task.path("taskApprovals")
                .findValuesAsText("bpmActivityId")).containsExactly("TD_APPROVE"));
        // no keys: nothing
        assertThat(post(APPROVAL + "/taskAndSign", ALICE, Map.of("taskCodes", List.of("TD_APPROVE")))).isEmpty();
    }

    /** A flow whose task and activity are the purchase approval of ThemeMap, its step the first approver's. */
    private Flow approvalFlow(String orderNo) {
        // flow() builds the rows with code P1 and activity A1. The updates below move them onto
        // the purchase approval, so that ThemeMap's approvers apply.
        Flow f = flow("athena_test", "u_alice");
        jdbc.update("update task set tm_task_id = 'PD_PURCHASE' where id = ?", f.taskId);
        jdbc.update("update activity_define set tm_task_id = 'PD_PURCHASE', tm_activity_id = 'TD_APPROVE' where id = ?", f.defineId);
        // The activity data carries orderNo, which is the value the business-key lookup matches
        // on.
        jdbc.update("update bpm_activity set activity_id = 'TD_APPROVE', data = ? where id = ?", "{\"orderNo\":\"" + orderNo + "\"}", f.activityId);
        jdbc.update("update bpm_activity_step set bpm_activity_name = 'Lead' where id = ?", f.stepId);
        return f;
    }
}
