/*
 * Stand-in for the platform's task engine, which runs PTM's work items, seeded from
 * stubs/data/taskengine.json; dispatching a work item changes it.
 *   POST /taskengine/api/taskengine/v1/work-item/{id}/dispatch {performerId, comment}
 *        submits the work item as its performer: it is completed (state 3) with the comment
 */
package com.drarenor.athena.stubs;

import static com.drarenor.athena.stubs.StubStore.find;
import static com.drarenor.athena.stubs.StubStore.route;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

final class TaskEngineStub implements RemoteHosts.Host {

    private static final int COMPLETED = 3;

    private final JsonNode store;

    TaskEngineStub(JsonNode seed) {
        this.store = seed;
    }

    @Override
    public String prefix() {
        return "taskengine";
    }

    @Override
    public synchronized RemoteHosts.Reply handle(RemoteHosts.Call call) throws IOException {
        String[] id = route(call, "POST", "/api/taskengine/v1/work-item/{}/dispatch");
        if (id == null) {
            return RemoteHosts.Reply.error(404, "no task engine endpoint " + call.method() + " " + call.path());
        }
        ObjectNode workItem = find(store, "workItems", "id", id[0]);
        JsonNode request = call.json();
        if (workItem == null) {
            return RemoteHosts.Reply.error(404, "no work item " + id[0]);
        }
        if (!workItem.path("performerId").asText().equals(request.path("performerId").asText())) {
            return RemoteHosts.Reply.error(403, "work item " + id[0] + " is not performed by " + request.path("performerId").asText());
        }
        return RemoteHosts.Reply.ok(workItem.put("state", COMPLETED).put("comment", request.path("comment").asText()));
    }
}
