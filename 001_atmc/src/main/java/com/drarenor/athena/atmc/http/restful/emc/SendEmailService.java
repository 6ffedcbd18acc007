/*
 * Declares sending an email from JSON content, or from a template with receivers, data and copy
 * receivers.
 */
package com.drarenor.athena.atmc.http.restful.emc;

import java.util.Map;
import net.sf.json.JSONObject;

public interface SendEmailService {

    void sendEmail(JSONObject emailContent);

    void sendEmailWithTemplate(String templateId, String receivers, Map emailData, String ccReceivers);
}
