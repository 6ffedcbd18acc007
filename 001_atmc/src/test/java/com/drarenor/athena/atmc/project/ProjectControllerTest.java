/*
 * Exercises the project endpoints against seeded tasks, backlogs and stub hosts, mostly as ALICE.
 * The project and subTask helpers insert main tasks and sub-tasks in athena_test with a chosen end
 * time, so a past end makes a card overdue and a far one keeps it regular. The card helper picks
 * one card by id out of a list. Fixed ids such as 7001 come from seeded data, and 7001 is a
 * task-engine card with two tasks. The tests cover listing, statistics buckets, change detection,
 * department views, renaming and voiding.
 */
package com.drarenor.athena.atmc.project;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.drarenor.athena.stubs.RemoteHosts;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;

/** Project cards, statistics, card detail and task lists; department projects; names, times and voiding; sub-projects. */
class ProjectControllerTest extends AtmcTestBase {

    private static final String P = "/api/atmc/v1/project";

    /**
     * Used to drop the cached config value so the config row inserted by a test stops affecting
     * later calls.
     */
    @Autowired
    private StringRedisTemplate redis;

    /** A flow-engine project (main task) of the person in tenant athena_test, ending then. */
    private long project(String person, String name, String end) {
        // The serial number SN-<id> stored below is what the voiding test sends.
        long id = id();
        insert("task", "id", id, "tenant_id", "athena_test", "tm_task_id", "PD_PURCHASE", "name", name, "person_in_charge", person,
                "end_time", end, "create_time", "2024-01-01", "process_serial_number", "SN-" + id);
        return id;
    }

    /**
     * The sub-task points at its project through main_task_id, and its end time decides whether it
     * counts as overdue.
     */
    private long subTask(long project, String end) {
        long id = id();
        insert("task", "id", id, "tenant_id", "athena_test", "tm_task_id", "PD_PURCHASE", "name", "Sub", "main_task_id", project,
                "person_in_charge", "u_alice", "end_time", end, "create_time", "2024-01-02");
        return id;
    }

    /**
     * Returns the card whose id matches, or null when the list lacks it; the department test
     * relies on the null to prove a card is absent.
     */
    private static JsonNode card(JsonNode cards, long id) {
        for (JsonNode card : cards) {
            if (card.path("id").asLong() == id) {
                return card;
            }
        }
        return null;
    }

    @Test
    void flowEngineProjectIsListedCountedAndDetailedWithItsOverdueSubTask() {
        String name = "Card-" + id();
        // The project ends far ahead, but its only sub-task ended in the past, so the card is
        // overdue through that sub-task.
        long project = project("u_alice", name, "2099-01-01");
        long sub = subTask(project, "2020-01-01");

        JsonNode cards = get(P + "/list", ALICE);
        JsonNode card = card(cards, project);
        assertThat(card.path("isOwner").asBoolean()).isTrue();
        assertThat(card.path("taskCount").asInt()).isEqualTo(1);
        assertThat(card.path("overdue").asBoolean()).isTrue();
        assertThat(card.path("appCode").asText()).isEqualTo("APP_SCM");
        assertThat(card.path("hasAppPermission").asBoolean()).isTrue();
        // Seeded card 7001 counts its two tasks.
        assertThat(card(cards, 7001).path("taskCount").asInt()).isEqualTo(2);
        // The config row maps PD_PURCHASE project cards to an action, which adds a businessMessage
        // listing u_dave on 7001; the finally block deletes the row and its cache key so other
        // tests see no business message.
        insert("config", "name", "cardBusinessMessage", "value", "{\"project-card\":{\"PD_PURCHASE\":{\"actionId\":\"atdm.order.buyer\"}}}");
        try {
            assertThat(card(get(P + "/list", ALICE), 7001).path("businessMessage").findValuesAsText("userId")).containsExactly("u_dave");
        } finally {
            jdbc.update("delete from config where name = 'cardBusinessMessage'");
            redis.delete("atmc:config:value:cardBusinessMessage");
        }

        JsonNode statistics = get(P + "/statistics", ALICE);
        // The statistics count equals the number of cards the list returned.
        assertThat(statistics.path("count").asInt()).isEqualTo(cards.size());
        assertThat(statistics.path("category").findValuesAsText("name")).contains(name);

        // The card detail lists the sub-task and marks it overdue.
        JsonNode self = get(P + "/list/card/" + project, ALICE);
        assertThat(self.path("tasks").path(0).path("id").asLong()).isEqualTo(sub);
        assertThat(self.path("tasks").path(0).path("overdue").asBoolean()).isTrue();
        // With needHistoryInfo=false the one overdue sub-task is still counted.
        JsonNode summary = get(P + "/self/abstract/" + project + "?needHistoryInfo=false", ALICE);
        assertThat(summary.path("taskCount").asInt()).isEqualTo(1);
        assertThat(summary.path("overdueCount").asInt()).isEqualTo(1);

        Flow f = flow("athena_test", "u_alice");
        // A flow's card asked for activity A1 gives one entry.
        assertThat(get(P + "/list/card/" + f.taskId + "/A1", ALICE)).hasSize(1);
        assertThat(get(P + "/backlog/abstract/" + f.taskId + "/A1", ALICE).path("taskCount").asInt()).isEqualTo(1);
    }

    @Test
    void taskEngineCardGivesItsBacklogsAbstractMainTaskAppAndMilestones() {
        // Tasks of 7001 come back in order: TD_APPROVE, then TD_DELIVER.
        assertThat(get(P + "/7001/tasklist", ALICE).findValuesAsText("tmActivityId")).containsExactly("TD_APPROVE", "TD_DELIVER");
        assertThat(get(P + "/tasks/7001", ALICE)).hasSize(2);
        // With history included, both tasks of 7001 count as overdue.
        assertThat(get(P + "/self/abstract/7001?needHistoryInfo=true", ALICE).path("overdueCount").asInt()).isEqualTo(2);
        JsonNode activity = get(P + "/backlog/abstract/7001/TD_APPROVE", ALICE);
        // Backlog 7401 carries business data with orderNo PO-001.
        assertThat(activity.path("tasks").path(0).path("backlogId").asLong()).isEqualTo(7401);
        assertThat(activity.path("tasks").path(0).path("data").path("orderNo").asText()).isEqualTo("PO-001");
        assertThat(get(P + "/getMainTaskById/7402/task", ALICE).path("tmTaskId").asText()).isEqualTo("PD_PURCHASE");
        assertThat(post(P + "/groupSetting", ALICE, Map.of("tmTaskIds", List.of("PD_PURCHASE"))).path("PD_PURCHASE").path("appCode").asText())
                .isEqualTo("APP_SCM");
        // Going back from TD_DELIVER offers TD_APPROVE as the milestone.
        assertThat(get(P + "/return/milestone/PD_PURCHASE/TD_DELIVER", ALICE).path(0).path("id").asText()).isEqualTo("TD_APPROVE");

        String def = "PD-" + id();
        // In this history row Alice is in charge of the project and Bob performs the task, so
        // Alice sees the project definition and only Bob sees the task definition.
        tenantRow("athena_test", "task_backlog_history", "project_def_code", def, "person_in_charge", "u_alice", "task_def_code", def + "-T",
                "performer_id", "u_bob");
        assertThat(get(P + "/def/list?type=project", ALICE).findValuesAsText("code")).contains(def);
        assertThat(get(P + "/def/list?type=task", BOB).findValuesAsText("code")).contains(def + "-T");
        assertThat(get(P + "/def/list?type=task", ALICE).findValuesAsText("code")).doesNotContain(def + "-T");

        // Columns saved out of order come back sorted by sort, a before b; a later call with only
        // the page code reads the same list, including the hidden a.
        JsonNode columns = post(P + "/customColumn", ALICE, Map.of("pageCode", "i9-card", "columns",
                List.of(Map.of("fieldName", "b", "sort", 2), Map.of("fieldName", "a", "sort", 1, "show", false))));
        assertThat(columns.findValuesAsText("fieldName")).containsExactly("a", "b");
        assertThat(post(P + "/customColumn", ALICE, Map.of("pageCode", "i9-card")).findValuesAsText("fieldName")).containsExactly("a", "b");
    }

    @Test
    void endedProjectAndNewItemsAreToldSinceTheLastCall() {
        String client = "i9-" + id();
        long project = project("u_alice", "Changed", "2099-01-01");
        // The first check for a client id reports no change.
        assertThat(get(P + "/list/changed?clientId=" + client, ALICE).path("changed").asBoolean()).isFalse();
        // newItem counts the new project at least once, then answers zero on the next call.
        assertThat(get(P + "/statistics/newItem", ALICE).path("newCount").asInt()).isGreaterThanOrEqualTo(1);
        assertThat(get(P + "/statistics/newItem", ALICE).path("newCount").asInt()).isZero();

        // Setting state 3 makes the next change check for this client report the project among the
        // ended ids.
        jdbc.update("update task set state = 3 where id = ?", project);
        JsonNode changed = get(P + "/list/changed?clientId=" + client, ALICE);
        assertThat(changed.path("changed").asBoolean()).isTrue();
        assertThat(changed.path("endedProjectIds").get(0).asText()).isEqualTo(String.valueOf(project));
    }

    @Test
    void statisticsSortsCardsIntoExceptionOverdueRegularAndEmpty() {
        // Buckets are compared as differences, because other tests add cards for the same user.
        JsonNode before = get(P + "/statistics", ALICE).path("statistics");
        long exceptional = project("u_alice", "Exc", "2099-01-01");
        subTask(exceptional, "2099-01-01");
        // An activity with exception=1 under this project makes it exceptional.
        long define = tenantRow("athena_test", "activity_define", "task_id", exceptional, "tm_activity_id", "X1");
        tenantRow("athena_test", "activity", "task_id", exceptional, "activity_define_id", define, "exception", 1);
        // Late is past due with a current sub-task, Fine is regular, and Empty has no sub-task.
        subTask(project("u_alice", "Late", "2020-01-01"), "2099-01-01");
        subTask(project("u_alice", "Fine", "2099-01-01"), "2099-01-01");
        project("u_alice", "Empty", "2099-01-01");

        JsonNode after = get(P + "/statistics", ALICE).path("statistics");
        for (String bucket : List.of("exception", "overdue", "empty")) {
            assertThat(after.path(bucket).asInt() - before.path(bucket).asInt()).as(bucket).isEqualTo(1);
        }
        assertThat(after.path("regular").asInt() - before.path("regular").asInt()).isEqualTo(1);
        // The combined bucket stays the same, since no new card is both exceptional and overdue.
        assertThat(after.path("exceptionAndOverdue").asInt()).isEqualTo(before.path("exceptionAndOverdue").asInt());
    }

    @Test
    void departmentProjectsAreThoseOfTheEmployeesTheDirectorPicks() {
        // The structure starts with department D01 holding u_alice.
        JsonNode structure = get(P + "/departmentProject/personnelStructure", ALICE).path("data");
        assertThat(structure.path(0).path("id").asText()).isEqualTo("D01");
        assertThat(structure.path(0).path("children").findValuesAsText("userId")).containsExactly("u_alice");
        long own = project("u_alice", "Mine", "2099-01-01");
        assertThat(card(get(P + "/depart/list", ALICE), own)).isNotNull();

        long bobs = project("u_bob", "Bobs", "2099-01-01");
        // Picking employee E02 (u_bob) lists Bob's project, which Alice does not own, and leaves
        // out Alice's own project.
        JsonNode picked = post(P + "/depart/selectEmpProject", ALICE, List.of(Map.of("id", "E02", "type", "employee", "userId", "u_bob")));
        assertThat(card(picked, bobs).path("isOwner").asBoolean()).isFalse();
        assertThat(card(picked, own)).isNull();

        String dept = "D-" + id();
        // Each save replaces the stored selection: after E01 is saved, E01 is kept and E02 is
        // gone.
        post(P + "/departmentProject/saveSelectedEmpStatus", ALICE, Map.of("personnelStructureId", dept, "data", Map.of("E02", true)));
        post(P + "/departmentProject/saveSelectedEmpStatus", ALICE, Map.of("personnelStructureId", dept, "data", Map.of("E01", true)));
        JsonNode selected = get(P + "/departmentProject/getSelectedEmpStatus/" + dept, ALICE);
        assertThat(selected.path("E01").asBoolean()).isTrue();
        assertThat(selected.has("E02")).isFalse();
        assertThat(selected.path("filterType").asText()).isEqualTo("common");
    }

    @Test
    void namesAndTimesGoToTheMainTaskAndVoidingClosesBothEngines() {
        long project = project("u_alice", "Old", "2099-01-01");
        long sub = subTask(project, "2099-01-01");
        // Renaming through a sub-task updates 2 rows: the main task gets the new name, project
        // name and end time, and the sub-task gets the new project name.
        assertThat(post(P + "/updateAllTaskNameAndTime", ALICE, Map.of("params", Map.of("taskId", sub),
                "values", Map.of("taskName", "New", "endTime", "2030-01-01 08:00:00"))).asInt()).isEqualTo(2);
        assertThat(jdbc.queryForMap("select name, project_name, cast(end_time as char) end_time from task where id = ?", project))
                .containsEntry("name", "New").containsEntry("project_name", "New")
                .containsEntry("end_time", "2030-01-01 08:00:00");
        assertThat(jdbc.queryForObject("select project_name from task where id = ?", String.class, sub)).isEqualTo("New");

        // Task 7109 is renamed in one row; after the void by PSN-VOID, stub card 7009 shows the
        // name Renamed and state 5.
        assertThat(post(P + "/batchUpdateAllTaskNameAndTime", ALICE, Map.of("data", List.of(Map.of("taskId", 7109, "taskName", "Renamed"))))
                .asInt()).isEqualTo(1);
        post(P + "/external/delete/processSerialNumber", ALICE, Map.of("processSerialNumber", "PSN-VOID"));
        JsonNode voided = rest.getForObject("http://127.0.0.1:" + RemoteHosts.PORT + "/ptm/api/ptm/v1/project-card/7009", JsonNode.class);
        assertThat(voided.path("projectName").asText()).isEqualTo("Renamed");
        assertThat(voided.path("state").asInt()).isEqualTo(5);

        // Voiding by the project's own serial number sets state 4 on the main task, and a body
        // without a number gets 400.
        post(P + "/external/delete/processSerialNumber", ALICE, Map.of("processSerialNumber", "SN-" + project));
        assertThat(jdbc.queryForObject("select state from task where id = ?", Integer.class, project)).isEqualTo(4);
        assertThat(call(org.springframework.http.HttpMethod.POST, P + "/external/delete/processSerialNumber", ALICE, Map.of())
                .path("status").asInt()).isEqualTo(400);
    }

    @Test
    void subProjectsAreTheCardsStartedFromTheActivitysSourceRows() {
        // The sub-project of 7001 started from TD_DELIVER is card 7002; asked by POST, TD_APPROVE
        // has none.
        JsonNode byGet = get(P + "/subproject?projectId=7001&tmProjectCode=PD_PURCHASE&tmActivityCode=TD_DELIVER", ALICE);
        assertThat(byGet.findValuesAsText("subProjectId")).containsExactly("7002");
        JsonNode byPost = post(P + "/subproject", ALICE, Map.of("projectId", 7001, "tmProjectCode", "PD_PURCHASE",
                "tmActivityCodes", List.of("TD_APPROVE")));
        assertThat(byPost).isEmpty();
    }
}
