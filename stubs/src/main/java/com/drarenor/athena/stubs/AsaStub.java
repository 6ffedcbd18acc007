/*
 * Stand-in for ASA, the platform's assistant: the PTM backlogs it follows, seeded from
 * stubs/data/asa.json and changed by their events.
 *   POST /asa/api/asa/v1/backlog/event {backlogId, ptmMqOperation: add|close, ...}
 *        add: follows the backlog (open); close: the followed backlog is closed. Answers the backlog.
 */
package com.drarenor.athena.stubs;

import static com.drarenor.athena.stubs.StubStore.find;
import static com.drarenor.athena.stubs.StubStore.route;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

final class AsaStub implements RemoteHosts.Host {

    private final JsonNode store;

    AsaStub(JsonNode seed) {
        this.store = seed;
    }

    @Override
    public String prefix() {
        return "asa";
    }

    @Override
    public synchronized RemoteHosts.Reply handle(RemoteHosts.Call call) throws IOException {
        if (route(call, "POST", "/api/asa/v1/backlog/event") == null) {
            return RemoteHosts.Reply.error(404, "no ASA endpoint " + call.method() + " " + call.path());
        }
        ObjectNode event = (ObjectNode) call.json();
        ObjectNode backlog = find(store, "backlogs", "backlogId", event.path("backlogId"));
        switch (event.path("ptmMqOperation").asText()) {
            case "add":
                if (backlog == null) {
                    backlog = ((ArrayNode) store.path("backlogs")).addObject();
                }
                backlog.setAll((ObjectNode) event.without("ptmMqOperation"));
                return RemoteHosts.Reply.ok(backlog.put("closed", false));
            case "close":
                return backlog == null ? RemoteHosts.Reply.error(404, "ASA follows no backlog " + event.path("backlogId").asText())
                        : RemoteHosts.Reply.ok(backlog.put("closed", true));
            default:
                return RemoteHosts.Reply.error(400, "unknown operation " + event.path("ptmMqOperation").asText());
        }
    }
}
