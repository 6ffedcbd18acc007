/*
 * Covers handing over work from u_i8 to u_i9: local workflow items and backlog rows, remote
 * backlog and project cards on the stub host, plus the lists of users who can receive work. flow()
 * and tenantRow() seed local rows. The batch endpoints then move the work, and the test reads both
 * the database and the stub host to see what changed.
 */
package com.drarenor.athena.atmc.handover;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.drarenor.athena.stubs.RemoteHosts;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/** Handing a user's tasks of both engines and projects over to another user, and who can take them. */
class HandoverControllerTest extends AtmcTestBase {

    private static final String HANDOVER = "/api/atmc/v1/handover";
    /**
     * Base URL of the stub host's PTM API, used to read remote state after each handover.
     */
    private static final String PTM = "http://127.0.0.1:" + RemoteHosts.PORT + "/ptm/api/ptm/v1/";

    @Test
    void theUsersTasksAndProjectsGoToTheSuccessor() {
        Flow f = flow("t_i8", "u_i8");
        // A local backlog row on the same task and step as the flow's workitem, owned by u_i8, so
        // handing over the workitem must also move it.
        long backlog = tenantRow("t_i8", "backlog", "task_id", f.taskId, "bpm_activity_step_id", f.stepId, "performer_id", "u_i8");
        // The three ids are the flow's own workitem, a remote backlog (8831), and a remote backlog
        // owned by u_bob (7401), which must stay put.
        post(HANDOVER + "/batch", "tok-i8", Map.of("newPerformerId", "u_i9",
                "data", List.of(Map.of("backlogId", f.workitemId), Map.of("backlogId", 8831), Map.of("backlogId", 7401))));
        assertThat(jdbc.queryForMap("select performer_id, performer_name from bpm_activity_workitem where id = ?", f.workitemId))
                .containsEntry("performer_id", "u_i9").containsEntry("performer_name", "Ian");
        assertThat(jdbc.queryForMap("select performer_id, performer_name from backlog where id = ?", backlog))
                .containsEntry("performer_id", "u_i9").containsEntry("performer_name", "Ian");
        assertThat(rest.getForObject(PTM + "backlog/8831", JsonNode.class).path("performerName").asText()).isEqualTo("Ian");
        // another user's backlog is not handed over
        assertThat(rest.getForObject(PTM + "backlog/7401", JsonNode.class).path("performerId").asText()).isEqualTo("u_bob");

        try (HostCalls calls = new HostCalls()) {
            post(HANDOVER + "/batch/project", "tok-i8", Map.of("newPerformerId", "u_i9", "newPerformerName", "Ian",
                    "projectData", List.of(Map.of("projectCardId", 8802))));
            // The project handover sends one message whose operationType is 2.
            assertThat(calls.to("/message").get(0).path("content").path("operationType").asInt()).isEqualTo(2);
        }
        assertThat(rest.getForObject(PTM + "project-card/8802", JsonNode.class).path("personInCharge").asText()).isEqualTo("u_i9");

        // Each list leaves out the caller: ALICE gets u_bob and u_dave, BOB gets u_alice and
        // u_dave, in that order.
        assertThat(get(HANDOVER + "/users", ALICE).findValuesAsText("userId")).containsExactly("u_bob", "u_dave");
        assertThat(post(HANDOVER + "/users", BOB, Map.of()).findValuesAsText("userId")).containsExactly("u_alice", "u_dave");
    }

    @Test
    void aHandoverWithoutASuccessorIsRefused() {
        Flow f = flow("t_i8", "u_i8");
        // No newPerformerId is given. call is used and its reply ignored, because the check is
        // that the workitem still belongs to u_i8.
        call(HttpMethod.POST, HANDOVER + "/batch", "tok-i8", Map.of("data", List.of(Map.of("backlogId", f.workitemId))));
        assertThat(jdbc.queryForObject("select performer_id from bpm_activity_workitem where id = ?", String.class, f.workitemId)).isEqualTo("u_i8");
    }
}
