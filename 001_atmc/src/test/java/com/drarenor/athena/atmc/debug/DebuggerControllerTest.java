/*
 * Checks the debugger endpoints, which answer a list of rows, each row a list of name/value pairs.
 * pairs flattens one row into a map for assertions. A work item shows its ids and its activity and
 * process variables, and a project shows its SQL ids. A group id expands to its member, a work
 * item of another activity in the process keeps the serial number but has no theme map key, and
 * the unknown id 7401 is resolved from PTM.
 */
package com.drarenor.athena.atmc.debug;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The debugger view (name and value of each id and variable) of a work item and of a project. */
class DebuggerControllerTest extends AtmcTestBase {

    /**
     * A tenant of its own keeps other tests' rows out of these views.
     */
    private static final String TENANT = "t_i14_debugger";

    @Test
    void aWorkitemShowsItsActivityAndProcessAndAProjectItsProcess() {
        Flow f = flow(TENANT, "u_alice");

        Map<String, String> task = pairs(get("/api/atmc/v1/debugger/task/" + f.workitemId, ALICE).get(0));
        Map<String, String> project = pairs(get("/api/atmc/v1/debugger/project/" + f.taskId, ALICE).get(0));

        // The expected values are those of the flow's rows: theme map task A1, activity data
        // {"k":1}, process data {"p":1}, and source type FlowEngine.
        assertThat(task).containsEntry("bpmWorkItemId", String.valueOf(f.workitemId)).containsEntry("租户Id", TENANT)
                .containsEntry("流程序号", f.serialNumber).containsEntry("themeMap任务Id", "A1").containsEntry("bpm关卡变量(data)", "{\"k\":1}")
                .containsEntry("bpm流程变量(data)", "{\"p\":1}").containsEntry("来源类型", "FlowEngine");
        assertThat(project).containsEntry("项目SqlId", String.valueOf(f.taskId)).containsEntry("流程SqlId", String.valueOf(f.processId));
    }

    @Test
    void aGroupListsItsMembersARoutingNodeItsProcessAndAnUnknownIdComesFromPtm() {
        Flow f = flow(TENANT, "u_alice");
        // A second work item on the same step whose group_id is the flow's work item.
        long member = tenantRow(TENANT, "bpm_activity_workitem", "activity_step_id", f.stepId, "group_id", f.workitemId);
        long route = tenantRow(TENANT, "bpm_activity", "task_id", f.taskId, "bpm_process_id", f.processId, "process_serial_number", f.serialNumber);
        // A new activity on the same task and process without activity_define_id, then a step of
        // it, then a work item on that step.
        long routeItem = tenantRow(TENANT, "bpm_activity_workitem", "activity_step_id", tenantRow(TENANT, "bpm_activity_step", "activity_id", route));

        JsonNode group = get("/api/atmc/v1/debugger/task/" + f.workitemId, ALICE);
        Map<String, String> routing = pairs(get("/api/atmc/v1/debugger/task/" + routeItem, ALICE).get(0));
        Map<String, String> ptm = pairs(get("/api/atmc/v1/debugger/task/7401", ALICE).get(0));

        assertThat(group).hasSize(1);
        // Asking for the group's id gives one row, and that row belongs to the member, not to the
        // group work item itself.
        assertThat(pairs(group.get(0))).containsEntry("bpmWorkItemId", String.valueOf(member));
        assertThat(routing).containsEntry("流程序号", f.serialNumber).doesNotContainKey("themeMap任务Id");
        assertThat(ptm).containsEntry("任务(待办)Id", "7401").containsEntry("流程序号", "PSN-7101").containsEntry("来源类型", "PTM");
    }

    private static Map<String, String> pairs(JsonNode row) {
        Map<String, String> pairs = new LinkedHashMap<>();
        // Objects and arrays are kept as JSON text, so a variable compares as a string such as
        // {"k":1}. Scalars use asText.
        row.forEach(pair -> pairs.put(pair.path("name").asText(), pair.path("value").isContainerNode()
                ? pair.path("value").toString() : pair.path("value").asText()));
        return pairs;
    }
}
