/*
 * Stand-in for SmartData, the platform's host of data footprints: which activity handled which
 * business keys of an activity template, seeded from stubs/data/smartdata.json.
 *   POST /smartdata/api/smartdata/v1/footprint/query {actTmpId, bk}   the latest footprint of the template
 *        whose business keys hold every key asked: {actId}, or null
 */
package com.drarenor.athena.stubs;

import static com.drarenor.athena.stubs.StubStore.agrees;
import static com.drarenor.athena.stubs.StubStore.pick;
import static com.drarenor.athena.stubs.StubStore.route;
import static com.drarenor.athena.stubs.StubStore.rows;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.Comparator;

final class SmartDataStub implements RemoteHosts.Host {

    private final JsonNode store;

    SmartDataStub(JsonNode seed) {
        this.store = seed;
    }

    @Override
    public String prefix() {
        return "smartdata";
    }

    @Override
    public RemoteHosts.Reply handle(RemoteHosts.Call call) throws IOException {
        if (route(call, "POST", "/api/smartdata/v1/footprint/query") == null) {
            return RemoteHosts.Reply.error(404, "no SmartData endpoint " + call.method() + " " + call.path());
        }
        JsonNode query = call.json();
        JsonNode keys = query.path("bk");
        return RemoteHosts.Reply.ok(rows(store, "footprints")
                .filter(footprint -> footprint.path("actTmpId").asText().equals(query.path("actTmpId").asText())
                        && agrees(footprint.path("bk"), keys, keys::fieldNames))
                .max(Comparator.comparing(footprint -> footprint.path("time").asText()))
                .map(footprint -> pick(footprint, "actId")).orElse(null));
    }
}
