/*
 * Stand-in for ThemeMap, the platform's map of definitions: tasks (project definitions) and their
 * activities with pages, approvers, assistants and messages; apps, basic-data entries, reports,
 * e-mail events, solve plans and related tasks of other tenants, seeded from stubs/data/thememap.json.
 * Under /thememap/api/thememap/v1:
 *   POST /search {name,type}                           tasks (type 2), entries (3) and reports (4) whose name holds the text
 *   GET  /task/{taskId}                                {taskName}
 *   GET  /task/{taskId}/activity/{activityId}?pageName= the activity, with the named page as its pages
 *   GET  /task/{taskId}/app, /task/{taskId}/apps       the (first) app holding the task: {appId, appCode[, name]}
 *   GET  /project/{code}/apps, /application/{appCode}  apps holding the project; an app {name, lang}
 *   GET  /email-event/{emailCode}?locale=              {eventId, meta} of the e-mail event in that locale
 *   GET  /related-task?tenantId=&activityId=           {relatedTask}
 *   POST /report/res-id {statementCode,tenantId}       the report's resource ids {resId, resId_<locale>}
 *   GET  /report/summary?code=&type=&userId=           reports on that task (type 2) or project (1) the user may see
 *   GET  /solve-plan?dataName=&fieldValue=             {activities}
 */
package com.drarenor.athena.stubs;

import static com.drarenor.athena.stubs.StubStore.array;
import static com.drarenor.athena.stubs.StubStore.find;
import static com.drarenor.athena.stubs.StubStore.pick;
import static com.drarenor.athena.stubs.StubStore.route;
import static com.drarenor.athena.stubs.StubStore.rows;
import static com.drarenor.athena.stubs.StubStore.texts;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.stream.Stream;

final class ThemeMapStub implements RemoteHosts.Host {

    private static final String V1 = "/api/thememap/v1";

    private final JsonNode store;

    ThemeMapStub(JsonNode seed) {
        this.store = seed;
    }

    @Override
    public String prefix() {
        return "thememap";
    }

    @Override
    public RemoteHosts.Reply handle(RemoteHosts.Call call) throws IOException {
        String[] id;
        if ((id = route(call, "GET", V1 + "/task/{}/activity/{}")) != null) {
            return RemoteHosts.Reply.ok(activity(id[0], id[1], call.param("pageName")));
        }
        if ((id = route(call, "GET", V1 + "/task/{}/app")) != null) {
            return RemoteHosts.Reply.ok(apps("projects", id[0]).map(app -> pick(app, "appId", "appCode")).findFirst()
                    .orElse(RemoteHosts.JSON.createObjectNode()));
        }
        if ((id = route(call, "GET", V1 + "/task/{}/apps")) != null) {
            return RemoteHosts.Reply.ok(array(apps("projects", id[0]).map(app -> pick(app, "appId", "appCode", "name"))));
        }
        if ((id = route(call, "GET", V1 + "/task/{}")) != null) {
            ObjectNode task = find(store, "tasks", "taskId", id[0]);
            return RemoteHosts.Reply.ok(task == null ? null : pick(task, "taskName"));
        }
        if ((id = route(call, "GET", V1 + "/project/{}/apps")) != null) {
            return RemoteHosts.Reply.ok(array(apps("projects", id[0]).map(app -> pick(app, "appCode", "name"))));
        }
        if ((id = route(call, "GET", V1 + "/application/{}")) != null) {
            ObjectNode app = find(store, "apps", "appCode", id[0]);
            return RemoteHosts.Reply.ok(app == null ? null : pick(app, "name", "lang"));
        }
        if ((id = route(call, "GET", V1 + "/email-event/{}")) != null) {
            String emailCode = id[0];
            return RemoteHosts.Reply.ok(rows(store, "emailEvents").filter(event -> event.path("emailCode").asText().equals(emailCode)
                    && event.path("locale").asText().equals(call.param("locale"))).map(event -> pick(event, "eventId", "meta"))
                    .findFirst().orElse(null));
        }
        if (route(call, "GET", V1 + "/related-task") != null) {
            return RemoteHosts.Reply.ok(rows(store, "relatedTasks").filter(relation -> relation.path("tenantId").asText()
                    .equals(call.param("tenantId")) && relation.path("activityId").asText().equals(call.param("activityId")))
                    .map(relation -> pick(relation, "relatedTask")).findFirst().orElse(RemoteHosts.JSON.createObjectNode()));
        }
        if (route(call, "POST", V1 + "/report/res-id") != null) {
            JsonNode params = call.json();
            return RemoteHosts.Reply.ok(reports().filter(report -> report.path("code").asText().equals(params.path("statementCode").asText())
                    && (!report.has("tenantId") || report.path("tenantId").equals(params.path("tenantId"))))
                    .map(report -> report.get("resIds")).findFirst().orElse(RemoteHosts.JSON.createObjectNode()));
        }
        if (route(call, "GET", V1 + "/report/summary") != null) {
            String userId = call.param("userId");
            return RemoteHosts.Reply.ok(array(reports().filter(report -> rows(report, "relatedCodes").anyMatch(related ->
                    related.path("code").asText().equals(call.param("code")) && related.path("type").asText().equals(call.param("type"))))
                    .filter(report -> !report.has("userIds") || texts(report.path("userIds")).contains(userId))
                    .map(report -> pick(report, "code", "name", "actions", "pageData", "paramsMapping"))));
        }
        if (route(call, "GET", V1 + "/solve-plan") != null) {
            return RemoteHosts.Reply.ok(rows(store, "solvePlans").filter(plan -> plan.path("dataName").asText().equals(call.param("dataName"))
                    && plan.path("fieldValue").asText().equals(call.param("fieldValue"))).map(plan -> pick(plan, "activities"))
                    .findFirst().orElse(null));
        }
        if (route(call, "POST", V1 + "/search") != null) {
            return RemoteHosts.Reply.ok(search(call.json()));
        }
        return RemoteHosts.Reply.error(404, "no ThemeMap endpoint " + call.method() + " " + call.path());
    }

    private ObjectNode activity(String taskId, String activityId, String pageName) {
        ObjectNode activity = rows(store, "activities").filter(row -> row.path("taskId").asText().equals(taskId)
                && row.path("activityId").asText().equals(activityId)).findFirst().orElse(null);
        if (activity == null) {
            return null;
        }
        ObjectNode answer = activity.deepCopy();
        answer.set("pages", activity.path("pages").get(pageName));
        return answer;
    }

    private Stream<ObjectNode> apps(String list, String code) {
        return rows(store, "apps").filter(app -> texts(app.path(list)).contains(code));
    }

    private Stream<ObjectNode> reports() {
        return rows(store, "reports");
    }

    /** Tasks, entries and reports of the type asked (all when none) whose name in some locale holds the text. */
    private JsonNode search(JsonNode request) {
        String text = request.path("name").asText("").toLowerCase();
        String type = request.path("type").asText(null);
        return array(Stream.of(
                rows(store, "tasks").map(task -> RemoteHosts.JSON.createObjectNode().put("type", "2")
                        .put("code", task.path("taskId").asText()).set("name", task.get("taskName"))),
                rows(store, "entries").map(entry -> pick(entry, "code", "name").put("type", "3")),
                reports().map(report -> pick(report, "code", "name", "subReport").put("type", "4")))
                .flatMap(rows -> rows).map(ObjectNode.class::cast)
                .filter(row -> type == null || type.equals(row.path("type").asText()))
                .filter(row -> names(row.path("name")).anyMatch(name -> name.toLowerCase().contains(text)))
                .map(row -> row.put("name", names(row.path("name")).findFirst().orElse(""))));
    }

    /** A name, or each locale's of a localized name. */
    private static Stream<String> names(JsonNode name) {
        return name.isObject() ? Stream.of("zh_CN", "zh_TW", "en_US").map(locale -> name.path(locale).asText()) : Stream.of(name.asText());
    }
}
