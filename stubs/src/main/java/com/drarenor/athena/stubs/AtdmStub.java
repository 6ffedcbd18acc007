/*
 * Stand-in for ATDM, the platform's data host: it runs ThemeMap's query actions on its business data
 * (memoised until the cache is cleared) and keeps the records of shared data to recycle, seeded from
 * stubs/data/atdm.json. Under /atdm/api/atdm/v1:
 *   POST /action/data {tmAction: {actionId}, bpmData}   {status: 200, response: {data: [rows]}} (response null: no such action)
 *   POST /cache/clear?size=                             forgets up to size memoised answers: {cleared}
 *   POST /recycle-record/{state} {tenantId, activityCodeList}   sets the state of the tenant's records of those activities: {count}
 */
package com.drarenor.athena.stubs;

import static com.drarenor.athena.stubs.StubStore.array;
import static com.drarenor.athena.stubs.StubStore.clearCache;
import static com.drarenor.athena.stubs.StubStore.query;
import static com.drarenor.athena.stubs.StubStore.route;
import static com.drarenor.athena.stubs.StubStore.rows;
import static com.drarenor.athena.stubs.StubStore.texts;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

final class AtdmStub implements RemoteHosts.Host {

    private static final String V1 = "/api/atdm/v1";

    private final JsonNode store;
    private final Map<String, ObjectNode> cache = new LinkedHashMap<>();

    AtdmStub(JsonNode seed) {
        this.store = seed;
    }

    @Override
    public String prefix() {
        return "atdm";
    }

    @Override
    public synchronized RemoteHosts.Reply handle(RemoteHosts.Call call) throws IOException {
        if (route(call, "POST", V1 + "/action/data") != null) {
            JsonNode request = call.json();
            return RemoteHosts.Reply.ok(cache.computeIfAbsent(request.toString(), key -> run(request)));
        }
        if (route(call, "POST", V1 + "/cache/clear") != null) {
            return RemoteHosts.Reply.ok(clearCache(cache, Integer.parseInt(call.param("size"))));
        }
        String[] state = route(call, "POST", V1 + "/recycle-record/{}");
        if (state != null) {
            JsonNode change = call.json();
            Set<String> activityCodes = texts(change.path("activityCodeList"));
            List<ObjectNode> records = rows(store, "recycleRecords").filter(record -> record.path("tenantId").equals(change.path("tenantId"))
                    && activityCodes.contains(record.path("activityCode").asText())).collect(Collectors.toList());
            records.forEach(record -> record.put("state", state[0]));
            return RemoteHosts.Reply.ok(RemoteHosts.JSON.createObjectNode().put("count", records.size()));
        }
        return RemoteHosts.Reply.error(404, "no ATDM endpoint " + call.method() + " " + call.path());
    }

    private ObjectNode run(JsonNode request) {
        JsonNode action = store.path("actions").path(request.path("tmAction").path("actionId").asText());
        ObjectNode answer = RemoteHosts.JSON.createObjectNode().put("status", 200);
        if (action.isMissingNode()) {
            return answer.putNull("response");
        }
        answer.putObject("response").set("data", array(query(store, action, request.path("bpmData"))));
        return answer;
    }
}
