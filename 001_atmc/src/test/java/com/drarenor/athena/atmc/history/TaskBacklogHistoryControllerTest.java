/*
 * Checks that closing main tasks moves into the history only those whose sub tasks are all closed,
 * and that the history search shows them only to their owner. A format self-test is also covered.
 * Rows are seeded with tenantRow, closed through the endpoint, then checked in the task table and
 * through the search.
 */
package com.drarenor.athena.atmc.history;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Main tasks whose sub tasks all closed are closed into the history, which is searched; and the i18n self-test. */
class TaskBacklogHistoryControllerTest extends AtmcTestBase {

    private static final String HISTORY = "/api/atmc/v1/taskBacklog/history";

    @Test
    void mainTasksWithAllSubTasksClosedGoToTheHistory() {
        // A fresh suffix keeps the name search from matching other tests' rows.
        String name = "Old " + id();
        long done = tenantRow("athena_test", "task", "name", name, "person_in_charge", "u_alice", "tm_task_id", "PD_PURCHASE");
        // State 3 is the closed state here; the main task "done" has only closed sub tasks.
        tenantRow("athena_test", "task", "main_task_id", done, "state", 3, "closed_time", "2024-04-02 10:00:00");
        long open = tenantRow("athena_test", "task", "name", name + " open", "person_in_charge", "u_alice");
        tenantRow("athena_test", "task", "main_task_id", open, "state", 3, "closed_time", "2024-04-02 10:00:00");
        // The main task "open" also has a sub task in state 1, which blocks its closing.
        tenantRow("athena_test", "task", "main_task_id", open, "state", 1);

        post(HISTORY + "/closedMainTask", ALICE, Map.of("tenantId", "athena_test", "mainTaskIds", List.of(done, open)));
        // Ordered by id, "done" now reads 3 and "open" stays 1.
        assertThat(jdbc.queryForList("select state from task where id in (?, ?) order by id", Integer.class, done, open)).containsExactly(3, 1);

        JsonNode page = post(HISTORY + "/findTaskBacklogH", ALICE, Map.of("name", name, "type", 0));
        // Both names start with the searched name, but only "done" is in the history, so the total
        // is 1.
        assertThat(page.path("total").asInt()).isEqualTo(1);
        assertThat(page.path("records").get(0).path("mainTaskId").asLong()).isEqualTo(done);
        // projectDefCode comes from the main task's tm_task_id.
        assertThat(page.path("records").get(0).path("projectDefCode").asText()).isEqualTo("PD_PURCHASE");
        assertThat(page.path("records").get(0).path("closedTime").asText()).startsWith("2024-04-02");
        // someone else's history is not shown
        assertThat(post(HISTORY + "/open/findTaskBacklogH", BOB, Map.of("name", name)).path("total").asInt()).isZero();
    }

    @Test
    void theSelfTestFormatsTheMessage() {
        // Only the formatted message's ending is checked.
        assertThat(post(HISTORY + "/test", ALICE, null).asText()).endsWith("1234");
    }
}
