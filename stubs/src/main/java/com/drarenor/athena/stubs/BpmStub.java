/*
 * Stand-in for BPM, the platform's flow engine: its processes and their work items, seeded from
 * stubs/data/bpm.json; terminating a process changes it.
 *   POST /bpm/api/bpm/v1/process/{processSerialNumber}/terminate {workitemId, performerId}
 *        ends the process as the performer of one of its work items: {processSerialNumber, state}
 */
package com.drarenor.athena.stubs;

import static com.drarenor.athena.stubs.StubStore.find;
import static com.drarenor.athena.stubs.StubStore.pick;
import static com.drarenor.athena.stubs.StubStore.route;
import static com.drarenor.athena.stubs.StubStore.rows;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

final class BpmStub implements RemoteHosts.Host {

    private final JsonNode store;

    BpmStub(JsonNode seed) {
        this.store = seed;
    }

    @Override
    public String prefix() {
        return "bpm";
    }

    @Override
    public synchronized RemoteHosts.Reply handle(RemoteHosts.Call call) throws IOException {
        String[] serialNumber = route(call, "POST", "/api/bpm/v1/process/{}/terminate");
        if (serialNumber == null) {
            return RemoteHosts.Reply.error(404, "no BPM endpoint " + call.method() + " " + call.path());
        }
        ObjectNode process = find(store, "processes", "processSerialNumber", serialNumber[0]);
        if (process == null) {
            return RemoteHosts.Reply.error(404, "no process " + serialNumber[0]);
        }
        JsonNode request = call.json();
        boolean performs = rows(process, "workitems").anyMatch(item -> item.path("workitemId").asText().equals(request.path("workitemId").asText())
                && item.path("performerId").asText().equals(request.path("performerId").asText()));
        if (!performs) {
            return RemoteHosts.Reply.error(403, request.path("performerId").asText() + " performs no work item "
                    + request.path("workitemId").asText() + " of process " + serialNumber[0]);
        }
        process.put("state", "terminated").put("terminatedBy", request.path("performerId").asText());
        return RemoteHosts.Reply.ok(pick(process, "processSerialNumber", "state"));
    }
}
