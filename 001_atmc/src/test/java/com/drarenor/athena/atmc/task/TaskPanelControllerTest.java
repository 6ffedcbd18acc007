/*
 * Builds a flow-engine main task with sub tasks, routes, activities and pinning, and reads the
 * panel endpoints for it and for the fixed task-engine card 7001 and its backlogs. The later tests
 * switch the safe interface config on and then off again. They check who may open a card in safe
 * mode and that cards of another tenant are refused.
 */
package com.drarenor.athena.atmc.task;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/** The panel, sub-tasks and sources; the task-engine panel with its card-auth chain, and exception info. */
class TaskPanelControllerTest extends AtmcTestBase {

    private static final String P = "/api/atmc/v1/task/panel";

    /** A flow-engine main task of alice with two sub tasks (created 2024 and now) and two routes; its id. */
    private long mainTask() {
        long main = id();
        insert("task", "id", main, "tenant_id", "athena_test", "tm_task_id", "PD_PURCHASE", "name", "Main", "person_in_charge", "u_bob",
                "create_time", "2024-01-01", "business_unit", "{\"eoc_company_id\":\"C01\"}");
        long old = id();
        // The sub task Old lists source S1 twice, to show that sources are deduplicated.
        insert("task", "id", old, "tenant_id", "athena_test", "main_task_id", main, "name", "Old", "source_ids", "S1,S2,S1",
                "eoc_name", "Shanghai", "create_time", "2024-01-02");
        // New is created now, so only it falls inside a recent time window.
        insert("task", "id", id(), "tenant_id", "athena_test", "main_task_id", main, "name", "New", "create_time", java.time.LocalDateTime.now());
        get("/api/atmc/v1/route/getRouteByTaskId?taskId=" + old + "&tmTaskId=PD_PURCHASE&compositionId=C1", ALICE);
        get("/api/atmc/v1/route/getRouteByTaskId?taskId=" + old + "&tmTaskId=PD_PURCHASE&compositionId=C2", ALICE);
        // The two route lookups differ in composition id, which is what leaves two routes for the
        // panel to count.
        return main;
    }

    @Test
    void panelShowsTheTaskItsRoutesSubTasksAndSources() {
        long main = mainTask();
        // mainTask returns only the main id, so the sub task's id is looked up by name.
        long old = jdbc.queryForObject("select id from task where main_task_id = ? and name = 'Old'", Long.class, main);
        // The inner tenantRow runs first, and its returned id becomes the activity's
        // activity_define_id.
        tenantRow("athena_test", "bpm_activity", "task_id", old, "activity_id", "A7", "performer_id", "u_bob",
                "activity_define_id", tenantRow("athena_test", "activity_define", "task_id", old, "tm_activity_name", "Check"));
        JsonNode panel = get(P + "/" + main, ALICE);
        assertThat(panel.path("task").path("name").asText()).isEqualTo("Main");
        // the activities of the task and its sub tasks; those of a card are its backlogs
        assertThat(panel.path("activities").findValuesAsText("name")).containsExactly("Check");
        // Card 7001's activities are its backlogs, carrying TD_APPROVE and TD_DELIVER.
        assertThat(get(P + "/7001", ALICE).path("activities").findValuesAsText("tmActivityId")).contains("TD_APPROVE", "TD_DELIVER");
        assertThat(panel.path("route").path("routeNum").asInt()).isEqualTo(2);
        // Of the two routes, the selected one has a single merged route.
        assertThat(panel.path("route").path("selectRoute").path("mergeRoutes")).hasSize(1);
        // The order is Old, then its activity Check, then New: each activity follows its own task.
        assertThat(get(P + "/" + main + "/subtasks", ALICE).findValuesAsText("name")).containsExactly("Old", "Check", "New");
        // The main ids are comma-separated; a window of 7 days keeps only New, since Old was
        // created in 2024.
        JsonNode recent = post(P + "/subtasks/batch", ALICE, Map.of("mainTaskId", main + ",7001", "timeIntervalType", "day", "timeInterval", "7"));
        assertThat(recent.findValuesAsText("name")).containsExactly("New");

        JsonNode sources = get(P + "/getSourcesByMainTaskId?taskId=" + main, ALICE);
        assertThat(sources).hasSize(1);
        JsonNode source = sources.elements().next();
        // S1,S2,S1 collapses to two source ids.
        assertThat(source.path("sources").path("sourceIds")).hasSize(2);
        assertThat(source.path("sources").path("eocName").asText()).isEqualTo("Shanghai");
        // For the task-engine card the sources are keyed by its card 7101, whose source is PO-001.
        assertThat(get(P + "/getSourcesByMainTaskId?taskId=7001", ALICE).path("7101").path("sources").path("sourceIds").path(0).asText())
                .isEqualTo("PO-001");
        assertThat(get(P + "/7001/subtasks", ALICE).path(0).path("task").path("id").asLong()).isEqualTo(7001);
    }

    @Test
    void enginePanelTellsOwnerReassignPinningAndAppOfEitherEngine() {
        // The pinning row for u_alice makes the panel report the task as pinned for her.
        long main = mainTask();
        insert("task_pinning_user", "id", id(), "tenant_id", "athena_test", "main_task_id", main, "pinning_user_id", "u_alice");
        JsonNode flow = get(P + "/taskEnginePanelInfo?taskId=" + main, ALICE);
        // isOwner is false because the task is held by u_bob.
        assertThat(flow.path("task").path("isOwner").asBoolean()).isFalse();
        assertThat(flow.path("task").path("pinning").asBoolean()).isTrue();
        assertThat(flow.path("task").path("hasAppPermission").asBoolean()).isTrue();
        assertThat(flow.path("reassign").path("enable").asBoolean()).isTrue();
        assertThat(flow.path("route").path("selectRoute").path("routeName").asText()).isEqualTo("1");
        // Reassignment is enabled for u_alice but not for u_dave on the same task.
        assertThat(get(P + "/taskEnginePanelInfo?taskId=" + main, "tok-dave").path("reassign").path("enable").asBoolean()).isFalse();

        JsonNode card = get(P + "/open/taskEnginePanelInfo?taskId=7001", ALICE);
        assertThat(card.path("task").path("isOwner").asBoolean()).isTrue();
        assertThat(card.path("task").path("appCode").asText()).isEqualTo("APP_SCM");
        assertThat(get(P + "/getMainTaskEnginePanelInfo?taskId=7001", ALICE).path("task").path("tmTaskId").asText()).isEqualTo("PD_PURCHASE");
        // With routeId 0, backlog 7402 resolves to its card 7001.
        assertThat(get(P + "/getTaskEnginePanelInfo?taskId=7402&routeId=0", ALICE).path("task").path("id").asLong()).isEqualTo(7001);
        // A fresh composition id yields a new route for card 7001; its id is then passed with the
        // backlog.
        long route = get("/api/atmc/v1/route/getRouteByTaskId?taskId=7001&tmTaskId=PD_PURCHASE&compositionId=i9-" + id(), ALICE).path("id").asLong();
        assertThat(get(P + "/getTaskEnginePanelInfo?taskId=7402&routeId=" + route, ALICE).path("route").path("selectRoute").path("taskId").asLong())
                .isEqualTo(7001);

        // Filtering by taskCode TD_DELIVER keeps only backlog 7402; without a code, both
        // exceptions come back.
        JsonNode late = post(P + "/taskEngineExceptionInfo", ALICE, Map.of("taskId", 7001, "taskCode", "TD_DELIVER"));
        assertThat(late.findValuesAsText("backlogId")).containsExactly("7402");
        assertThat(post(P + "/taskEngineExceptionInfo", ALICE, Map.of("taskId", 7001))).hasSize(2);
    }

    @Test
    void inSafeModeACardOpensToItsOwnerTheirDirectorOrAShareCodeOnly() {
        String safe = "/api/atmc/v1/config/operationConfig";
        // Operation 2 switches the safe interface config on for the whole test.
        post(safe, ALICE, Map.of("name", "atmcInterface", "operation", 2, "configName", "safeInterface"));
        try {
            assertThat(get(P + "/taskEnginePanelInfo?taskId=7001", ALICE).path("task").path("id").asLong()).isEqualTo(7001);
            // In safe mode u_bob may not open u_alice's card (500) unless he passes her share
            // code.
            assertThat(call(HttpMethod.GET, P + "/taskEnginePanelInfo?taskId=7001", BOB, null).path("status").asInt()).isEqualTo(500);
            String code = get("/api/atmc/v1/share/code?taskType=project&taskId=7001", ALICE).asText();
            assertThat(get(P + "/taskEnginePanelInfo?taskId=7001&shareCode=" + code, BOB).path("task").path("id").asLong()).isEqualTo(7001);
            // Card 7002 is held by u_dave, yet u_bob may open it, as the test name says of
            // directors.
            assertThat(get(P + "/taskEnginePanelInfo?taskId=7002", BOB).path("task").path("personInCharge").asText()).isEqualTo("u_dave");
        } finally {
            // Operation 1 switches the config off again. Running the scheduled loadConfigs job
            // then reloads settings, so later tests do not run in safe mode.
            post(safe, ALICE, Map.of("name", "atmcInterface", "operation", 1, "configName", "safeInterface"));
            runScheduled("loadConfigs");
        }
    }

    @Test
    void anotherTenantsCardIsRefused() {
        // Card 7003 belongs to another tenant, and tok-chen's tenant is not card 7001's, so both
        // get 500.
        assertThat(call(HttpMethod.GET, P + "/taskEnginePanelInfo?taskId=7003", ALICE, null).path("status").asInt()).isEqualTo(500);
        assertThat(call(HttpMethod.GET, P + "/taskEnginePanelInfo?taskId=7001", "tok-chen", null).path("status").asInt()).isEqualTo(500);
        // A task id of 0 gives no sources object.
        assertThat(get(P + "/getSourcesByMainTaskId?taskId=0", ALICE).isObject()).isFalse();
    }
}
