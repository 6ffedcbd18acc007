/*
 * Checks the three backlog button endpoints against one flow of tenant t_i8_action. Edit actions
 * are read from the step's data and carry the main work item's id. The main-action endpoint
 * resolves a child work item to the work item it is grouped under, and view actions come from the
 * activity data for a task and activity id. History requests and a work item in state 3 give an
 * empty list.
 */
package com.drarenor.athena.atmc.backlog;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;

import org.junit.jupiter.api.Test;

/** The buttons of a backlog: its step's edit actions, the main work item's, and the activity's view actions. */
class BacklogGenerateActionControllerTest extends AtmcTestBase {

    @Test
    void buttonsComeFromTheStepAndActivityDataAndActOnTheMainWorkitem() {
        Flow f = flow("t_i8_action", "u_alice");
        jdbc.update("update bpm_activity_step set data = ? where id = ?", "{\"actions\":[{\"actionId\":\"agree\"}]}", f.stepId);
        jdbc.update("update bpm_activity set data = ? where id = ?", "{\"viewActions\":[{\"actionId\":\"look\"}]}", f.activityId);
        // The child's group_id points at the flow's work item, so asking for the child's main
        // actions must answer with the parent's id, not the child's.
        long child = tenantRow("t_i8_action", "bpm_activity_workitem", "activity_step_id", f.stepId, "group_id", f.workitemId);

        String edit = "/api/atmc/v1/backlog/action/edit/";
        assertThat(get(edit + f.workitemId, ALICE).toString()).isEqualTo("[{\"actionId\":\"agree\",\"backlogId\":" + f.workitemId + "}]");
        assertThat(get("/api/atmc/v1/backlog/main/action/edit/" + child, ALICE).findValuesAsText("backlogId"))
                .containsExactly(String.valueOf(f.workitemId));
        assertThat(get("/api/atmc/v1/backlog/action/show/" + f.taskId + "/A1", ALICE).toString()).isEqualTo("[{\"actionId\":\"look\"}]");
        // history, and a closed work item, have no buttons
        assertThat(get(edit + f.workitemId + "?isHistory=true", ALICE)).isEmpty();
        // The state is changed only after the history check, so the second empty answer can only
        // come from the work item's state.
        jdbc.update("update bpm_activity_workitem set state = 3 where id = ?", f.workitemId);
        assertThat(get(edit + f.workitemId, ALICE)).isEmpty();
    }
}
