/*
 * Checks that DwAlarmFeishuPropertyHandler is registered as a post-stage property handler and,
 * once the image env marks the deployment as CD, sends an alarm as a Feishu text message to the
 * webhook in ja.alarm.feishu.default. A local HttpServer on a free port receives that post and
 * queues each body it gets. The test sets the property and the image env, runs the handler, then
 * calls JaAlarm's alarm handler directly. The finally block undoes the static state, since
 * JaProperty and JaEnvProperty are shared by every test in the JVM.
 */
package com.galritor.agile.biz.drarenor.dapper;

import static org.assertj.core.api.Assertions.assertThat;

import com.galritor.agile.framework.core.config.JaEnvProperty;
import com.galritor.agile.framework.core.config.JaPostPropertyHandler;
import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.framework.core.dapper.alarm.JaAlarm;
import com.galritor.agile.framework.meta.function.JaFunctionP;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ServiceLoader;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

/** The post-stage alarm handler: in a CD deployment the alarms go to the Feishu webhooks set under ja.alarm.feishu.*. */
class DwAlarmFeishuPropertyHandlerTest {

    @Test
    @SuppressWarnings("unchecked")
    void inCdTheAlarmGoesToItsWebhook() throws Exception {
        // ServiceLoader's stream lists providers from META-INF/services without creating them; the
        // handler must be listed under JaPostPropertyHandler for the start-up run to find it.
        assertThat(ServiceLoader.load(JaPostPropertyHandler.class).stream().map(ServiceLoader.Provider::type))
                .contains(DwAlarmFeishuPropertyHandler.class);
        LinkedBlockingQueue<String> posted = new LinkedBlockingQueue<>();
        // Port 0 lets the OS pick a free port; the real one is read back from getAddress() when
        // the webhook URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/hook", exchange -> {
            posted.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        JaProperty.put("ja.alarm.feishu.default", "http://127.0.0.1:" + server.getAddress().getPort() + "/hook");
        // A non-null image env is what makes JaEnvProperty.isCD() true.
        JaEnvProperty.getEntity().setImageEnv("azure-prod");
        try {
            // Running the handler is expected to set JaAlarm's private static alarmHandler, which
            // the next line reads by reflection and calls with the alarm text.
            new DwAlarmFeishuPropertyHandler().addAndCover();
            ((JaFunctionP<String>) ReflectionTestUtils.getField(JaAlarm.class, "alarmHandler")).apply("db down");
            // poll() does not wait and returns null if nothing was queued, so this passes only if
            // apply posts before it returns.
            assertThat(posted.poll()).isEqualTo("{\"msg_type\":\"text\",\"content\":{\"text\":\"db down\"}}");
        } finally {
            JaEnvProperty.getEntity().setImageEnv(null);
            JaProperty.getPropertyMap().remove("ja.alarm.feishu.default");
            server.stop(0);
        }
    }
}
