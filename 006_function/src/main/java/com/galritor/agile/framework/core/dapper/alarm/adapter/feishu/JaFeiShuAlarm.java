/*
 * Sends an alarm to a Feishu bot: each call looks up the webhook URL for its key through
 * JaProperty, logs a warning and stops when the URL is blank, and otherwise posts a JSON text
 * message through the JDK HTTP adapter.
 */
package com.galritor.agile.framework.core.dapper.alarm.adapter.feishu;

import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.framework.core.dapper.alarm.JaAlarmWebhook;
import com.galritor.agile.framework.core.dapper.log.JaLog;
import com.galritor.agile.framework.core.util.JaStringUtil;
import com.galritor.agile.framework.core.util.io.net.http.JaHttpRequest;
import com.galritor.agile.framework.core.util.io.net.http.adapter.JaHttpJdkAdapter;
import com.galritor.agile.framework.core.util.io.serialize.json.JaJson;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A Feishu bot: posts the message as text to the webhook URL set under ja.alarm.feishu.{key}.
 */
public class JaFeiShuAlarm implements JaAlarmWebhook {

    private final String key;

    public JaFeiShuAlarm(String key) {
        this.key = key;
    }

    @Override
    public void alarm(String message) {
        // Read on every call rather than kept, so a changed property applies to the next alarm.
        String url = JaProperty.get("ja.alarm.feishu." + key);
        if (JaStringUtil.isSafeEmpty(url)) {
            JaLog.warn("feishu alarm {} has no webhook: {}", key, message);
            return;
        }
        // Builds msg_type "text" plus a content map whose text field holds the message; JaJson
        // turns this nested map into the body.
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("msg_type", "text");
        body.put("content", Collections.singletonMap("text", message));
        // The request keeps the builder's default timeouts, and the response is not read.
        JaHttpJdkAdapter.execute(JaHttpRequest.builder().url(url).method(JaHttpRequest.Method.POST).body(JaJson.toString(body)).build());
    }
}
