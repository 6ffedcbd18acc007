/*
 * Exercises the home deal endpoints under path D: the hover list of today's and overdue tasks with
 * a count of advanced work items that end later, and the red dot driven by the click and query
 * endpoints. The workitem helper gives u_alice an open work item with a chosen end time, so each
 * test controls what the list and counts see. Both tests read state kept in Redis per tenant and
 * user, and the second shows delRedis clearing the red-dot and advance keys.
 */
package com.drarenor.athena.atmc.index;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDate;
import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;

/** The home deal list and its red dot, and the red-dot keys deleted. */
class DealControllerTest extends AtmcTestBase {

    private static final String D = "/api/atmc/v1/index/deal";

    @Autowired
    private StringRedisTemplate redis;

    /** An open flow-engine work item of alice whose backlog ends then. */
    private long workitem(LocalDateTime end) {
        long step = id();
        // The backlog and the work item are linked only through the shared step value, so both
        // rows must use the same one.
        insert("backlog", "id", id(), "tenant_id", "athena_test", "bpm_activity_step_id", step, "name", "Due", "end_time", end);
        return tenantRow("athena_test", "bpm_activity_workitem", "activity_step_id", step, "target_tenant_id", "athena_test",
                "performer_id", "u_alice");
    }

    @Test
    void hoverListsTodaysAndOverdueTasksAndCountsTheNewAdvancedOnes() {
        // An end at 23:59 of the current day puts the item in today's list; the one three days
        // ahead is only counted as advanced.
        long today = workitem(LocalDate.now().atTime(23, 59));
        long ahead = workitem(LocalDateTime.now().plusDays(3));
        JsonNode first = get(D + "/hover/list", ALICE);
        // The fixed backlog 7402 must be listed beside the new item, and the three-day item must
        // be left out.
        assertThat(first.path("taskList").findValuesAsText("backlogId")).contains(String.valueOf(today), "7402")
                .doesNotContain(String.valueOf(ahead));
        assertThat(first.path("projectList").findValuesAsText("id")).contains("7001");
        int advanced = first.path("advancedCount").asInt();
        assertThat(advanced).isPositive();

        // A second call with nothing new keeps the total but reports zero new, so the count seen
        // at the previous hover is stored between calls.
        JsonNode second = get(D + "/hover/list", ALICE);
        assertThat(second.path("advancedCount").asInt()).isEqualTo(advanced);
        assertThat(second.path("advancedCountNew").asInt()).isZero();
        // One more item five days ahead raises the new count by exactly one.
        workitem(LocalDateTime.now().plusDays(5));
        assertThat(get(D + "/hover/list", ALICE).path("advancedCountNew").asInt()).isEqualTo(1);
    }

    @Test
    void redDotShowsAModificationAfterTheLastClickUntilTheKeysAreDeleted() {
        long project = id();
        // An old modify date lets the click, which returns 1, record a later click time, so the
        // query shows no dot.
        insert("task", "id", project, "tenant_id", "athena_test", "name", "Dot", "person_in_charge", "u_alice", "modify_date", "2024-01-01");
        assertThat(get(D + "/reddot/click", ALICE).asInt()).isEqualTo(1);
        assertThat(get(D + "/reddot/query", ALICE).asBoolean()).isFalse();
        // A modify date a minute ahead lies after the last click, which turns the dot on.
        jdbc.update("update task set modify_date = ? where id = ?", LocalDateTime.now().plusMinutes(1), project);
        assertThat(get(D + "/reddot/query", ALICE).asBoolean()).isTrue();
        jdbc.update("update task set modify_date = '2024-01-01' where id = ?", project);

        // A hover call is needed to create the advance key before delRedis can be shown removing
        // it.
        workitem(LocalDateTime.now().plusDays(2));
        get(D + "/hover/list", ALICE);
        assertThat(redis.hasKey("atmc:index:deal:advance:athena_test:u_alice")).isTrue();
        get(D + "/delRedis?key=any", ALICE);
        assertThat(redis.hasKey("atmc:index:reddot:athena_test:u_alice")).isFalse();
        assertThat(redis.hasKey("atmc:index:deal:advance:athena_test:u_alice")).isFalse();
    }
}
