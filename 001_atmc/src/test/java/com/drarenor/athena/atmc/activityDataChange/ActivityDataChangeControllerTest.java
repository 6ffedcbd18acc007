/*
 * Saves activity data changes through the controller and reads the activity_change_info rows with
 * SQL to check them. Each change is recorded once per main work item. A second save replaces the
 * data on the same row, and signing the work item as read sets has_read. A change without an
 * activity id adds no row.
 */
package com.drarenor.athena.atmc.activityDataChange;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/** A change of an activity's data is recorded on each of its open main work items, unread until signed off. */
class ActivityDataChangeControllerTest extends AtmcTestBase {

    private static final String CHANGE = "/api/atmc/v1/activity/change";

    @Test
    void changesAreRecordedPerMainWorkitemAndMarkedRead() {
        Flow f = flow("athena_test", "u_alice");
        // This work item has a group_id, so it is not a main work item and gets no record. The
        // query below proves this by finding one row only.
        tenantRow("athena_test", "bpm_activity_workitem", "activity_step_id", f.stepId, "group_id", f.workitemId);
        post(CHANGE + "/saveData", ALICE, Map.of("activityId", f.activityId, "changeData", Map.of("qty", 5), "source", "erp"));
        // The second save has no source, yet the row keeps "erp" and takes the new data. So a
        // later save updates the row in place rather than adding one.
        post(CHANGE + "/saveData", ALICE, Map.of("activityId", f.activityId, "changeData", Map.of("qty", 6)));
        assertThat(jdbc.queryForList("select concat(workitem_id, ' ', change_data, ' ', source, ' ', has_read) from activity_change_info"
                + " where workitem_id in (select id from bpm_activity_workitem where activity_step_id = ?)", String.class, f.stepId))
                .containsExactly(f.workitemId + " {\"qty\":6} erp 0");
        get(CHANGE + "/sign/read/" + f.workitemId, ALICE);
        assertThat(jdbc.queryForObject("select has_read from activity_change_info where workitem_id = ?", Integer.class, f.workitemId)).isEqualTo(1);

        // a PTM task: each open backlog of it
        post(CHANGE + "/saveData", ALICE, Map.of("activityId", 8822, "changeData", Map.of("qty", f.taskId)));
        assertThat(jdbc.queryForObject("select change_data from activity_change_info where workitem_id = 8831", String.class))
                .isEqualTo("{\"qty\":" + f.taskId + "}");
    }

    @Test
    void aChangeWithoutAnActivityIsRefused() {
        long before = jdbc.queryForObject("select count(*) from activity_change_info", Long.class);
        // The row count before and after shows that nothing was stored.
        call(HttpMethod.POST, CHANGE + "/saveData", ALICE, Map.of("changeData", Map.of("qty", 1)));
        assertThat(jdbc.queryForObject("select count(*) from activity_change_info", Long.class)).isEqualTo(before);
    }
}
