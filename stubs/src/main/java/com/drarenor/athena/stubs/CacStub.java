/*
 * Stand-in for CAC, the platform's app authorisation service: per tenant the apps and the users
 * authorised for each, seeded from stubs/data/cac.json. The tenant is the caller's (token header,
 * through IAM).
 *   GET /cac/api/cac/v4/user/apps?userId=     the apps the user is authorised for [{appCode, appName}]
 *   GET /cac/api/cac/v4/app/users?appCode=    the ids of the users authorised for the app
 */
package com.drarenor.athena.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

final class CacStub implements RemoteHosts.SignedInHost {

    private final JsonNode apps;

    CacStub(JsonNode seed) {
        this.apps = seed;
    }

    @Override
    public String prefix() {
        return "cac";
    }

    @Override
    public RemoteHosts.Reply handle(RemoteHosts.Call call, ObjectNode caller) {
        boolean appsOfUser = "/api/cac/v4/user/apps".equals(call.path());
        if (!appsOfUser && !"/api/cac/v4/app/users".equals(call.path())) {
            return RemoteHosts.Reply.error(404, "no CAC endpoint " + call.method() + " " + call.path());
        }
        ArrayNode answer = RemoteHosts.JSON.createArrayNode();
        for (JsonNode app : apps.path(caller.path("tenantId").asText())) {
            if (appsOfUser) {
                app.path("users").forEach(user -> {
                    if (user.asText().equals(call.param("userId"))) {
                        answer.addObject().put("appCode", app.path("appCode").asText()).put("appName", app.path("appName").asText());
                    }
                });
            } else if (app.path("appCode").asText().equals(call.param("appCode"))) {
                answer.addAll((ArrayNode) app.path("users"));
            }
        }
        return RemoteHosts.Reply.ok(answer);
    }
}
