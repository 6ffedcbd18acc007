/*
 * Stand-in for Xiaohui, the platform's chat-bot that forwards messages to users' LINE accounts: the
 * users bound to a LINE account are seeded from stubs/data/xiaohui.json; a message sent to a bound
 * user is kept in the store, one to an unbound user refused. Calls need a known token (through IAM);
 * the answers are plain JSON.
 *   POST /xiaohui/api/xiaohui/v1/message/text   {targetUserId, context: text}
 *   POST /xiaohui/api/xiaohui/v1/message/url    {targetUserId, context: {title, text, uri, label}}
 *   GET  /xiaohui/api/xiaohui/v1/messages?targetUserId=   the messages a user got, for tests and tries
 */
package com.drarenor.athena.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class XiaohuiStub implements RemoteHosts.SignedInHost {

    private final JsonNode bindings;
    private final List<ObjectNode> messages = new CopyOnWriteArrayList<>();

    XiaohuiStub(JsonNode seed) {
        this.bindings = seed.path("bindings");
    }

    @Override
    public String prefix() {
        return "xiaohui";
    }

    @Override
    public RemoteHosts.Reply handle(RemoteHosts.Call call, ObjectNode caller) throws IOException {
        String route = call.method() + " " + call.path();
        if ("GET /api/xiaohui/v1/messages".equals(route)) {
            ArrayNode got = RemoteHosts.JSON.createArrayNode();
            messages.stream().filter(message -> message.path("targetUserId").asText().equals(call.param("targetUserId"))).forEach(got::add);
            return RemoteHosts.Reply.ok(got);
        }
        if (!"POST /api/xiaohui/v1/message/text".equals(route) && !"POST /api/xiaohui/v1/message/url".equals(route)) {
            return RemoteHosts.Reply.error(404, "no Xiaohui endpoint " + route);
        }
        ObjectNode message = (ObjectNode) call.json();
        String lineUserId = null;
        for (JsonNode binding : bindings) {
            lineUserId = binding.path("userId").equals(message.path("targetUserId")) ? binding.path("lineUserId").asText() : lineUserId;
        }
        if (lineUserId == null) {
            return RemoteHosts.Reply.error(404, "user " + message.path("targetUserId").asText() + " has no LINE account bound");
        }
        messages.add(message.put("lineUserId", lineUserId).put("kind", call.path().endsWith("url") ? "url" : "text"));
        return RemoteHosts.Reply.ok(RemoteHosts.JSON.createObjectNode().put("lineUserId", lineUserId));
    }
}
