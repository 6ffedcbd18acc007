/*
 * Publishes a BPM error on TaskEngineExchange with key BPM_ERROR_TO_ATMC. It then waits until the
 * listener has stored a blocked devops_log row with is_error 1 and error code E-42 for the fresh
 * app code, and checks that the exception text was kept.
 */
package com.drarenor.athena.atmc.devops.mq;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.AtmcTestBase;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** BPM's error messages (BPM_ERROR_TO_ATMC) are recorded as blocked runs of the app. */
class BpmDevopsListenerTest extends AtmcTestBase {

    @Test
    void anErrorOfAProcessIsRecordedAsABlockedRunOfItsApp() throws Exception {
        String app = "app-" + id();
        String error = JsonUtils.objectToString(Map.of("tenantId", "athena_test", "appCode", app, "processSerialNumber", "SN-" + id(),
                "traceId", "trace-1", "errorCode", "E-42", "exception", "esp.order timed out"));
        // All four conditions must hold, so a row stored with the wrong type, flag or code does
        // not end the wait.
        String blocked = "select count(*) from devops_log where app_code = ? and type = 'blocked' and is_error = 1 and error_code = 'E-42'";
        // The condition polls the count, because the listener stores the row only after the
        // publish returns.
        publishUntil("TaskEngineExchange", "BPM_ERROR_TO_ATMC", error, () -> jdbc.queryForObject(blocked, Integer.class, app) > 0);
        assertThat(jdbc.queryForObject("select exception from devops_log where app_code = ?", String.class, app)).isEqualTo("esp.order timed out");
    }
}
