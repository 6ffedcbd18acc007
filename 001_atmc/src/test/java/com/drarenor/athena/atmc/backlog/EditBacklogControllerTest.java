/*
 * Checks three routes of a backlog edit. Importance is stored on a local work item with
 * importance_source self, or forwarded to PTM for backlog 8832, where it reads back as favorite,
 * and approval state is written on the backlog row. A second test closes a child work item with an
 * action and expects its group parent closed the same way, then closes a PTM data-uniformity
 * backlog.
 */
package com.drarenor.athena.atmc.backlog;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.drarenor.athena.stubs.RemoteHosts;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** Importance and approval state of a backlog; closing with an action, and closing a data-uniformity backlog. */
class EditBacklogControllerTest extends AtmcTestBase {

    @Test
    void importanceGoesToTheOwningEngineAndApprovalStateToTheBacklog() {
        Flow f = flow("t_i8_edit", "u_alice");
        // The level travels in the path, so the body is null.
        post("/api/atmc/v1/backlog/" + f.workitemId + "/importance/3", ALICE, null);
        assertThat(jdbc.queryForMap("select importance, importance_source from bpm_activity_workitem where id = ?", f.workitemId))
                .containsEntry("importance", 3).containsEntry("importance_source", "self");

        post("/api/atmc/v1/backlog/8832/importance/2", ALICE, null);
        // The PTM backlog is read back over HTTP on RemoteHosts.PORT, so the test sees what the
        // forward wrote there rather than a local column.
        JsonNode ptm = rest.getForObject("http://127.0.0.1:" + RemoteHosts.PORT + "/ptm/api/ptm/v1/backlog/8832", JsonNode.class);
        assertThat(ptm.path("favorite").asInt()).isEqualTo(2);

        long backlog = tenantRow("t_i8_edit", "backlog", "task_id", f.taskId);
        post("/api/atmc/v1/backlog/updateApprovalState", ALICE, Map.of("backlogId", backlog, "approvalState", "APPROVED"));
        assertThat(jdbc.queryForObject("select approval_state from backlog where id = ?", String.class, backlog)).isEqualTo("APPROVED");
    }

    @Test
    void closingAChildWorkitemClosesItsParentOnceNoSiblingIsOpen() {
        Flow f = flow("t_i8_edit", "u_alice");
        // The child is the only work item grouped under the flow's work item, so once it is closed
        // no sibling stays open.
        long child = tenantRow("t_i8_edit", "bpm_activity_workitem", "activity_step_id", f.stepId, "group_id", f.workitemId,
                "performer_id", "u_bob");
        post("/api/atmc/v1/backlog/setaction", ALICE, Map.of("backlogId", child, "actionId", "agree"));
        // Both the child and its parent must end with state 3, sub_state 10 and action agree.
        assertThat(jdbc.queryForList("select state, sub_state, action_id from bpm_activity_workitem where id in (?, ?)", child, f.workitemId))
                .allSatisfy(row -> assertThat(row).containsEntry("state", 3).containsEntry("sub_state", 10).containsEntry("action_id", "agree"));

        long ptmBacklog = id();
        insert("ptm_backlog", "backlog_id", ptmBacklog, "tenant_id", "t_i8_edit");
        // With dataFrom PTM the close is expected on the ptm_backlog row, which is keyed by
        // backlog_id rather than id.
        post("/api/atmc/v1/backlog/closeDataUniformityBacklog", ALICE, Map.of("id", ptmBacklog, "actionId", "uni", "dataFrom", "PTM"));
        assertThat(jdbc.queryForMap("select closed, action_id from ptm_backlog where backlog_id = ?", ptmBacklog))
                .containsEntry("closed", true).containsEntry("action_id", "uni");
    }
}
