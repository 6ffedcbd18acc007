/*
 * Stand-in for AIM, the platform's message host: the users' message records and the reminders pushed
 * to their clients, seeded from stubs/data/aim.json; every call but the last adds to them. Under
 * /aim/api/aim/v1:
 *   POST   /message {userId, tenantId, ...}                 records a message for its user
 *   POST   /message/batch [{message, tenantId, userIdList}] records the message for each user of the list
 *   POST   /client/message {tenantId, userIds, message}     pushes the message to each user's client
 *   POST   /client/remind {tenantId, userId, message}       pushes a reminder to the user's client
 *   POST   /client/remind/batch [{..., receivers}]          pushes each reminder to its receivers
 *   DELETE /tenant/{tenantId}                               removes the tenant's messages: {code: 200, count}
 */
package com.drarenor.athena.stubs;

import static com.drarenor.athena.stubs.StubStore.route;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.Iterator;

final class AimStub implements RemoteHosts.Host {

    private static final String V1 = "/api/aim/v1";

    private final ArrayNode messages;
    private final ArrayNode pushes;

    AimStub(JsonNode seed) {
        this.messages = (ArrayNode) seed.path("messages");
        this.pushes = (ArrayNode) seed.path("pushes");
    }

    @Override
    public String prefix() {
        return "aim";
    }

    @Override
    public synchronized RemoteHosts.Reply handle(RemoteHosts.Call call) throws IOException {
        String[] tenant = route(call, "DELETE", V1 + "/tenant/{}");
        if (tenant != null) {
            int count = 0;
            for (Iterator<JsonNode> rows = messages.elements(); rows.hasNext(); ) {
                if (rows.next().path("tenantId").asText().equals(tenant[0])) {
                    rows.remove();
                    count++;
                }
            }
            return RemoteHosts.Reply.ok(RemoteHosts.JSON.createObjectNode().put("code", 200).put("count", count));
        }
        if (!"POST".equals(call.method())) {
            return unknown(call);
        }
        JsonNode body = call.json();
        switch (call.path().substring(Math.min(V1.length(), call.path().length()))) {
            case "/message":
                messages.add(body);
                return recorded(1);
            case "/message/batch":
                int before = messages.size();
                body.forEach(batch -> batch.path("userIdList").forEach(userId -> messages.add(
                        ((ObjectNode) batch.path("message").deepCopy()).put("userId", userId.asText())
                                .put("tenantId", batch.path("tenantId").asText(batch.path("message").path("tenantId").asText())))));
                return recorded(messages.size() - before);
            case "/client/message":
                body.path("userIds").forEach(userId -> push(body.path("tenantId").asText(), userId.asText(), body.get("message")));
                return recorded(body.path("userIds").size());
            case "/client/remind":
                push(body.path("tenantId").asText(), body.path("userId").asText(), body.get("message"));
                return recorded(1);
            case "/client/remind/batch":
                int pushed = pushes.size();
                body.forEach(remind -> remind.path("receivers").forEach(receiver ->
                        push(receiver.path("tenantId").asText(), receiver.path("userId").asText(), remind)));
                return recorded(pushes.size() - pushed);
            default:
                return unknown(call);
        }
    }

    private void push(String tenantId, String userId, JsonNode message) {
        pushes.addObject().put("tenantId", tenantId).put("userId", userId).set("message", message);
    }

    private static RemoteHosts.Reply recorded(int count) {
        return RemoteHosts.Reply.ok(RemoteHosts.JSON.createObjectNode().put("count", count));
    }

    private static RemoteHosts.Reply unknown(RemoteHosts.Call call) {
        return RemoteHosts.Reply.error(404, "no AIM endpoint " + call.method() + " " + call.path());
    }
}
