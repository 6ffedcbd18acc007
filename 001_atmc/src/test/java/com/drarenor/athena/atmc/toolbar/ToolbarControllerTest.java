/*
 * Reads the toolbar for a project code or a task code and checks the report count and list the
 * user may see. The checks also cover each report's parameter mappings and that an unknown type
 * yields none.
 */
package com.drarenor.athena.atmc.toolbar;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/** The reports on a project (type 1) or task (type 2) that the user may see, as the toolbar's icon. */
class ToolbarControllerTest extends AtmcTestBase {

    private static final String T = "/api/atmc/v1/toolbar";

    @Test
    void reportsOfTheProjectOrTaskAreCountedForTheUser() {
        // Type 1 treats the code as a project: PD_PURCHASE has the one report RPT_PURCHASE.
        JsonNode project = get(T + "?code=PD_PURCHASE&type=1", ALICE).path("reportInfo");
        assertThat(project.path("reportSize").asInt()).isEqualTo(1);
        assertThat(project.path("reportList").path(0).path("code").asText()).isEqualTo("RPT_PURCHASE");
        // That report maps both task info and project info into its parameters.
        assertThat(project.path("reportList").path(0).path("paramsMapping").findValuesAsText("type")).contains("TASK_INFO", "PROJECT_INFO");

        // Type 2 treats the code as a task: u_alice sees two reports, in this order.
        assertThat(get(T + "?code=TD_APPROVE&type=2", ALICE).path("reportInfo").path("reportList").findValuesAsText("code"))
                .containsExactly("RPT_PURCHASE", "RPT_PURCHASE_DETAIL");
        // u_bob sees only one of the two reports on the same task.
        assertThat(get(T + "?code=TD_APPROVE&type=2", BOB).path("reportInfo").path("reportSize").asInt()).isEqualTo(1);
        // neither a project nor a task
        assertThat(get(T + "?code=TD_APPROVE&type=3", ALICE).path("reportInfo").path("reportSize").asInt()).isZero();
    }
}
