/*
 * Stand-in for Aglie, the platform's host of the business data behind an activity: per ThemeMap
 * activity a query of its tables by fields of the activity's data (memoised until the cache is
 * cleared), seeded from stubs/data/aglie.json. Under /aglie/api/aglie/v1:
 *   POST /activity/data {activityId, data}   {status: 200, response: {<query name>: [rows]}} (response null: no query)
 *   POST /cache/clear?size=                  forgets up to size memoised answers: {cleared}
 */
package com.drarenor.athena.stubs;

import static com.drarenor.athena.stubs.StubStore.array;
import static com.drarenor.athena.stubs.StubStore.clearCache;
import static com.drarenor.athena.stubs.StubStore.query;
import static com.drarenor.athena.stubs.StubStore.route;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

final class AglieStub implements RemoteHosts.Host {

    private static final String V1 = "/api/aglie/v1";

    private final JsonNode store;
    private final Map<String, ObjectNode> cache = new LinkedHashMap<>();

    AglieStub(JsonNode seed) {
        this.store = seed;
    }

    @Override
    public String prefix() {
        return "aglie";
    }

    @Override
    public synchronized RemoteHosts.Reply handle(RemoteHosts.Call call) throws IOException {
        if (route(call, "POST", V1 + "/activity/data") != null) {
            JsonNode request = call.json();
            return RemoteHosts.Reply.ok(cache.computeIfAbsent(request.toString(), key -> run(request)));
        }
        if (route(call, "POST", V1 + "/cache/clear") != null) {
            return RemoteHosts.Reply.ok(clearCache(cache, Integer.parseInt(call.param("size"))));
        }
        return RemoteHosts.Reply.error(404, "no Aglie endpoint " + call.method() + " " + call.path());
    }

    private ObjectNode run(JsonNode request) {
        JsonNode query = store.path("queries").path(request.path("activityId").asText());
        ObjectNode answer = RemoteHosts.JSON.createObjectNode().put("status", 200);
        if (query.isMissingNode()) {
            return answer.putNull("response");
        }
        answer.putObject("response").set(query.path("name").asText(), array(query(store, query, request.path("data"))));
        return answer;
    }
}
