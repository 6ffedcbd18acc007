/*
 * Purges one tenant through the clearData endpoints, the tenant being the calling token's own, and
 * checks rows by id with count().
 */
package com.drarenor.athena.atmc.clearData;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/** The purge of all data of a test tenant, here and in AUDC, AIM and IM. */
class ClearSystemDataControllerTest extends AtmcTestBase {

    private static final String CLEAR = "/api/atmc/v1/clearData";

    @Test
    void aTestTenantLosesItsTasksAndActivitiesAndOtherTenantsKeepTheirs() {
        Flow purged = flow("athena_purge", "u_pat");
        Flow kept = flow("athena_test", "u_alice");
        JsonNode result = post(CLEAR + "/deleteByTenantId", "tok-pat", null);
        assertThat(result.path("atmcCode").asInt()).isEqualTo(200);
        assertThat(result.path("audcCode").asInt()).isEqualTo(200);
        assertThat(result.path("aimCode").asInt()).isEqualTo(200);
        // Each count is 0 or 1 because ids are unique, so a sum of zero means that all three rows
        // of the purged flow are gone.
        assertThat(count("task", purged.taskId) + count("bpm_activity", purged.activityId) + count("bpm_activity_workitem", purged.workitemId)).isZero();
        // A sum of 2 means that both rows of the athena_test flow survived the purge.
        assertThat(count("task", kept.taskId) + count("bpm_activity_workitem", kept.workitemId)).isEqualTo(2);

        assertThat(post(CLEAR + "/removeTeamByTenantId", "tok-pat", null).path("imCode").asInt()).isEqualTo(200);
    }

    @Test
    void aTenantThatIsNoTestTenantIsNotPurged() {
        Flow demo = flow("athena_demo", "u_chen");
        // For athena_demo, both endpoints answer with a refusal text naming the tenant instead of
        // codes, and its rows stay.
        assertThat(post(CLEAR + "/deleteByTenantId", "tok-chen", null).asText()).isEqualTo("athena_demo不是测试租户！");
        assertThat(post(CLEAR + "/removeTeamByTenantId", "tok-chen", null).asText()).isEqualTo("athena_demo不是测试租户！");
        assertThat(count("task", demo.taskId) + count("bpm_activity_workitem", demo.workitemId)).isEqualTo(2);
    }

    private int count(String table, long id) {
        return jdbc.queryForObject("select count(1) from " + table + " where id = ?", Integer.class, id);
    }
}
