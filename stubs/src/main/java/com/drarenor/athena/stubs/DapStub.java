/*
 * Stand-in for DAP, the platform's data service: searchable documents and the event logs of each
 * tenant (seeded from stubs/data/dap.json, logs added by the calls), and the data authorisations that
 * tenants grant each other (answered, not kept). All calls but adding a log (which
 * carries its tenant and may come from a background thread) need a known token (through IAM).
 *   POST /dap/api/dap/v1/search             {param, tenantId}  documents of the tenant whose code or name holds param
 *   POST /dap/api/dap/v1/eventlog           an event log {tenantId, key, level, source, notifyTarget, eventContent, createTime} -> {id}
 *   POST /dap/api/dap/v1/eventlog/search    {param, tenantId}  {total, list} of the tenant's logs that hold param, newest first
 *   POST /dap/api/dap/v1/authorization      {tenantId, appId}  the caller's tenant authorises that tenant for the app: true,
 *                                           or false for an unknown tenant
 */
package com.drarenor.athena.stubs;

import static com.drarenor.athena.stubs.StubStore.holds;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class DapStub implements RemoteHosts.SignedInHost {

    private final JsonNode documents;
    private final List<ObjectNode> eventLogs = new CopyOnWriteArrayList<>();

    DapStub(JsonNode seed) {
        this.documents = seed.path("documents");
        seed.path("eventLogs").forEach(log -> eventLogs.add((ObjectNode) log));
    }

    @Override
    public String prefix() {
        return "dap";
    }

    @Override
    public synchronized RemoteHosts.Reply handle(RemoteHosts.Call call) throws IOException {
        if (!"POST /api/dap/v1/eventlog".equals(call.method() + " " + call.path())) {
            return RemoteHosts.SignedInHost.super.handle(call);
        }
        JsonNode request = call.json();
        if (!request.hasNonNull("tenantId")) {
            return RemoteHosts.Reply.error(400, "an event log needs its tenantId");
        }
        eventLogs.add(((ObjectNode) request).put("id", eventLogs.size() + 1));
        return RemoteHosts.Reply.ok(RemoteHosts.JSON.createObjectNode().put("id", eventLogs.size()));
    }

    @Override
    public RemoteHosts.Reply handle(RemoteHosts.Call call, ObjectNode caller) throws IOException {
        String route = call.method() + " " + call.path();
        JsonNode request = call.json();
        String tenantId = request.path("tenantId").asText(caller.path("tenantId").asText());
        String param = request.path("param").asText("").toLowerCase();
        switch (route) {
            case "POST /api/dap/v1/search":
                ArrayNode found = RemoteHosts.JSON.createArrayNode();
                documents.forEach(document -> {
                    if (document.path("tenantId").asText().equals(tenantId) && holds(document, param, "code", "name")) {
                        found.add(document);
                    }
                });
                return RemoteHosts.Reply.ok(found);
            case "POST /api/dap/v1/eventlog/search":
                ObjectNode page = RemoteHosts.JSON.createObjectNode();
                ArrayNode list = page.putArray("list");
                eventLogs.stream().filter(log -> log.path("tenantId").asText().equals(tenantId))
                        .filter(log -> holds(log, param, "key", "eventContent", "notifyTarget"))
                        .sorted(Comparator.comparing((ObjectNode log) -> log.path("createTime").asText()).reversed()).forEach(list::add);
                return RemoteHosts.Reply.ok(page.put("total", list.size()));
            case "POST /api/dap/v1/authorization":
                return RemoteHosts.Reply.ok(IamStub.tenant(request.path("tenantId").asText()) != null);
            default:
                return RemoteHosts.Reply.error(404, "no DAP endpoint " + route);
        }
    }
}
