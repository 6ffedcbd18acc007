/*
 * Stand-in for IAM, the platform's sign-in and user service (a plain stand-in, not a rebuilt one):
 * the tenants and users of its seed data (stubs/data/iam.json); the tokens map to their users.
 *   POST /iam/api/iam/v2/identity/token/analyze   header token -> the user, or 401 for an unknown token
 *   POST /iam/api/iam/v2/identity/token/virtual  {tenantId} -> {token} of the tenant's virtual user (seed "virtual": true)
 * The rest need a known token:
 *   GET  /iam/api/iam/v2/user?userId=                     the user (id, name, sid, email)
 *   GET  /iam/api/iam/v2/user/email?email=[&tenantId=]    the user with that e-mail (in that tenant)
 *   GET  /iam/api/iam/v2/user/metadata?userId=[&tenantId=|&tenantSid=]  language, do-not-disturb, accepted contacts
 *   GET  /iam/api/iam/v2/user/personalized?userId=&tenantSid=&catalogId=&key=   one personal setting
 *   POST /iam/api/iam/v2/user/personalized/update  {userId, items:[{catalogId,key,value}]} -> count written
 *   POST /iam/api/iam/v2/tenant/invite  {email, tenantId, appCode, locale} -> {"code":200,"data":{code, message}}
 *   GET  /iam/api/iam/v2/tenant?tenantId=                 the tenant
 *   GET  /iam/api/iam/v2/tenant/search?content=&taxNo=    tenants whose id or name holds content
 *   GET  /iam/api/iam/v2/tenant/invoice/taxno?taxNo=      {"code":200,"data":{exit, tenantId, tenantName, tenantSid}}
 * RemoteHosts.SignedInHost resolves the caller's token of this and other stand-ins through signedIn(call).
 */
package com.drarenor.athena.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class IamStub implements RemoteHosts.SignedInHost {

    private static final Map<String, ObjectNode> TENANTS = new ConcurrentHashMap<>();
    private static final Map<String, ObjectNode> USERS = new ConcurrentHashMap<>();
    private final List<ObjectNode> invitations = new CopyOnWriteArrayList<>();

    IamStub(JsonNode seed) {
        seed.path("tenants").forEach(tenant -> TENANTS.put(tenant.path("tenantId").asText(), (ObjectNode) tenant));
        seed.path("users").forEach(user -> USERS.put(user.path("userId").asText(), (ObjectNode) user));
    }

    /** The caller of a request as IAM resolves its token header (user and tenant fields), or null. */
    static ObjectNode signedIn(RemoteHosts.Call call) {
        String token = call.header("token");
        ObjectNode user = USERS.values().stream().filter(u -> u.path("token").asText().equals(token)).findFirst().orElse(null);
        if (user == null) {
            return null;
        }
        ObjectNode answer = user.deepCopy();
        ObjectNode tenant = TENANTS.get(user.path("tenantId").asText());
        if (tenant != null) {
            answer.setAll(tenant);
        }
        return answer;
    }

    /** The user of an id, or null. */
    static ObjectNode user(String userId) {
        return userId == null ? null : USERS.get(userId);
    }

    /** The tenant of an id or a sid, or null. */
    static ObjectNode tenant(String idOrSid) {
        return TENANTS.values().stream().filter(t -> t.path("tenantId").asText().equals(idOrSid)
                || t.path("tenantSid").asText().equals(idOrSid)).findFirst().orElse(null);
    }

    @Override
    public String prefix() {
        return "iam";
    }

    @Override
    public RemoteHosts.Reply handle(RemoteHosts.Call call, ObjectNode caller) throws IOException {
        switch (call.method() + " " + call.path()) {
            case "POST /api/iam/v2/identity/token/analyze":
                return RemoteHosts.Reply.ok(caller);
            case "POST /api/iam/v2/identity/token/virtual":
                return virtualToken(call.json().path("tenantId").asText());
            case "GET /api/iam/v2/user":
                return RemoteHosts.Reply.ok(view(user(call.param("userId"))));
            case "GET /api/iam/v2/user/email":
                return RemoteHosts.Reply.ok(view(userByEmail(call.param("email"), call.param("tenantId"))));
            case "GET /api/iam/v2/user/metadata":
                return RemoteHosts.Reply.ok(metadata(call));
            case "GET /api/iam/v2/user/personalized":
                return RemoteHosts.Reply.ok(personalized(call));
            case "POST /api/iam/v2/user/personalized/update":
                return updatePersonalized(call.json());
            case "POST /api/iam/v2/tenant/invite":
                return RemoteHosts.Reply.data(invite(call.json()));
            case "GET /api/iam/v2/tenant":
                return RemoteHosts.Reply.ok(TENANTS.get(String.valueOf(call.param("tenantId"))));
            case "GET /api/iam/v2/tenant/search":
                return RemoteHosts.Reply.ok(searchTenants(call.param("content"), call.param("taxNo")));
            case "GET /api/iam/v2/tenant/invoice/taxno":
                return RemoteHosts.Reply.data(taxNumber(call.param("taxNo")));
            default:
                return RemoteHosts.Reply.error(404, "no IAM endpoint " + call.method() + " " + call.path());
        }
    }

    /** The token of the tenant's virtual user, the one that acts for the tenant itself. */
    private static RemoteHosts.Reply virtualToken(String tenantId) {
        return USERS.values().stream().filter(user -> user.path("virtual").asBoolean() && user.path("tenantId").asText().equals(tenantId))
                .findFirst().map(user -> RemoteHosts.Reply.ok(RemoteHosts.JSON.createObjectNode().put("token", user.path("token").asText())))
                .orElse(RemoteHosts.Reply.error(404, "no virtual user of tenant " + tenantId));
    }

    private static ObjectNode view(ObjectNode user) {
        if (user == null) {
            return null;
        }
        return RemoteHosts.JSON.createObjectNode().put("id", user.path("userId").asText())
                .put("name", user.path("userName").asText()).put("sid", user.path("sid").asText())
                .put("email", user.path("email").asText());
    }

    private static ObjectNode userByEmail(String email, String tenantId) {
        return USERS.values().stream().filter(user -> user.path("email").asText().equalsIgnoreCase(email))
                .filter(user -> tenantId == null || belongs(user, tenantId)).findFirst().orElse(null);
    }

    private static boolean belongs(ObjectNode user, String tenantIdOrSid) {
        ObjectNode tenant = tenant(tenantIdOrSid);
        return tenant != null && tenant.path("tenantId").equals(user.path("tenantId"));
    }

    /** The user's settings; asked within a tenant the user isn't in, none. */
    private static ObjectNode metadata(RemoteHosts.Call call) {
        ObjectNode user = user(call.param("userId"));
        String tenant = call.param("tenantId") != null ? call.param("tenantId") : call.param("tenantSid");
        if (user == null || tenant != null && !belongs(user, tenant)) {
            return null;
        }
        ObjectNode metadata = RemoteHosts.JSON.createObjectNode().put("userId", user.path("userId").asText())
                .put("tenantId", user.path("tenantId").asText());
        for (String key : List.of("language", "doNotDisturb", "acceptContacts")) {
            metadata.set(key, user.get(key));
        }
        return metadata;
    }

    private static ObjectNode personalized(RemoteHosts.Call call) {
        ObjectNode user = user(call.param("userId"));
        if (user == null || call.param("tenantSid") != null && !belongs(user, call.param("tenantSid"))) {
            return null;
        }
        String catalogId = call.param("catalogId");
        String key = call.param("key");
        ObjectNode setting = RemoteHosts.JSON.createObjectNode().put("userId", user.path("userId").asText())
                .put("catalogId", catalogId).put("key", key);
        setting.set("value", user.path("personalized").path(catalogId).get(key));
        return setting;
    }

    private static RemoteHosts.Reply updatePersonalized(JsonNode request) {
        ObjectNode user = USERS.get(request.path("userId").asText());
        if (user == null) {
            return RemoteHosts.Reply.error(404, "no user " + request.path("userId").asText());
        }
        int written = 0;
        for (JsonNode item : request.path("items")) {
            if (item.hasNonNull("catalogId") && item.hasNonNull("key")) {
                synchronized (user) {
                    ObjectNode catalogs = user.has("personalized") ? (ObjectNode) user.get("personalized") : user.putObject("personalized");
                    ObjectNode catalog = catalogs.has(item.get("catalogId").asText())
                            ? (ObjectNode) catalogs.get(item.get("catalogId").asText()) : catalogs.putObject(item.get("catalogId").asText());
                    catalog.set(item.get("key").asText(), item.get("value"));
                }
                written++;
            }
        }
        return RemoteHosts.Reply.ok(written);
    }

    /** Invites an e-mail into a tenant: 21021 invitation sent, 21022 already invited, 0 already a member, "" no such tenant. */
    private ObjectNode invite(JsonNode request) {
        String email = request.path("email").asText();
        String tenantId = request.path("tenantId").asText();
        ObjectNode result = RemoteHosts.JSON.createObjectNode();
        if (!TENANTS.containsKey(tenantId)) {
            return result.put("code", "").put("message", "no tenant " + tenantId);
        }
        if (userByEmail(email, tenantId) != null) {
            return result.put("code", "0").put("message", email + " is a member of " + tenantId);
        }
        boolean invited = invitations.stream().anyMatch(invitation -> invitation.path("email").asText().equalsIgnoreCase(email)
                && invitation.path("tenantId").asText().equals(tenantId));
        if (invited) {
            return result.put("code", "21022").put("message", email + " was invited already");
        }
        invitations.add((ObjectNode) request);
        return result.put("code", "21021").put("message", "invitation sent to " + email);
    }

    private static ArrayNode searchTenants(String content, String taxNo) {
        ArrayNode found = RemoteHosts.JSON.createArrayNode();
        String text = content == null ? "" : content.toLowerCase();
        TENANTS.values().stream()
                .filter(t -> StubStore.holds(t, text, "tenantId", "tenantName"))
                .filter(t -> taxNo == null || taxNo.isEmpty() || taxNo.equals(t.path("taxNo").asText()))
                .forEach(found::add);
        return found;
    }

    private static ObjectNode taxNumber(String taxNo) {
        ObjectNode tenant = TENANTS.values().stream().filter(t -> t.path("taxNo").asText().equals(taxNo)).findFirst().orElse(null);
        ObjectNode answer = RemoteHosts.JSON.createObjectNode().put("exit", String.valueOf(tenant != null));
        if (tenant != null) {
            answer.put("tenantId", tenant.path("tenantId").asText()).put("tenantName", tenant.path("tenantName").asText())
                    .put("tenantSid", tenant.path("tenantSid").asText());
        }
        return answer;
    }
}
