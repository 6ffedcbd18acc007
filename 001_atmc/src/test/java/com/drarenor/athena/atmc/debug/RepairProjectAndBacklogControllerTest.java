/*
 * Tests the PTM repair endpoints under /api/atmc/v1/data and checks the local ptm_project_card and
 * ptm_backlog tables as well as PTM's own backlog record. Force-closing backlog 7491 closes its
 * card and the card started from it. Recovering reopens the chosen backlogs and their card, and a
 * task-card patch moves a backlog to another tenant and performer. Close requests with an empty
 * tenant or no tenant are refused, and HostCalls shows that no force-close call went out.
 */
package com.drarenor.athena.atmc.debug;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.drarenor.athena.stubs.RemoteHosts;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/** Repair of PTM cards (force-close task and project cards, recover expired backlogs, patch a task card). */
class RepairProjectAndBacklogControllerTest extends AtmcTestBase {

    /** The tenant of the PTM stand-in's repair cards 7091 (backlog 7491) and 7092, started from 7491 (backlog 7492). */
    private static final String REPAIR = "t_i14_repair";

    @Test
    void forceClosingATaskCardClosesItsCardAndTheCardsStartedFromIt() {
        // The fixed ids are deleted and inserted again, so a rerun starts from the same rows.
        jdbc.update("delete from ptm_project_card where id in (7091, 7092)");
        jdbc.update("delete from ptm_backlog where backlog_id in (7491, 7492)");
        insert("ptm_project_card", "id", 7091, "tenant_id", REPAIR);
        insert("ptm_project_card", "id", 7092, "tenant_id", REPAIR);
        insert("ptm_backlog", "backlog_id", 7491, "tenant_id", REPAIR, "project_card_id", 7091);
        insert("ptm_backlog", "backlog_id", 7492, "tenant_id", REPAIR, "project_card_id", 7092);

        JsonNode answer = call(HttpMethod.POST, "/api/atmc/v1/data/taskcard/forceclose", ALICE, Map.of("tenantId", REPAIR, "backLogId", 7491));

        assertThat(answer.path("status").asInt()).isEqualTo(200);
        // Both cards end in state 3: closing 7491's card also closed 7092, whose backlog 7492 was
        // started from 7491.
        assertThat(jdbc.queryForList("select state from ptm_project_card where id in (7091, 7092) order by id", Integer.class)).containsExactly(3, 3);
        assertThat(jdbc.queryForList("select closed from ptm_backlog where backlog_id in (7491, 7492) order by backlog_id", Boolean.class))
                .containsExactly(true, true);
        JsonNode ptm = rest.getForObject("http://127.0.0.1:" + RemoteHosts.PORT + "/ptm/api/ptm/v1/backlog/7491", JsonNode.class);
        assertThat(ptm.path("closed").asBoolean()).isTrue();
    }

    @Test
    void recoveringReopensTheBacklogsAndTheCardFollowsAndAPatchSetsThePerformer() {
        String tenant = "t_i14_repair_" + id();
        // A fresh tenant per run keeps this card and its backlogs apart from rows of other runs.
        long card = tenantRow(tenant, "ptm_project_card", "state", 3, "closed_time", "2024-01-01");
        long backlog = id();
        long other = id();
        insert("ptm_backlog", "backlog_id", backlog, "tenant_id", tenant, "project_card_id", card, "closed", 1, "closed_time", "2024-01-01");
        insert("ptm_backlog", "backlog_id", other, "tenant_id", tenant, "project_card_id", card, "closed", 1, "closed_time", "2024-01-01");

        // Only backlog is recovered. other stays closed and is patched next.
        post("/api/atmc/v1/data/expire/recover", ALICE, Map.of("tenantId", tenant, "projectCardId", card, "backlogIds", List.of(backlog)));
        post("/api/atmc/v1/data/taskcard/update", ALICE, Map.of("backlogId", other, "targetTenantId", "t_supplier", "performerId", "u_sup",
                "performerName", "Sup"));

        assertThat(jdbc.queryForMap("select closed, closed_time from ptm_backlog where backlog_id = ?", backlog))
                .containsEntry("closed", false).containsEntry("closed_time", null);
        // The card returns to state 1 with no closed time once one of its backlogs reopens.
        assertThat(jdbc.queryForMap("select state, closed_time from ptm_project_card where id = ?", card))
                .containsEntry("state", 1).containsEntry("closed_time", null);
        // The patch sets the tenant and performer fields but leaves closed at true.
        assertThat(jdbc.queryForMap("select closed, target_tenant_id, performer_id, performer_name from ptm_backlog where backlog_id = ?", other))
                .containsEntry("closed", true).containsEntry("target_tenant_id", "t_supplier").containsEntry("performer_id", "u_sup")
                .containsEntry("performer_name", "Sup");
    }

    @Test
    void aCloseWithoutTenantIsRefusedBeforePtmIsAsked() {
        // HostCalls records outgoing host calls while it is open. An empty list for force-close
        // shows that both requests stopped before reaching PTM.
        try (HostCalls calls = new HostCalls()) {
            JsonNode task = call(HttpMethod.POST, "/api/atmc/v1/data/taskcard/forceclose", ALICE, Map.of("tenantId", "", "backLogId", 7492));
            // The project close gives no tenantId field at all, while the task close gives an
            // empty one. Both answer with status 500.
            JsonNode project = call(HttpMethod.POST, "/api/atmc/v1/data/projectcard/forceclose", ALICE, Map.of("projectCardId", 7092));

            assertThat(task.path("status").asInt()).isEqualTo(500);
            assertThat(project.path("status").asInt()).isEqualTo(500);
            assertThat(calls.to("force-close")).isEmpty();
        }
    }
}
