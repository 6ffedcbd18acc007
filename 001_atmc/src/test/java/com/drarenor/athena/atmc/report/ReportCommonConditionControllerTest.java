/*
 * Takes one saved BI query condition through its life: saved under a name, replaced by a save with
 * the same name, updated by id, checked for a repeated name and deleted, using the open paths
 * interchangeably with the plain ones. Along the way it shows that only the owner can update,
 * name-check or delete a condition. A second test checks that a delete without an id is answered
 * with status 500.
 */
package com.drarenor.athena.atmc.report;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/** A user's saved BI query conditions of an activity. */
class ReportCommonConditionControllerTest extends AtmcTestBase {

    private static final String CONDITION = "/api/atmc/v1/bi/condition";

    @Test
    void aConditionIsSavedReplacedByNameCheckedAndDeleted() {
        // A fresh activity code keeps this test's conditions apart from any others in the table.
        String activity = "ACT-" + id();
        JsonNode saved = post(CONDITION + "/save", ALICE, Map.of("activityCode", activity, "conditionName", "mine",
                "conditionValue", Map.of("orderNo", "PO-1")));
        assertThat(saved).hasSize(1);
        long id = saved.get(0).path("id").asLong();
        // the same name again replaces the condition
        post(CONDITION + "/open/save", ALICE, Map.of("activityCode", activity, "conditionName", "mine", "conditionValue", Map.of("orderNo", "PO-2")));
        assertThat(jdbc.queryForObject("select condition_value from bi_query_condition where activity_code = ? and user_id = 'u_alice'",
                String.class, activity)).contains("PO-2");
        // The replacing save has a new id, so a save under the same name removes the old row and
        // adds another instead of updating it in place.
        long replaced = get(CONDITION + "/query/" + activity, ALICE).get(0).path("id").asLong();
        assertThat(replaced).isNotEqualTo(id);

        // an id updates that condition, of its owner only
        post(CONDITION + "/save", ALICE, Map.of("id", replaced, "activityCode", activity, "conditionName", "ours", "conditionValue", Map.of("qty", 3)));
        // BOB's save with ALICE's id changes nothing, because the listing below still shows
        // ALICE's values.
        post(CONDITION + "/save", BOB, Map.of("id", replaced, "activityCode", activity, "conditionName", "bobs", "conditionValue", Map.of()));
        JsonNode listed = get(CONDITION + "/open/query/" + activity, ALICE);
        assertThat(listed.get(0).path("conditionName").asText()).isEqualTo("ours");
        assertThat(listed.get(0).path("conditionValue").path("qty").asInt()).isEqualTo(3);
        // The name check is per user: the name ours exists for ALICE only.
        assertThat(post(CONDITION + "/checkConditionNameRepeat", ALICE, Map.of("activityCode", activity, "conditionName", "ours")).asBoolean()).isTrue();
        assertThat(post(CONDITION + "/checkConditionNameRepeat", BOB, Map.of("activityCode", activity, "conditionName", "ours")).asBoolean()).isFalse();

        // A delete returns the number of rows removed: 0 for BOB, who does not own the condition,
        // and 1 for ALICE.
        assertThat(post(CONDITION + "/delete", BOB, Map.of("id", replaced)).asInt()).isZero();
        assertThat(post(CONDITION + "/open/delete", ALICE, Map.of("id", replaced)).asInt()).isEqualTo(1);
        assertThat(get(CONDITION + "/query/" + activity, ALICE)).isEmpty();
    }

    /** A delete without the id of the condition is refused. */
    @Test
    void aDeleteWithoutIdIsRefused() {
        JsonNode answer = call(HttpMethod.POST, CONDITION + "/delete", ALICE, Map.of("activityCode", "ACT-1"));
        // The refusal comes back as a body with status 500, which call returns instead of
        // throwing.
        assertThat(answer.path("status").asInt()).isEqualTo(500);
    }
}
