package com.drarenor.athena.atmc.http.restful.emc.impl;

import com.drarenor.athena.atmc.http.restful.emc.SendEmailService;
import java.util.Map;
import net.sf.json.JSONObject;
import org.springframework.stereotype.Service;

@Service
public class SendEmailServiceImpl implements SendEmailService {

    @Override
    public void sendEmail(JSONObject arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    @Override
    public void sendEmailWithTemplate(String arg0, String arg1, Map arg2, Object arg3) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
