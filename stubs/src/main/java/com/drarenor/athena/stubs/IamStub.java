/*
 * Stand-in for IAM, the platform's sign-in service (a plain stand-in, not a rebuilt one): the tokens
 * of its seed data (stubs/data/iam.json) map to their users and tenants.
 *   POST /iam/api/iam/v2/identity/token/analyze   header token -> the user, or 401 for an unknown token
 */
package com.drarenor.athena.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class IamStub implements RemoteHosts.Host {

    private final Map<String, ObjectNode> tenants = new ConcurrentHashMap<>();
    private final Map<String, ObjectNode> usersByToken = new ConcurrentHashMap<>();

    IamStub(JsonNode seed) {
        seed.path("tenants").forEach(tenant -> tenants.put(tenant.path("tenantId").asText(), (ObjectNode) tenant));
        seed.path("users").forEach(user -> usersByToken.put(user.path("token").asText(), (ObjectNode) user));
    }

    @Override
    public String prefix() {
        return "iam";
    }

    @Override
    public RemoteHosts.Reply handle(RemoteHosts.Call call) {
        if ("POST".equals(call.method()) && "/api/iam/v2/identity/token/analyze".equals(call.path())) {
            return analyzeToken(call.header("token"));
        }
        return RemoteHosts.Reply.error(404, "no IAM endpoint " + call.method() + " " + call.path());
    }

    private RemoteHosts.Reply analyzeToken(String token) {
        ObjectNode user = token == null ? null : usersByToken.get(token);
        if (user == null) {
            return RemoteHosts.Reply.error(401, "invalid token");
        }
        ObjectNode answer = user.deepCopy();
        ObjectNode tenant = tenants.get(user.path("tenantId").asText());
        if (tenant != null) {
            answer.setAll(tenant);
        }
        return RemoteHosts.Reply.ok(answer);
    }
}
