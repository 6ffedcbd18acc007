/*
 * Logs three executions through the team endpoint, two for one backlog and one for another, and
 * reads back the list of the first backlog.
 */
package com.drarenor.athena.atmc.calendar;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** The execution log of a team work item. */
class CalendarExecuteLogControllerTest extends AtmcTestBase {

    @Test
    void executionsAreLoggedAndListedByBacklog() {
        long backlog = id();
        post("/api/atmc/v1/calendar/team/insertExecuteLog", ALICE, Map.of("backlogId", backlog, "operatorUserId", "u_alice",
                "operatorUserName", "Alice", "operatorTenantId", "athena_test", "actionId", "uibot_manual.task.edit", "actionType", 1));
        // Bob's entries give only the operator and the action type, so the log accepts entries
        // without names, tenant or action id.
        post("/api/atmc/v1/calendar/team/insertExecuteLog", BOB, Map.of("backlogId", backlog, "operatorUserId", "u_bob", "actionType", 2));
        post("/api/atmc/v1/calendar/team/insertExecuteLog", BOB, Map.of("backlogId", id(), "operatorUserId", "u_bob", "actionType", 2));

        JsonNode logs = get("/api/atmc/v1/calendar/team/execute/log/list/" + backlog, ALICE);
        // The third entry's fresh backlog id keeps it out of this list, so exactly two operators
        // appear.
        assertThat(logs.findValuesAsText("operatorUserId")).containsExactlyInAnyOrder("u_alice", "u_bob");
        assertThat(logs.findValuesAsText("actionId")).contains("uibot_manual.task.edit");
        // No date was sent, so createDate is filled in on the server side.
        assertThat(logs.get(0).path("createDate").isNull()).isFalse();
    }
}
