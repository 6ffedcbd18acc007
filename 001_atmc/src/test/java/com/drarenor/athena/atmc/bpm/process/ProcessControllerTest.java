/*
 * Drives the process endpoints as the ALICE token and checks the effect in the database or in the
 * JSON answer. process() builds the message entries and task() reads them back, joining each task
 * to its bpm_process row so that both states are seen at once. Closing a project and the lookups
 * by serial number are checked on flows made by flow().
 */
package com.drarenor.athena.atmc.bpm.process;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Process callbacks of the engines, closing a project, and projects by serial number. */
class ProcessControllerTest extends AtmcTestBase {

    private static final String TENANT = "athena_test";

    private static Map<String, Object> process(String serialNumber, int state) {
        return Map.of("tenantId", TENANT, "processSerialNumber", serialNumber, "projectCode", "P9", "name", "Order " + serialNumber,
                "state", state, "personInCharge", "u_alice");
    }

    /**
     * queryForMap demands exactly one row, so each call also asserts that the serial number maps
     * to one task with one process; a duplicate insert would fail here.
     */
    private Map<String, Object> task(String serialNumber) {
        return jdbc.queryForMap("select t.state, t.engine_type, t.name, t.person_in_charge_name, p.state process_state from task t"
                + " join bpm_process p on p.task_id = t.id where t.tenant_id = ? and t.process_serial_number = ?", TENANT, serialNumber);
    }

    @Test
    void aProcessMessageStoresTheProjectAndTheCompletedProcessClosesIt() {
        String serialNumber = "SN-" + id();
        post("/api/atmc/v1/process/changed", ALICE, Map.of("message", List.of(process(serialNumber, 1))));
        // The person in charge was sent as the id u_alice but is stored as the display name Alice.
        assertThat(task(serialNumber)).containsEntry("state", 1).containsEntry("engine_type", "FlowEngine")
                .containsEntry("name", "Order " + serialNumber).containsEntry("person_in_charge_name", "Alice");

        // Sent again under the same serial number with state 3, the message updates the existing
        // rows and moves the task and its process to 3 together.
        post("/api/atmc/v1/process/changed", ALICE, Map.of("message", List.of(process(serialNumber, 3))));
        assertThat(task(serialNumber)).containsEntry("state", 3).containsEntry("process_state", 3);
    }

    @Test
    void aTaskEngineProcessIsMarkedAsSuch() {
        String serialNumber = "SN-" + id();
        post("/api/atmc/v1/process/changed/taskEngine", ALICE, Map.of("message", List.of(process(serialNumber, 1))));
        assertThat(task(serialNumber)).containsEntry("engine_type", "TaskEngine");
    }

    @Test
    void closingAFlowEngineProjectEndsItsProcessInBpmAndAbortsTheTaskAndItsWork() {
        // This serial number is fixed rather than made with id(), so rows of an earlier run are
        // deleted before flow() makes them again.
        jdbc.update("delete from task where process_serial_number = 'PSN-I10-ABORT'");
        Flow f = flow(TENANT, "u_alice", "PSN-I10-ABORT");
        post("/api/atmc/v1/process/closeProject", ALICE, Map.of("processSerialNumbers", List.of(f.serialNumber), "comment", "stop"));
        assertThat(jdbc.queryForObject("select state from task where id = ?", Integer.class, f.taskId)).isEqualTo(5);
        assertThat(jdbc.queryForObject("select state from bpm_process where id = ?", Integer.class, f.processId)).isEqualTo(5);
        assertThat(jdbc.queryForObject("select state from bpm_activity_workitem where id = ?", Integer.class, f.workitemId)).isEqualTo(3);

        // processes the flow engine does not have are PTM's: their project cards are closed there
        try (HostCalls calls = new HostCalls()) {
            post("/api/atmc/v1/process/closeProject", ALICE, Map.of("processSerialNumbers", List.of("SN-none-" + id()), "projectCardIds", List.of(7010)));
            // Only the first force-close request is read, and it must carry the card id given in
            // projectCardIds.
            assertThat(calls.to("/project-card/force-close").get(0).path("projectCardId").asLong()).isEqualTo(7010);
        }
    }

    @Test
    void projectsAreFoundBySerialNumber() {
        Flow f = flow(TENANT, "u_alice");
        assertThat(get("/api/atmc/v1/process/exists/" + TENANT + "/" + f.serialNumber, ALICE).asBoolean()).isTrue();
        // The flow lives in athena_test, so the same serial number is not found under athena_demo.
        assertThat(get("/api/atmc/v1/process/open/exists/athena_demo/" + f.serialNumber, ALICE).asBoolean()).isFalse();
        JsonNode project = get("/api/atmc/v1/process/query/project/" + f.serialNumber, ALICE);
        assertThat(project.path("projectId").asLong()).isEqualTo(f.taskId);
        assertThat(project.path("tmTaskId").asText()).isEqualTo("P1");
        JsonNode batch = post("/api/atmc/v1/process/query/project/batch", ALICE, List.of(f.serialNumber, "SN-none"));
        // The unknown SN-none is left out rather than answered empty, which leaves one element.
        assertThat(batch).hasSize(1);
        assertThat(batch.path(0).path("processSerialNumber").asText()).isEqualTo(f.serialNumber);
    }
}
