/*
 * Checks the debug card for two sources. One is a local work item whose backlog row in the same
 * tenant supplies the name. The other is PTM backlog 7401, whose name and tenant are those the PTM
 * side returns. Both cards are expected to be overdue; the local one's backlog has an end_time
 * that lies in the past.
 */
package com.drarenor.athena.atmc.backlog;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/** The card of a work item or of a PTM backlog, for debugging. */
class DebugControllerTest extends AtmcTestBase {

    @Test
    void theCardOfAWorkitemHasItsBacklogsNameAndIsOverdueAfterItsEnd() {
        Flow f = flow("t_i14_debug", "u_alice");
        // Sets the work item's target tenant, which the card is expected to report as tenantId.
        jdbc.update("update bpm_activity_workitem set target_tenant_id = 't_i14_debug' where id = ?", f.workitemId);
        tenantRow("t_i14_debug", "backlog", "bpm_activity_step_id", f.stepId, "name", "Audit PO-7", "end_time", "2024-01-05 18:00:00");

        JsonNode card = get("/api/atmc/v1/debug/backlog/cardinfo/" + f.workitemId, ALICE);

        assertThat(card.path("backlogId").asLong()).isEqualTo(f.workitemId);
        assertThat(card.path("name").asText()).isEqualTo("Audit PO-7");
        assertThat(card.path("performerId").asText()).isEqualTo("u_alice");
        assertThat(card.path("tenantId").asText()).isEqualTo("t_i14_debug");
        assertThat(card.path("overdue").asBoolean()).isTrue();

        // 7401 is not created in this test; its card is expected to carry the PTM backlog's own
        // name and tenant.
        JsonNode ptm = get("/api/atmc/v1/debug/backlog/cardinfo/7401", ALICE);
        assertThat(ptm.path("name").asText()).isEqualTo("审核采购单");
        assertThat(ptm.path("tenantId").asText()).isEqualTo("athena_test");
        assertThat(ptm.path("overdue").asBoolean()).isTrue();
    }
}
