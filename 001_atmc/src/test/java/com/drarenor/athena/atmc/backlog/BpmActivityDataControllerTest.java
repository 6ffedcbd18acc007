/*
 * Runs a chain of requests on one step's data and checks only the final stored JSON, so each
 * assertion depends on the whole sequence. Emptying zeroes qty and blanks note while success stays
 * true. The two resets set new values and add keys, and the state move shifts the row with no 1
 * from _in__WAIT into _in__DONE. A second part merges new rows into an activity's state_data,
 * keyed by no, then repeats both operations for PTM work item 8841 and reads the result back from
 * the remote activity 8821.
 */
package com.drarenor.athena.atmc.backlog;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.drarenor.athena.stubs.RemoteHosts;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Clearing, resetting and tracing the submitted data of a step, and merging an activity's state data. */
class BpmActivityDataControllerTest extends AtmcTestBase {

    private static final String BACKLOG = "/api/atmc/v1/backlog/";

    @Test
    void stepDataIsClearedResetAndTracedAndStateDataMerged() throws Exception {
        Flow f = flow("t_i8_data", "u_alice");
        jdbc.update("update bpm_activity_step set data = ? where id = ?",
                "{\"qty\":4,\"note\":\"n\",\"success\":true}", f.stepId);
        get(BACKLOG + f.workitemId + "/empty/activity/data", ALICE);
        // Gives note a new value and writes both _in lists; _in__WAIT now holds rows 1 and 2,
        // which the state move below acts on.
        post(BACKLOG + f.workitemId + "/reset/activity/data", ALICE, Map.of("note", "again", "_in", List.of(Map.of("no", "1")),
                "_in__WAIT", List.of(Map.of("no", "1"), Map.of("no", "2"))));
        // This form addresses the work item by a string workItemId and merges bpmData, adding
        // extra without dropping the keys set earlier.
        post(BACKLOG + "reset/activity/data", ALICE, Map.of("workItemId", String.valueOf(f.workitemId), "bpmData", Map.of("extra", 1)));
        // Worked case: moving row no 1 from WAIT to DONE leaves [{"no":"2"}] under _in__WAIT and
        // [{"no":"1"}] under _in__DONE.
        post(BACKLOG + f.workitemId + "/activity/startState/WAIT/targetState/DONE", ALICE, Map.of("data", List.of(Map.of("no", "1"))));
        JsonNode step = json(jdbc.queryForObject("select data from bpm_activity_step where id = ?", String.class, f.stepId));
        // qty was 4 before emptying and stays 0 because neither reset sends qty.
        assertThat(step.path("qty").asInt()).isZero();
        assertThat(step.path("success").asBoolean()).isTrue();
        assertThat(step.path("note").asText()).isEqualTo("again");
        assertThat(step.path("extra").asInt()).isEqualTo(1);
        assertThat(step.path("_in__WAIT").toString()).isEqualTo("[{\"no\":\"2\"}]");
        assertThat(step.path("_in__DONE").toString()).isEqualTo("[{\"no\":\"1\"}]");

        // state data: unfinished rows missing from the new data go, new rows are added, finished rows stay
        jdbc.update("update bpm_activity set state_data = ? where id = ?", "{\"rows\":[{\"no\":\"1\",\"state\":0},{\"no\":\"2\",\"state\":1}]}", f.activityId);
        // dataKeys names the key that matches rows; the new rows sit under the variable named by
        // originalQueryVariableName.
        Map<String, Object> stateData = Map.of("originalQueryVariableName", "rows", "dataKeys", "no", "rows", List.of(Map.of("no", "3", "state", 0)));
        post(BACKLOG + f.workitemId + "/reset/activity/statedata", ALICE, stateData);
        // Worked case: row 1 (state 0) is missing from the new data and is dropped, row 2 (state
        // 1) stays, row 3 is added, giving 2 then 3.
        assertThat(json(jdbc.queryForObject("select state_data from bpm_activity where id = ?", String.class, f.activityId))
                .path("rows").findValuesAsText("no")).containsExactly("2", "3");

        // a PTM work item: its activity in PTM is changed the same way
        get(BACKLOG + "8841/empty/activity/data", ALICE);
        post(BACKLOG + "8841/reset/activity/statedata", ALICE, stateData);
        JsonNode activity = rest.getForObject("http://127.0.0.1:" + RemoteHosts.PORT + "/ptm/api/ptm/v1/activity/8821", JsonNode.class);
        // The emptied PTM activity is expected to have the same shape as the emptied local step:
        // qty 0, note blank, success kept.
        assertThat(activity.path("data").toString()).isEqualTo("{\"qty\":0,\"note\":\"\",\"success\":true}");
        assertThat(activity.path("stateData").path("rows").findValuesAsText("no")).containsExactly("2", "3");
    }

    /**
     * Parses a stored JSON column into a tree; invalid JSON makes the test fail with the parser's
     * exception.
     */
    private static JsonNode json(String text) throws Exception {
        return new com.fasterxml.jackson.databind.ObjectMapper().readTree(text);
    }
}
