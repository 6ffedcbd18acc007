/*
 * Tests the datasource endpoints for overdue work. They read the original performer of an overdue
 * backlog, save plans through save, list the plans' traces, and list the activity's assistants,
 * for both a flow-engine backlog and a PTM backlog. Two further checks read the original data of
 * change tasks and run a published query by action id. An overdue row is a bpm_activity_workitem
 * of the overdue type on the same step, pointing to the original work item through
 * overdue_workitem_id. Most calls run with token tok-i8 in tenant t_i8.
 */
package com.drarenor.athena.atmc.datasource;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.drarenor.athena.atmc.http.constant.GlobalConstant;
import com.drarenor.athena.stubs.RemoteHosts;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/** Overdue plans (the original backlog, saving a plan, its trace, assistants); change-task data and published queries. */
class DataSourceControllerTest extends AtmcTestBase {

    private static final String DATASOURCE = "/api/atmc/v1/datasource";
    private static final String PTM = "http://127.0.0.1:" + RemoteHosts.PORT + "/ptm/api/ptm/v1/";

    @Test
    void overduePlansAreTracedAndCarriedOut() {
        Flow f = flow("t_i8", "u_alice");
        // The overdue row points back to the flow's work item. overdueTask reports that work
        // item's performer u_alice and plan_type 01.
        long overdue = tenantRow("t_i8", "bpm_activity_workitem", "activity_step_id", f.stepId, "type", GlobalConstant.OVERDUE_BACKLOG_TYPE,
                "performer_id", "u_i8", "overdue_workitem_id", f.workitemId);
        JsonNode original = post(DATASOURCE + "/overdueTask", "tok-i8", Map.of("backlogId", overdue)).get(0);
        assertThat(original.path("performer_id").asText()).isEqualTo("u_alice");
        assertThat(original.path("plan_type").asText()).isEqualTo("01");

        // Plan 03 with an assistant list and plan 02 with a new performer each add a work item on
        // the step: type 2 for u_bob and type 1 for u_dave. The query below excludes the overdue
        // row itself.
        save(overdue, Map.of("plan_type", "03", "assistant", "[{\"userId\":\"u_bob\",\"userName\":\"Bob\"}]"));
        save(overdue, Map.of("plan_type", "02", "performer_id", "u_dave", "performer_name", "Dave"));
        assertThat(jdbc.queryForList("select concat(performer_id, ':', type) from bpm_activity_workitem where activity_step_id = ? and id <> ?",
                String.class, f.stepId, overdue)).containsExactlyInAnyOrder("u_dave:1", "u_bob:2");
        JsonNode traces = post(DATASOURCE + "/overdueTask/traceList", "tok-i8", Map.of("backlogId", overdue));
        // Traces come back in save order, and the second one records the performer it replaced.
        assertThat(traces.findValuesAsText("planType")).containsExactly("03", "02");
        assertThat(traces.get(1).path("oldPerformerId").asText()).isEqualTo("u_alice");

        // a delay is no plan of a flow-engine task: nothing is traced
        call(HttpMethod.POST, DATASOURCE + "/overdueTask/save", "tok-i8", Map.of("atmc_data", List.of(Map.of("id", overdue, "plan_type", "05"))));
        assertThat(post(DATASOURCE + "/overdueTask/traceList", "tok-i8", Map.of("backlogId", overdue))).hasSize(2);

        // assistants are the activity's assistant role
        jdbc.update("update activity_define set tm_task_id = 'PD_PURCHASE', tm_activity_id = 'TD_APPROVE' where id = ?", f.defineId);
        assertThat(get(DATASOURCE + "/overdueTask/" + f.workitemId + "/assistantlist", ALICE).findValuesAsText("userId")).containsExactly("u_dave");
    }

    @Test
    void anOverduePtmBacklogIsTracedToo() {
        // 8831 is not a flow work item, so its original performer u_i8 comes from PTM.
        JsonNode original = post(DATASOURCE + "/overdueTask", "tok-i8", Map.of("backlogId", 8831)).get(0);
        assertThat(original.path("performer_id").asText()).isEqualTo("u_i8");
        // The message embeds the original row's id, giving m8831, so the last trace must hold
        // exactly the text saved here.
        save(8831L, Map.of("plan_type", "01", "message", "m" + original.path("id")));
        JsonNode traces = post(DATASOURCE + "/overdueTask/traceList", "tok-i8", Map.of("backlogId", 8831));
        assertThat(traces.get(traces.size() - 1).path("message").asText()).isEqualTo("m8831");
        // a new performer takes the PTM backlog (then hands it back)
        save(8831L, Map.of("plan_type", "02", "performer_id", "u_dave"));
        // PTM's own backlog record shows the new performer.
        assertThat(rest.getForObject(PTM + "backlog/8831", JsonNode.class).path("performerId").asText()).isEqualTo("u_dave");
        // Handing the backlog back to u_i8 restores PTM's state, so a rerun starts from the same
        // performer.
        save(8831L, Map.of("plan_type", "02", "performer_id", "u_i8"));
    }

    @Test
    void changeTasksShowTheirOriginalDataAndPublishedQueriesRun() {
        Flow f = flow("t_i8", "u_alice");
        jdbc.update("update bpm_activity set data = ? where id = ?", "{\"atmcChangedOriginalData\":[{\"orderNo\":\"PO-1\"}]}", f.activityId);
        // changetask returns the atmcChangedOriginalData array from the work item's activity data
        // unchanged. For 7403 the same array comes from PTM.
        assertThat(post(DATASOURCE + "/changetask", "tok-i8", Map.of("backlogId", f.workitemId)).toString()).isEqualTo("[{\"orderNo\":\"PO-1\"}]");
        assertThat(post(DATASOURCE + "/changetask", ALICE, Map.of("backlogId", 7403)).toString()).isEqualTo("[{\"orderNo\":\"PO-000\"}]");

        String member = "u_" + id();
        // A team whose only member is a fresh user id, so the team query for that user can match
        // only Crew.
        long team = tenantRow("t_i8", "calendar_team", "team_name", "Crew", "team_type", 1);
        tenantRow("t_i8", "calendar_team_member", "team_id", team, "member_user_id", member, "role_type", 1);
        JsonNode teams = post(DATASOURCE + "/execute/query/data", "tok-i8",
                Map.of("action", Map.of("actionId", "atmc.calendar.team.get", "paras", Map.of("userId", member))));
        assertThat(teams.findValuesAsText("teamName")).containsExactly("Crew");
    }

    /**
     * Sends one plan as the single atmc_data entry, with the backlog id added. The map is copied
     * into a HashMap because Map.of results cannot take put.
     */
    private void save(long backlogId, Map<String, Object> plan) {
        Map<String, Object> data = new java.util.HashMap<>(plan);
        data.put("id", backlogId);
        post(DATASOURCE + "/overdueTask/save", "tok-i8", Map.of("atmc_data", List.of(data)));
    }
}
