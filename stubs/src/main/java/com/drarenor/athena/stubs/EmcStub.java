/*
 * Stand-in for EMC, the platform's e-mail and notice service: mail templates (id and subject with
 * ${key} placeholders) and the notice settings of each preview event, seeded from
 * stubs/data/emc.json. A sent mail is kept in the store with its subject filled in from its data.
 * Calls need a known token (through IAM).
 *   POST /emc/api/emc/v1/email/send            {eventId, contacts, ccContacts, message:{data}} -> {id}
 *   POST /emc/api/emc/v1/email/template/send   {templateId, receivers, cc, data} -> {id}
 *   GET  /emc/api/emc/v1/notice/settings?eventId=   the notice settings [{type, templates:[{language, templateUrl}]}]
 *   GET  /emc/api/emc/v1/email/sent[?to=]      the mails sent (to an address), for tests and tries
 */
package com.drarenor.athena.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

final class EmcStub implements RemoteHosts.SignedInHost {

    private final JsonNode seed;
    private final List<ObjectNode> sent = new CopyOnWriteArrayList<>();

    EmcStub(JsonNode seed) {
        this.seed = seed;
    }

    @Override
    public String prefix() {
        return "emc";
    }

    @Override
    public RemoteHosts.Reply handle(RemoteHosts.Call call, ObjectNode caller) throws IOException {
        switch (call.method() + " " + call.path()) {
            case "POST /api/emc/v1/email/send":
                JsonNode mail = call.json();
                return send(mail.path("eventId").asText(), mail.path("contacts").asText(), mail.path("ccContacts").asText(""),
                        mail.path("message").path("data"));
            case "POST /api/emc/v1/email/template/send":
                JsonNode request = call.json();
                return send(request.path("templateId").asText(), request.path("receivers").asText(), request.path("cc").asText(""),
                        request.path("data"));
            case "GET /api/emc/v1/notice/settings":
                return RemoteHosts.Reply.ok(seed.path("noticeSettings").path(String.valueOf(call.param("eventId"))));
            case "GET /api/emc/v1/email/sent":
                ArrayNode mails = RemoteHosts.JSON.createArrayNode();
                for (ObjectNode each : sent) {
                    each.path("to").forEach(address -> {
                        if (address.asText().equals(call.param("to"))) {
                            mails.add(each);
                        }
                    });
                    if (call.param("to") == null) {
                        mails.add(each);
                    }
                }
                return RemoteHosts.Reply.ok(mails);
            default:
                return RemoteHosts.Reply.error(404, "no EMC endpoint " + call.method() + " " + call.path());
        }
    }

    /** Fills the template's subject from the data and keeps the mail; an unknown template or no receiver is refused. */
    private synchronized RemoteHosts.Reply send(String templateId, String receivers, String cc, JsonNode data) {
        JsonNode template = null;
        for (JsonNode each : seed.path("templates")) {
            template = each.path("templateId").asText().equals(templateId) ? each : template;
        }
        if (template == null || receivers.isBlank()) {
            return RemoteHosts.Reply.error(400, template == null ? "no mail template " + templateId : "no receiver");
        }
        String subject = template.path("subject").asText();
        for (Iterator<Map.Entry<String, JsonNode>> fields = data.fields(); fields.hasNext(); ) {
            Map.Entry<String, JsonNode> field = fields.next();
            subject = subject.replace("${" + field.getKey() + "}", field.getValue().asText());
        }
        ObjectNode mail = RemoteHosts.JSON.createObjectNode().put("id", sent.size() + 1).put("templateId", templateId).put("subject", subject);
        ArrayNode to = mail.putArray("to");
        for (String address : receivers.split("[;,]")) {
            to.add(address.trim());
        }
        mail.put("cc", cc);
        mail.set("data", data);
        sent.add(mail);
        return RemoteHosts.Reply.ok(RemoteHosts.JSON.createObjectNode().put("id", mail.path("id").asInt()));
    }
}
