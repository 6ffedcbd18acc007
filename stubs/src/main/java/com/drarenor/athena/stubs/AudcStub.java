/*
 * Stand-in for AUDC, the platform's permission service: per tenant the function permissions of its
 * users (module actions and their restriction) and the activities each user may not open, seeded
 * from stubs/data/audc.json. The tenant and user are the caller's (token header, through IAM).
 *   GET  /audc/api/audc/v1/permission/function?appCode=   the caller's module permissions of the app
 *   POST /audc/api/audc/v1/permission/activity/check      [{type, category, tmActivityIdList}] -> each list's
 *                                                         activityAccessibleList [{tmActivityId, access: allow|forbidden}]
 *   POST /audc/api/audc/v1/tenant/delete?tenantId=        drops the permissions of the caller's own tenant:
 *                                                         {"retCode":"0"|"1", "retMsg":.., "data":{removed}}
 */
package com.drarenor.athena.stubs;

import static com.drarenor.athena.stubs.StubStore.texts;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

final class AudcStub implements RemoteHosts.SignedInHost {

    private final ObjectNode tenants;

    AudcStub(JsonNode seed) {
        this.tenants = (ObjectNode) seed;
    }

    @Override
    public String prefix() {
        return "audc";
    }

    @Override
    public RemoteHosts.Reply handle(RemoteHosts.Call call, ObjectNode caller) throws IOException {
        String tenantId = caller.path("tenantId").asText();
        String userId = caller.path("userId").asText();
        ArrayNode data = RemoteHosts.JSON.createArrayNode();
        switch (call.method() + " " + call.path()) {
            case "GET /api/audc/v1/permission/function":
                tenants.path(tenantId).path("functions").forEach(function -> {
                    if (function.path("appCode").asText().equals(call.param("appCode"))
                            && texts(function.path("users")).contains(userId)) {
                        data.addObject().put("appCode", function.path("appCode").asText())
                                .put("moduleCode", function.path("moduleCode").asText()).set("action", function.path("action"));
                    }
                });
                return RemoteHosts.Reply.ok(data);
            case "POST /api/audc/v1/permission/activity/check":
                JsonNode forbidden = tenants.path(tenantId).path("forbiddenActivities").path(userId);
                call.json().forEach(typeActivities -> {
                    ObjectNode checked = typeActivities.deepCopy();
                    ArrayNode accessible = checked.putArray("activityAccessibleList");
                    typeActivities.path("tmActivityIdList").forEach(id -> accessible.addObject().put("tmActivityId", id.asText())
                            .put("access", texts(forbidden).contains(id.asText()) ? "forbidden" : "allow"));
                    data.add(checked);
                });
                return RemoteHosts.Reply.ok(data);
            case "POST /api/audc/v1/tenant/delete":
                if (!tenantId.equals(call.param("tenantId"))) {
                    return answer("1", "tenant " + call.param("tenantId") + " is not the caller's", null);
                }
                return answer("0", "success", RemoteHosts.JSON.createObjectNode().put("removed", tenants.remove(tenantId) != null));
            default:
                return RemoteHosts.Reply.error(404, "no AUDC endpoint " + call.method() + " " + call.path());
        }
    }

    private static RemoteHosts.Reply answer(String retCode, String retMsg, JsonNode data) {
        ObjectNode answer = RemoteHosts.JSON.createObjectNode().put("retCode", retCode).put("retMsg", retMsg);
        answer.set("data", data);
        return RemoteHosts.Reply.ok(answer);
    }
}
