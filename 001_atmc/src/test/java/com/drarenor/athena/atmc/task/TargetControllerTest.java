/*
 * Inserts tasks towards fresh target ids, optionally with an exception activity, and reads the
 * target endpoints as u_alice. The target() helper picks one target out of each response. The
 * checks cover the task and abnormal counts, ownership, and filtering by exception, importance,
 * EOC code, and a posted list of targets and states.
 */
package com.drarenor.athena.atmc.task;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The targets of the user's tasks and of the users the user acts for, with their abnormal (exception) counts. */
class TargetControllerTest extends AtmcTestBase {

    private static final String T = "/api/atmc/v1/target";

    /** A task of the person towards the target; with an exception activity when asked. */
    private void task(String person, String target, boolean exception, int importance, String eocCode) {
        // Each task gets a fresh id; the exception flag is written as a separate activity row
        // linked by task_id.
        long task = id();
        insert("task", "id", task, "tenant_id", "athena_test", "name", "T", "person_in_charge", person, "target_id", target,
                "target_name", "Goal " + target, "importance", importance, "eoc_code", eocCode);
        if (exception) {
            tenantRow("athena_test", "activity", "task_id", task, "exception", 1);
        }
    }

    /**
     * A linear scan of the response; it returns null when the target is absent, so tests can
     * assert that a target was left out.
     */
    private static JsonNode target(JsonNode targets, String id) {
        for (JsonNode target : targets) {
            if (target.path("targetId").asText().equals(id)) {
                return target;
            }
        }
        return null;
    }

    @Test
    void targetsSumTheExceptionsOfTheUserAndOfThoseTheUserActsFor() {
        String shared = "G-" + id();
        String bobs = "G-" + id();
        task("u_alice", shared, true, 0, "C01");
        task("u_alice", shared, false, 2, "C02");
        task("u_bob", shared, true, 0, null);
        task("u_bob", bobs, false, 0, null);

        JsonNode targets = get(T + "/task", ALICE);
        // The shared target reports 2 tasks and 2 abnormal ones and is owned by u_alice; u_bob's
        // exception task adds to the abnormal count.
        assertThat(target(targets, shared).path("taskCount").asInt()).isEqualTo(2);
        assertThat(target(targets, shared).path("abnormalCount").asInt()).isEqualTo(2);
        assertThat(target(targets, shared).path("isOwner").asBoolean()).isTrue();
        // u_bob's target is listed for u_alice with his user id, marked as not hers.
        assertThat(target(targets, bobs).path("userId").asText()).isEqualTo("u_bob");
        assertThat(target(targets, bobs).path("isOwner").asBoolean()).isFalse();

        JsonNode exceptional = get(T + "/mobile/task/exception", ALICE);
        // The exception view counts only tasks with an exception activity: one on the shared
        // target, none on u_bob's target, so that target is absent.
        assertThat(target(exceptional, shared).path("taskCount").asInt()).isEqualTo(1);
        assertThat(target(exceptional, bobs)).isNull();
        // Only the task with importance 2 counts under importance.
        assertThat(target(get(T + "/mobile/task/importance", ALICE), shared).path("taskCount").asInt()).isEqualTo(1);
        // The EOC code C02 keeps the one task carrying it; u_bob's tasks have no code, so his
        // target drops out.
        assertThat(target(get(T + "/task/C02", ALICE), shared).path("taskCount").asInt()).isEqualTo(1);
        assertThat(target(get(T + "/task/C02", ALICE), bobs)).isNull();

        // u_bob's target matches neither state and is left out. The shared one counts one
        // exception task plus one important task, 2 in all.
        JsonNode mobile = post(T + "/mobile/task", ALICE, Map.of("targetIds", List.of(shared, bobs), "states", List.of("exception", "importance")));
        assertThat(mobile).hasSize(1);
        assertThat(mobile.path(0).path("taskCount").asInt()).isEqualTo(2);
        JsonNode allStates = post(T + "/mobile/task", ALICE, Map.of("targetIds", List.of(shared),
                "states", List.of("exception", "importance", "emergency", "other")));
        // Adding the states emergency and other does not raise the count above 2.
        assertThat(allStates.path(0).path("taskCount").asInt()).isEqualTo(2);
    }
}
