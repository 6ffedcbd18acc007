package com.drarenor.athena.atmc.taskWorkitemMessage;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The searchable text of task and project cards, found by the user's (and principals') or a team's cards. */
class TaskWorkitemMessageControllerTest extends AtmcTestBase {

    private static final String MESSAGE = "/api/atmc/v1/taskActivityMessage";

    @Test
    void cardsAreFoundByTheirTextAndPeople() {
        String order = "PO-" + id();
        long workitem = id();
        long task = id();
        post(MESSAGE + "/update", ALICE, Map.of("workitemId", String.valueOf(workitem), "tenantId", "athena_test",
                "content", "Audit " + order, "performerId", "u_bob"));
        post(MESSAGE + "/update", ALICE, Map.of("taskId", String.valueOf(task), "tenantId", "athena_test",
                "content", "Project " + order, "performerId", "u_alice"));

        // u_alice acts for u_bob, so his task card is hers to find too; u_dave finds neither
        assertThat(get(MESSAGE + "/findTaskCardIdByParam?queryParam=" + order, ALICE).toString()).isEqualTo("[" + workitem + "]");
        assertThat(get(MESSAGE + "/findProjectCardIdByParam?queryParam=" + order, ALICE).toString()).isEqualTo("[" + task + "]");
        assertThat(get(MESSAGE + "/findTaskCardIdByParam?queryParam=" + order, "tok-dave")).isEmpty();
        Map<String, Object> team = Map.of("queryParam", order, "personnelStructures", List.of(Map.of("type", "department",
                "children", List.of(Map.of("type", "employee", "userId", "u_bob")))));
        assertThat(post(MESSAGE + "/findTeamTaskCardIdByParam", "tok-dave", team).toString()).isEqualTo("[" + workitem + "]");
        assertThat(post(MESSAGE + "/findTeamProjectCardIdByParam", "tok-dave", team)).isEmpty();

        // a card's text is replaced, not added to
        post(MESSAGE + "/update", ALICE, Map.of("workitemId", String.valueOf(workitem), "content", "Closed"));
        assertThat(get(MESSAGE + "/findTaskCardIdByParam?queryParam=" + order, ALICE)).isEmpty();
        assertThat(jdbc.queryForObject("select count(*) from task_workitem_message where card_id = ?", Integer.class, workitem)).isEqualTo(1);
    }
}
