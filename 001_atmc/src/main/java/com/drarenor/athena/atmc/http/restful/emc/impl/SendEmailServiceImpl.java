package com.drarenor.athena.atmc.http.restful.emc.impl;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.http.RemoteHostClient;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.http.restful.emc.SendEmailService;
import java.util.HashMap;
import java.util.Map;
import net.sf.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;

/**
 * Sends e-mails through EMC, the platform's e-mail host at {@code athena.env.emcUri}, as the current user.
 */
@Service
public class SendEmailServiceImpl implements SendEmailService {

    @Autowired
    private RemoteHostClient client;

    @Autowired
    private EnvProperties envProperties;

    /** Sends a mail of an event: eventId, contacts and ccContacts (";"-separated), message.data for the template. */
    @Override
    public void sendEmail(JSONObject emailContent) {
        client.call(HttpMethod.POST, envProperties.getEmcUri() + "/api/emc/v1/email/send",
                JsonUtils.jsonToObject(emailContent.toString(), Map.class), null);
    }

    /** Sends the template filled from the data to the receivers (";"-separated), copying ccReceivers when given. */
    @Override
    public void sendEmailWithTemplate(String templateId, String receivers, Map emailData, String ccReceivers) {
        Map<String, Object> mail = new HashMap<>();
        mail.put("templateId", templateId);
        mail.put("receivers", receivers);
        mail.put("cc", ccReceivers);
        mail.put("data", emailData);
        client.call(HttpMethod.POST, envProperties.getEmcUri() + "/api/emc/v1/email/template/send", mail, null);
    }
}
