/*
 * Drives the reassign endpoints against both engines: ids of flows created in the local database
 * are reassigned there, while ids such as 8832 and 8801 are looked up on the PTM host at
 * RemoteHosts.PORT. The first test reassigns single items and then checks the local rows, the PTM
 * records, the messages to new persons in charge and the reassign trace. The second sends a batch
 * holding one open, one closed and one unknown id, and the third lists candidate users.
 */
package com.drarenor.athena.atmc.reassign;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.drarenor.athena.stubs.RemoteHosts;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Reassigning work items and projects of both engines, one or a batch, their trace, and the candidates. */
class ReassignControllerTest extends AtmcTestBase {

    private static final String REASSIGN = "/api/atmc/v1/reassign";
    /**
     * Base of the PTM host's API, which is read directly to see what the reassign wrote there.
     */
    private static final String PTM = "http://127.0.0.1:" + RemoteHosts.PORT + "/ptm/api/ptm/v1/";

    @Test
    void workitemsAndProjectsGoToTheNewPerformerAndAreTraced() throws Exception {
        Flow f = flow("t_i8", "u_alice");
        // The backlog row points at the flow's task and step, and the work item reassign is
        // expected to carry the new performer over to it as well.
        long backlog = tenantRow("t_i8", "backlog", "task_id", f.taskId, "bpm_activity_step_id", f.stepId, "performer_id", "u_alice");
        try (HostCalls calls = new HostCalls()) {
            // A TASK category moves a work item's performer, and a PROJECT category moves the
            // person in charge of a task or project card; the comment is kept for the trace.
            post(REASSIGN, "tok-i8", Map.of("id", f.workitemId, "newPerformerId", "u_dave", "category", "TASK", "comment", "on leave"));
            post(REASSIGN, "tok-i8", Map.of("id", f.taskId, "newPerformerId", "u_bob", "category", "PROJECT"));
            post(REASSIGN, "tok-i8", Map.of("id", 8832, "newPerformerId", "u_i9", "category", "TASK"));
            // Of these four calls, only the two PROJECT reassigns send a message, and
            // containsExactly below also fixes their order.
            post(REASSIGN, "tok-i8", Map.of("id", 8801, "newPerformerId", "u_i9", "category", "PROJECT"));
            // each new person in charge is told
            assertThat(calls.to("/message").stream().map(m -> m.path("userId").asText() + m.path("content").path("id").asText()))
                    .containsExactly("u_bob" + f.taskId, "u_i98801");
        }
        // The name Dave is not in the request, so the reassign looks it up for u_dave.
        assertThat(jdbc.queryForMap("select performer_id, performer_name from bpm_activity_workitem where id = ?", f.workitemId))
                .containsEntry("performer_id", "u_dave").containsEntry("performer_name", "Dave");
        assertThat(jdbc.queryForObject("select performer_id from backlog where id = ?", String.class, backlog)).isEqualTo("u_dave");
        assertThat(jdbc.queryForObject("select person_in_charge from task where id = ?", String.class, f.taskId)).isEqualTo("u_bob");
        // PTM's backlog 8832 now shows the new performer's name, Ian for u_i9.
        assertThat(rest.getForObject(PTM + "backlog/8832", JsonNode.class).path("performerName").asText()).isEqualTo("Ian");
        assertThat(rest.getForObject(PTM + "project-card/8801", JsonNode.class).path("personInCharge").asText()).isEqualTo("u_i9");

        // singleElement shows that the one reassign of this work item left exactly one trace
        // entry, with the old and new performer and the comment.
        JsonNode trace = get(REASSIGN + "/report/TASK/" + f.workitemId, "tok-i8");
        assertThat(trace).singleElement().satisfies(t -> {
            assertThat(t.path("oldPerformerId").asText()).isEqualTo("u_alice");
            assertThat(t.path("newPerformerId").asText()).isEqualTo("u_dave");
            assertThat(t.path("comment").asText()).isEqualTo("on leave");
        });
        // The PTM work item's trace records its previous performer, u_i8.
        assertThat(get(REASSIGN + "/report/TASK/8832", "tok-i8").findValuesAsText("oldPerformerId")).containsOnly("u_i8");
    }

    @Test
    void aBatchReassignsWhatItCanAndTellsTheOperatorOfTheRest() {
        Flow f = flow("t_i8", "u_alice");
        Flow closed = flow("t_i8", "u_alice");
        // State 3 makes this work item one that the batch cannot reassign.
        jdbc.update("update bpm_activity_workitem set state = 3 where id = ?", closed.workitemId);
        try (HostCalls calls = new HostCalls()) {
            post(REASSIGN + "/batch", "tok-i8", Map.of("newPerformerId", "u_dave", "category", "TASK",
                    "idList", List.of(Map.of("id", f.workitemId), Map.of("id", closed.workitemId), Map.of("id", id()))));
            // one message to the operator from each engine's side: the unknown (PTM) id, the closed work item
            List<JsonNode> failed = calls.to("/message");
            // Both failure messages go to u_i8, not to the new performer u_dave.
            assertThat(failed).hasSize(2).allSatisfy(m -> assertThat(m.path("userId").asText()).isEqualTo("u_i8"));
            // The second message lists only the closed work item's id among its errors.
            assertThat(failed.get(1).path("content").path("errors").findValuesAsText("id")).containsExactly(String.valueOf(closed.workitemId));
        }
        // The open work item is still reassigned, even though other ids in the same batch failed.
        assertThat(jdbc.queryForObject("select performer_id from bpm_activity_workitem where id = ?", String.class, f.workitemId)).isEqualTo("u_dave");
    }

    @Test
    void candidatesAreTheEnabledUsersAllowedTheApp() {
        // Only u_alice is both enabled and allowed the SCM app. Without an app code, batckReceive
        // lists u_alice, u_bob and u_dave in that order.
        assertThat(post(REASSIGN + "/batchUsers", ALICE, Map.of("appCode", "SCM")).findValuesAsText("userId")).containsExactly("u_alice");
        assertThat(post(REASSIGN + "/batckReceive", ALICE, Map.of()).findValuesAsText("userId")).containsExactly("u_alice", "u_bob", "u_dave");
    }
}
