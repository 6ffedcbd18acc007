package com.drarenor.athena.atmc.http.restful.emc;

import java.util.Map;
import net.sf.json.JSONObject;

public interface SendEmailService {

    void sendEmail(JSONObject arg0);

    void sendEmailWithTemplate(String arg0, String arg1, Map arg2, Object arg3);
}
