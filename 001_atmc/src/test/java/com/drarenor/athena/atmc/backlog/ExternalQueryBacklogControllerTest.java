/*
 * Checks the external backlog list over a time range and the lookup of a backlog by its footprint.
 * The first test seeds an overdue PTM backlog of u_bob and two calendar backlogs of u_alice, one
 * inside the range and one a month later. The list for u_alice must also hold u_bob's items,
 * marked with isOwner false and his ownerUserId. The second test sends a range that ends before it
 * begins and checks that no time-range call leaves the service.
 */
package com.drarenor.athena.atmc.backlog;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.drarenor.athena.atmc.http.constant.GlobalConstant;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** A user's backlogs in a time range (with those of the users the user is the agent of), and a backlog found by its footprint. */
class ExternalQueryBacklogControllerTest extends AtmcTestBase {

    private static final String EXTERNAL = "/api/atmc/v1/external/backlog";

    @Test
    void theRangeHoldsTheUsersAndTheirPrincipalsBacklogsOfEverySource() {
        // The overdue backlog has u_bob as performer, so it can reach u_alice's list only through
        // the agent relation.
        long overdue = id();
        insert("ptm_backlog", "backlog_id", overdue, "tenant_id", "athena_test", "type", GlobalConstant.OVERDUE_BACKLOG_TYPE, "performer_id", "u_bob",
                "task_name", "Late", "create_time", "2024-05-06 10:00:00", "plan_end_time", "2024-05-07 10:00:00");
        long calendar = tenantRow("athena_test", "backlog", "performer_id", "u_alice", "name", "Meet", "start_time", "2024-05-08 09:00:00",
                "end_time", "2024-05-08 10:00:00");
        // This backlog lies outside the range; its id is not kept, so the test does not check that
        // it is left out.
        tenantRow("athena_test", "backlog", "performer_id", "u_alice", "name", "Later", "start_time", "2024-06-08 09:00:00",
                "end_time", "2024-06-08 10:00:00");

        // u_alice is u_bob's agent: his work item 7501 and overdue backlog come with hers
        JsonNode list = post(EXTERNAL + "/list", ALICE, Map.of("beginDate", "2024-05-01", "endDate", "2024-05-31"));
        // contains allows further entries, while doesNotContain requires 7403 to stay out of
        // u_alice's list.
        assertThat(list.findValuesAsText("backlogId")).contains("7401", "7402", String.valueOf(overdue), String.valueOf(calendar))
                .doesNotContain("7403");
        JsonNode bobs = list.findParents("backlogId").stream().filter(b -> b.path("backlogId").asLong() == 7401).findFirst().orElseThrow();
        assertThat(bobs.path("isOwner").asBoolean()).isFalse();
        assertThat(bobs.path("ownerUserId").asText()).isEqualTo("u_bob");
        assertThat(bobs.path("closed").asBoolean()).isFalse();

        // The footprint is task code, activity id and business keys; order PO-001 resolves to
        // 7401.
        assertThat(post(EXTERNAL + "/getBacklogId", ALICE, Map.of("taskCode", "TD_APPROVE", "bpmActivityId", "ACT_APPROVE",
                "bk", Map.of("orderNo", "PO-001"))).asLong()).isEqualTo(7401);
        // An unmatched footprint answers 0 instead of an error.
        assertThat(post(EXTERNAL + "/getBacklogId", ALICE, Map.of("taskCode", "TD_APPROVE", "bk", Map.of("orderNo", "PO-404"))).asLong()).isZero();
    }

    @Test
    void aRangeThatEndsBeforeItBeginsIsRefusedBeforeAnyoneIsAsked() {
        try (HostCalls calls = new HostCalls()) {
            // call is used instead of post because the request is expected to fail; only the
            // answer's shape is checked.
            JsonNode answer = call(org.springframework.http.HttpMethod.POST, EXTERNAL + "/list", ALICE,
                    Map.of("beginDate", "2024-05-31", "endDate", "2024-05-01", "userIds", List.of("u_dave")));
            assertThat(answer.path("response").isArray()).isFalse();
            // No /work-item/time-range call was recorded, so the reversed range is rejected before
            // any remote query.
            assertThat(calls.to("/work-item/time-range")).isEmpty();
        }
    }
}
