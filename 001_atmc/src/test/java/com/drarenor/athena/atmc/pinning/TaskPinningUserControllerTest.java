/*
 * Pins users to main tasks through the single and batch insert endpoints, checks which pinned
 * users get a message, then removes one user and cancels the rest. Each step is verified by
 * reading getTaskPinningUsers through the users helper.
 */
package com.drarenor.athena.atmc.pinning;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Pinning a main task for users (once each; the others are told), in batches of both engines, and unpinning. */
class TaskPinningUserControllerTest extends AtmcTestBase {

    private static final String PINNING = "/api/atmc/v1/taskPinning";

    @Test
    void usersArePinnedOnceToldAndUnpinned() {
        Flow f = flow("athena_test", "u_alice");
        Flow other = flow("athena_test", "u_alice");
        // Task 8802 is cleared first so the exact check on it below sees only this test's pin.
        jdbc.update("delete from task_pinning_user where main_task_id = 8802");
        try (HostCalls calls = new HostCalls()) {
            post(PINNING + "/insert", ALICE, Map.of("mainTaskId", f.taskId, "pinningUsers", List.of("u_alice", "u_bob")));
            // Pinning u_bob again to the same task adds no second row, as the exact lists below
            // show.
            post(PINNING + "/insert", ALICE, Map.of("mainTaskId", f.taskId, "pinningUser", "u_bob"));
            // The batch pins u_dave to two main tasks: the second flow's task and 8802.
            post(PINNING + "/batchInsert", ALICE, Map.of("pinningUser", "u_dave", "processSerialNumberMainTaskIddDTOList",
                    List.of(Map.of("mainTaskId", other.taskId), Map.of("mainTaskId", 8802))));
            // only the users pinned by someone else are told, each once, of the task they now follow
            assertThat(calls.to("/message").stream().map(m -> m.path("userId").asText() + ":" + m.path("content").path("name").asText()))
                    .containsExactlyInAnyOrder("u_bob:Project", "u_dave:Project", "u_dave:I8 two");
        }
        assertThat(users(f.taskId)).containsExactlyInAnyOrder("u_alice", "u_bob");
        assertThat(users(other.taskId)).containsExactly("u_dave");
        assertThat(users(8802L)).containsExactly("u_dave");

        post(PINNING + "/remove", ALICE, Map.of("mainTaskId", f.taskId, "pinningUsers", List.of("u_bob")));
        assertThat(users(f.taskId)).containsExactly("u_alice");
        // cancelPinning drops every user still pinned to the task.
        post(PINNING + "/cancelPinning", ALICE, Map.of("mainTaskId", f.taskId));
        assertThat(users(f.taskId)).isEmpty();
    }

    /**
     * Lists the pinning user ids of a main task, asked as ALICE.
     */
    private List<String> users(Long mainTaskId) {
        return post(PINNING + "/getTaskPinningUsers", ALICE, Map.of("mainTaskId", mainTaskId)).findValuesAsText("pinningUserId");
    }
}
