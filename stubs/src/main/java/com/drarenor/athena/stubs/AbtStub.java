/*
 * Stand-in for ABT, the platform's service that repairs the data of badly done work: it keeps the
 * repair notices it gets (no seed data). Calls need a known token (through IAM).
 *   POST /abt/api/abt/v1/repair/apc/notice   {type, list:[...]} -> {"accepted": size of list}
 *   GET  /abt/api/abt/v1/repair/apc/notices  the notices got, for tests and tries
 */
package com.drarenor.athena.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class AbtStub implements RemoteHosts.SignedInHost {

    private final List<JsonNode> notices = new CopyOnWriteArrayList<>();

    @Override
    public String prefix() {
        return "abt";
    }

    @Override
    public RemoteHosts.Reply handle(RemoteHosts.Call call, ObjectNode caller) throws IOException {
        String route = call.method() + " " + call.path();
        if ("GET /api/abt/v1/repair/apc/notices".equals(route)) {
            return RemoteHosts.Reply.ok(notices);
        }
        if (!"POST /api/abt/v1/repair/apc/notice".equals(route)) {
            return RemoteHosts.Reply.error(404, "no ABT endpoint " + route);
        }
        ObjectNode notice = (ObjectNode) call.json();
        if (!notice.path("list").isArray() || notice.path("list").isEmpty()) {
            return RemoteHosts.Reply.error(400, "a repair notice needs a list");
        }
        notices.add(notice.put("tenantId", caller.path("tenantId").asText()));
        return RemoteHosts.Reply.ok(RemoteHosts.JSON.createObjectNode().put("accepted", notice.path("list").size()));
    }
}
