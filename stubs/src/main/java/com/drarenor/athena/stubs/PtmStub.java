/*
 * Stand-in for PTM, the platform's project and task host: project cards, projects, backlogs (task
 * cards), their work items and activities, seeded from stubs/data/ptm.json. The PUTs, copying a backlog
 * and force-closing a card change the store. Under /ptm/api/ptm/v1:
 *   GET  /activity/{id}, PUT /activity/{id}/state-data|data     an activity; its state data or data replaced
 *   PUT  /backlog/{id}, PUT /project-card/{id} {field: value}   sets those fields of the backlog or card
 *   POST /backlog/{id}/copy {performerId, performerName}        a new backlog on the same work item for that performer
 *   GET  /backlog/{id}, POST /backlog/records [ids]             backlog records (with the card's projectDefCode)
 *   POST /backlog/items [ids], GET /backlog/items?projectCardId=&taskDefCode=   backlogs with their activity's data
 *   GET  /backlog/ids?activityId=&bpmActivityId=                ids of the activity's backlogs
 *   GET  /backlog/{id}/task-data?field=                         per work item, that field of the activity
 *   POST /backlog/partial [taskIds], /backlog/performers [userIds], /backlog/line {tenantId,startTime,endTime}
 *   POST /backlog/force-close {tenantId,backLogId}              closes it and the project cards started from it
 *   GET  /project-card/{id}[/detail]                            a card; its detail, with its backlogs and projects
 *   POST /project-card/records [ids], /project-card/persons-in-charge [userIds]
 *   POST /project-card/query {field_name: value}                cards matching every field (a list field: holding it;
 *                                                               a field the card lacks: that of one of its projects)
 *   POST /project-card/{id}/sub-projects [taskDefCodes]         cards started from its backlogs of those tasks
 *   POST /project-card/force-close {tenantId,projectCardId}     closes it, its backlogs and their sub-project cards
 *   GET  /project/{id}, POST /project/records?needData= [ids]   projects
 *   GET  /work-item/{id}, POST /work-item/records [ids], POST /work-item/time-range {userIds,beginDate,endDate}
 *   POST /report/project {tenantId, closed, overdue, beginPlanEndDate, endPlanEndDate, taskDefCodes, projectDefCodes,
 *        workItemIds, performerIds}                        work items with their backlog, project and card, all optional
 */
package com.drarenor.athena.stubs;

import static com.drarenor.athena.stubs.StubStore.array;
import static com.drarenor.athena.stubs.StubStore.find;
import static com.drarenor.athena.stubs.StubStore.pick;
import static com.drarenor.athena.stubs.StubStore.route;
import static com.drarenor.athena.stubs.StubStore.rows;
import static com.drarenor.athena.stubs.StubStore.texts;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

final class PtmStub implements RemoteHosts.Host {

    private static final String V1 = "/api/ptm/v1";
    /** The state of a force-closed card or work item: aborted. */
    private static final int ABORTED = 5;

    private final JsonNode store;

    PtmStub(JsonNode seed) {
        this.store = seed;
    }

    @Override
    public String prefix() {
        return "ptm";
    }

    @Override
    public synchronized RemoteHosts.Reply handle(RemoteHosts.Call call) throws IOException {
        String[] id;
        if ((id = route(call, "GET", V1 + "/activity/{}")) != null) {
            return ok(find(store, "activities", "id", id[0]));
        }
        if ((id = route(call, "PUT", V1 + "/activity/{}/{}")) != null) {
            ObjectNode activity = find(store, "activities", "id", id[0]);
            return activity == null ? missing("activity", id[0])
                    : ok(activity.set("state-data".equals(id[1]) ? "stateData" : "data", call.json()));
        }
        if ((id = route(call, "PUT", V1 + "/(backlog|project-card)/{}")) != null) {
            ObjectNode row = find(store, "backlog".equals(id[0]) ? "backlogs" : "projectCards", "id", id[1]);
            return row == null ? missing(id[0], id[1]) : ok(row.setAll((ObjectNode) call.json()));
        }
        if ((id = route(call, "POST", V1 + "/backlog/{}/copy")) != null) {
            ObjectNode backlog = find(store, "backlogs", "id", id[0]);
            return backlog == null ? missing("backlog", id[0]) : ok(backlogRecord(copy(backlog, call.json())));
        }
        if ((id = route(call, "GET", V1 + "/backlog/{}/task-data")) != null) {
            String backlogId = id[0];
            ObjectNode backlog = find(store, "backlogs", "id", backlogId);
            JsonNode activity = backlog == null ? null : find(store, "activities", "id", backlog.path("activityId"));
            return ok(array(rows(store, "workItems").filter(item -> item.path("backlogId").asText().equals(backlogId))
                    .map(item -> RemoteHosts.JSON.createObjectNode().put("workItemId", item.path("id").asLong())
                            .set("data", activity == null ? null : activity.get(call.param("field"))))));
        }
        if (route(call, "GET", V1 + "/backlog/items") != null) {
            return ok(array(rows(store, "backlogs")
                    .filter(backlog -> backlog.path("projectCardId").asText().equals(call.param("projectCardId"))
                            && backlog.path("taskDefCode").asText().equals(call.param("taskDefCode")))
                    .map(this::backlogItem)));
        }
        if (route(call, "GET", V1 + "/backlog/ids") != null) {
            String bpmActivityId = call.param("bpmActivityId");
            return ok(array(rows(store, "backlogs")
                    .filter(backlog -> backlog.path("activityId").asText().equals(call.param("activityId")))
                    .filter(backlog -> bpmActivityId == null || bpmActivityId.isEmpty() || bpmActivityId.equals(
                            find(store, "activities", "id", backlog.path("activityId")).path("bpmActivityId").asText()))
                    .map(backlog -> backlog.get("id"))));
        }
        if ((id = route(call, "GET", V1 + "/backlog/{}")) != null) {
            ObjectNode backlog = find(store, "backlogs", "id", id[0]);
            return ok(backlog == null ? null : backlogRecord(backlog));
        }
        if ((id = route(call, "GET", V1 + "/project-card/{}/detail")) != null) {
            ObjectNode card = find(store, "projectCards", "id", id[0]);
            if (card == null) {
                return ok(null);
            }
            String cardId = id[0];
            ObjectNode detail = pick(card, "personInCharge", "projectDefCode");
            detail.set("backlogs", array(rows(store, "backlogs").filter(backlog -> backlog.path("projectCardId").asText().equals(cardId))
                    .map(this::backlogRecord)));
            detail.set("projects", array(rows(store, "projects").filter(project -> project.path("projectCardId").asText().equals(cardId))));
            return ok(detail);
        }
        if ((id = route(call, "GET", V1 + "/project-card/{}")) != null) {
            return ok(find(store, "projectCards", "id", id[0]));
        }
        if ((id = route(call, "GET", V1 + "/project/{}")) != null) {
            ObjectNode project = find(store, "projects", "id", id[0]);
            return ok(project == null ? null : project.deepCopy().without("data"));
        }
        if ((id = route(call, "GET", V1 + "/work-item/{}")) != null) {
            ObjectNode item = find(store, "workItems", "id", id[0]);
            return ok(item == null ? null : workItemRecord(item));
        }
        if ((id = route(call, "POST", V1 + "/project-card/{}/sub-projects")) != null) {
            return ok(subProjects(id[0], texts(call.json())));
        }
        return "POST".equals(call.method()) ? post(call.path().substring(V1.length()), call) : unknown(call);
    }

    private RemoteHosts.Reply post(String path, RemoteHosts.Call call) throws IOException {
        JsonNode body = call.json();
        switch (path) {
            case "/backlog/records":
                return ok(array(byIds("backlogs", "id", body).map(this::backlogRecord)));
            case "/backlog/items":
                return ok(array(byIds("backlogs", "id", body).map(this::backlogItem)));
            case "/backlog/partial":
                return ok(array(byIds("backlogs", "taskId", body).map(backlog -> pick(backlog, "id", "closed"))));
            case "/backlog/performers":
                return ok(array(byIds("backlogs", "performerId", body).map(this::backlogRecord)));
            case "/backlog/line":
                return ok(array(lineBacklogs(body).map(backlog -> pick(backlog, "id", "performerId", "proxyToken", "tenantId"))));
            case "/backlog/force-close":
                return forceCloseBacklog(body);
            case "/project-card/records":
                return ok(array(byIds("projectCards", "id", body)));
            case "/project-card/persons-in-charge":
                return ok(array(byIds("projectCards", "personInCharge", body)));
            case "/project-card/query":
                return ok(array(rows(store, "projectCards").filter(card -> matches(card, body))));
            case "/project-card/force-close":
                return forceCloseProjectCard(body);
            case "/project/records":
                boolean needData = Boolean.parseBoolean(call.param("needData"));
                return ok(array(byIds("projects", "id", body).map(project -> needData ? project : project.deepCopy().without("data"))));
            case "/work-item/records":
                return ok(array(byIds("workItems", "id", body).map(this::workItemRecord)));
            case "/report/project":
                return ok(array(report(body)));
            case "/work-item/time-range":
                return ok(array(workItemsInRange(texts(body.path("userIds")), body.path("beginDate").asText() + "T00:00:00",
                        body.path("endDate").asText() + "T23:59:59")));
            default:
                return unknown(call);
        }
    }

    private Stream<ObjectNode> byIds(String list, String field, JsonNode values) {
        Set<String> wanted = texts(values);
        return rows(store, list).filter(row -> wanted.contains(row.path(field).asText()));
    }

    private ObjectNode backlogRecord(ObjectNode backlog) {
        ObjectNode card = find(store, "projectCards", "id", backlog.path("projectCardId"));
        return backlog.deepCopy().put("projectDefCode", card == null ? null : card.path("projectDefCode").asText());
    }

    private ObjectNode backlogItem(ObjectNode backlog) {
        ObjectNode activity = find(store, "activities", "id", backlog.path("activityId"));
        ObjectNode item = RemoteHosts.JSON.createObjectNode().put("backlogId", backlog.path("id").asLong())
                .put("workItemId", backlog.path("workItemId").asLong()).put("taskDefCode", backlog.path("taskDefCode").asText());
        item.set("data", activity == null ? null : activity.get("data"));
        item.set("businessUnit", activity == null ? null : activity.get("businessUnit"));
        return item;
    }

    private ObjectNode workItemRecord(ObjectNode item) {
        ObjectNode backlog = find(store, "backlogs", "id", item.path("backlogId"));
        ObjectNode record = pick(item, "backlogId", "performerId", "performerName", "state", "createTime", "closedTime")
                .put("workItemId", item.path("id").asLong());
        record.set("activityId", backlog.get("activityId"));
        record.set("createdTime", item.get("createTime"));
        record.set("tenantId", backlog.get("tenantId"));
        record.set("projectCardId", backlog.get("projectCardId"));
        return record;
    }

    /** The work items of the users whose backlog runs (start to planned end) within the range. */
    private Stream<ObjectNode> workItemsInRange(Set<String> userIds, String begin, String end) {
        return rows(store, "workItems").filter(item -> userIds.contains(item.path("performerId").asText())).map(item -> {
            ObjectNode backlog = find(store, "backlogs", "id", item.path("backlogId"));
            ObjectNode row = pick(item, "backlogId", "performerId", "performerName", "state").put("workItemId", item.path("id").asLong());
            row.set("startTime", backlog.get("startTime"));
            row.set("planEndTime", backlog.get("planEndTime"));
            row.set("taskName", backlog.get("name"));
            row.set("tenantId", backlog.get("tenantId"));
            row.set("type", backlog.get("type"));
            return row;
        }).filter(row -> row.path("startTime").asText().compareTo(end) <= 0 && row.path("planEndTime").asText().compareTo(begin) >= 0);
    }

    private Stream<ObjectNode> lineBacklogs(JsonNode param) {
        String tenantId = param.path("tenantId").asText(null);
        String start = param.path("startTime").asText("");
        String end = param.path("endTime").asText("9999");
        return rows(store, "backlogs").filter(backlog -> !backlog.path("closed").asBoolean()
                && texts(backlog.path("channel")).contains("line")
                && (tenantId == null || tenantId.equals(backlog.path("tenantId").asText()))
                && backlog.path("createTime").asText().compareTo(start) >= 0 && backlog.path("createTime").asText().compareTo(end) <= 0);
    }

    /** A copy of the backlog for another performer, open, with the next id. */
    private ObjectNode copy(ObjectNode backlog, JsonNode performer) {
        long id = rows(store, "backlogs").mapToLong(row -> row.path("id").asLong()).max().orElse(0) + 1;
        ObjectNode copy = backlog.deepCopy().put("id", id).put("closed", false).put("performerId", performer.path("performerId").asText())
                .put("performerName", performer.path("performerName").asText());
        copy.remove(List.of("closedTime", "readCount", "favorite"));
        ((ArrayNode) store.path("backlogs")).add(copy);
        return copy;
    }

    /** Per work item of the condition, its backlog with its project and project card. */
    private Stream<ObjectNode> report(JsonNode condition) {
        String now = LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
        String begin = condition.path("beginPlanEndDate").asText("").replace(' ', 'T');
        String end = condition.path("endPlanEndDate").asText("9999").replace(' ', 'T');
        String last = end.length() == 10 ? end + "T23:59:59" : end;
        return rows(store, "workItems").map(item -> {
            ObjectNode backlog = find(store, "backlogs", "id", item.path("backlogId"));
            ObjectNode project = find(store, "projects", "id", backlog.path("projectId"));
            ObjectNode card = find(store, "projectCards", "id", backlog.path("projectCardId"));
            ObjectNode row = pick(backlog, "tenantId", "closed", "closedTime", "createTime", "planEndTime", "projectCardId",
                    "projectId", "taskDefCategory", "taskDefCode", "taskDefPattern").put("id", item.path("id").asLong())
                    .put("backlogId", backlog.path("id").asLong()).put("taskName", backlog.path("name").asText())
                    .put("performerId", item.path("performerId").asText()).put("performerName", item.path("performerName").asText());
            row.put("overdue", backlog.path("planEndTime").asText().compareTo(
                    backlog.path("closed").asBoolean() ? backlog.path("closedTime").asText() : now) < 0);
            row.set("processSerialNumber", project == null ? null : project.get("processSerialNumber"));
            row.set("projectDefCode", card == null ? null : card.get("projectDefCode"));
            row.set("personInCharge", card == null ? null : card.get("personInCharge"));
            row.set("personInChargeName", card == null ? null : card.get("personInChargeName"));
            return row;
        }).filter(row -> (!condition.has("tenantId") || row.path("tenantId").equals(condition.get("tenantId")))
                && (!condition.has("closed") || row.path("closed").asBoolean() == condition.path("closed").asBoolean())
                && (!condition.has("overdue") || row.path("overdue").asBoolean() == condition.path("overdue").asBoolean())
                && row.path("planEndTime").asText().compareTo(begin) >= 0 && row.path("planEndTime").asText().compareTo(last) <= 0
                && within(condition, "taskDefCodes", row.path("taskDefCode")) && within(condition, "projectDefCodes", row.path("projectDefCode"))
                && within(condition, "workItemIds", row.path("id")) && within(condition, "performerIds", row.path("performerId")));
    }

    private static boolean within(JsonNode condition, String list, JsonNode value) {
        return !condition.has(list) || texts(condition.get(list)).contains(value.asText());
    }

    /**
     * Whether the card has every field of the condition (snake_case names); a list field must hold the value; a field
     * the card lacks is read from its first project that has it.
     */
    private boolean matches(ObjectNode card, JsonNode condition) {
        for (Iterator<Map.Entry<String, JsonNode>> fields = condition.fields(); fields.hasNext(); ) {
            Map.Entry<String, JsonNode> field = fields.next();
            String[] words = field.getKey().split("_");
            StringBuilder name = new StringBuilder(words[0]);
            for (int i = 1; i < words.length; i++) {
                name.append(Character.toUpperCase(words[i].charAt(0))).append(words[i].substring(1));
            }
            String key = name.toString();
            JsonNode value = card.has(key) ? card.path(key) : rows(store, "projects")
                    .filter(project -> project.path("projectCardId").equals(card.path("id")) && project.has(key))
                    .map(project -> project.path(key)).findFirst().orElse(card.path(key));
            String wanted = field.getValue().asText();
            if (value.isArray() ? !texts(value).contains(wanted) : !value.asText().equals(wanted)) {
                return false;
            }
        }
        return true;
    }

    private ArrayNode subProjects(String projectCardId, Set<String> taskDefCodes) {
        return array(rows(store, "projectCards").filter(card -> {
            ObjectNode parent = find(store, "backlogs", "id", card.path("parentBacklogId"));
            return parent != null && parent.path("projectCardId").asText().equals(projectCardId)
                    && taskDefCodes.contains(parent.path("taskDefCode").asText());
        }).map(card -> pick(card, "id", "state")));
    }

    private RemoteHosts.Reply forceCloseBacklog(JsonNode request) {
        ObjectNode backlog = find(store, "backlogs", "id", request.path("backLogId"));
        if (backlog == null || !backlog.path("tenantId").asText().equals(request.path("tenantId").asText())) {
            return missing("backlog", request.path("backLogId").asText());
        }
        ArrayNode children = RemoteHosts.JSON.createArrayNode();
        close(backlog, children);
        return ok(closeAnswer(backlog.get("projectCardId"), children));
    }

    private RemoteHosts.Reply forceCloseProjectCard(JsonNode request) {
        ObjectNode card = find(store, "projectCards", "id", request.path("projectCardId"));
        if (card == null || !card.path("tenantId").asText().equals(request.path("tenantId").asText())) {
            return missing("project card", request.path("projectCardId").asText());
        }
        ArrayNode children = RemoteHosts.JSON.createArrayNode();
        close(card, children);
        return ok(closeAnswer(card.get("id"), children));
    }

    /** Closes a backlog (its work items aborted) or a card (its open backlogs closed); cards started from a closed backlog follow. */
    private void close(ObjectNode row, ArrayNode children) {
        String now = LocalDateTime.now().withNano(0).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
        String id = row.path("id").asText();
        if (row.has("taskDefCode")) {
            row.put("closed", true).put("closedTime", now);
            rows(store, "workItems").filter(item -> item.path("backlogId").asText().equals(id))
                    .forEach(item -> item.put("state", ABORTED).put("closedTime", now));
            rows(store, "projectCards").filter(card -> card.path("parentBacklogId").asText().equals(id)
                    && card.path("state").asInt() != ABORTED).forEach(card -> {
                        children.add(card.path("id").asLong());
                        close(card, children);
                    });
        } else {
            row.put("state", ABORTED).put("endTime", now);
            rows(store, "backlogs").filter(backlog -> backlog.path("projectCardId").asText().equals(id)
                    && !backlog.path("closed").asBoolean()).forEach(backlog -> close(backlog, children));
        }
    }

    private static ObjectNode closeAnswer(JsonNode projectCardId, ArrayNode children) {
        ObjectNode answer = RemoteHosts.JSON.createObjectNode();
        answer.set("projectCardId", projectCardId);
        answer.set("childProjectCardIds", children);
        return answer;
    }

    private static RemoteHosts.Reply ok(Object body) {
        return RemoteHosts.Reply.ok(body);
    }

    private static RemoteHosts.Reply missing(String what, String id) {
        return RemoteHosts.Reply.error(404, "no " + what + " " + id);
    }

    private static RemoteHosts.Reply unknown(RemoteHosts.Call call) {
        return RemoteHosts.Reply.error(404, "no PTM endpoint " + call.method() + " " + call.path());
    }
}
