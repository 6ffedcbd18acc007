/*
 * Sends app-expiry messages to the appExpireChange exchange through RabbitTemplate and waits for
 * the listener's effect on a fresh tenant. expire sets expired to 1 on the tasks and cards of
 * project P1 and reports the tenant to /recycle-record/expired, and renew sets it back to 0. clean
 * deletes the project's task, its work items and cards, as well as the query conditions of report
 * R1. In both tests a task of project P2, which the message does not name, is left as it was.
 */
package com.drarenor.athena.atmc.mq;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.AtmcTestBase;
import com.drarenor.athena.atmc.config.RabbitConfig;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;

/** The app expiry messages (exchange appExpireChange): the app's projects expire, are renewed, and are cleaned out. */
class AppExpireChangeListenerTest extends AtmcTestBase {

    @Autowired
    private RabbitTemplate rabbit;

    @Test
    void theProjectsOfAnExpiredAppAreMarkedExpiredUntilItIsRenewed() throws Exception {
        String tenant = "expire-" + id();
        Flow project = flow(tenant, "u_alice");
        long card = tenantRow(tenant, "ptm_project_card", "project_def_code", "P1");
        // This task has tm_task_id P2, which is not in the message's project list.
        long otherProject = tenantRow(tenant, "task", "tm_task_id", "P2");

        try (HostCalls calls = new HostCalls()) {
            send("expire", tenant);
            // Waiting on the task alone is enough; the card is checked only afterwards.
            await(() -> expired("task", project.taskId) == 1);
            // The recycle call was recorded while the HostCalls block was open.
            assertThat(calls.to("/recycle-record/expired").get(0).path("tenantId").asText()).isEqualTo(tenant);
        }
        assertThat(expired("ptm_project_card", card)).isEqualTo(1);
        assertThat(expired("task", otherProject)).isZero();

        send("renew", tenant);
        await(() -> expired("task", project.taskId) == 0);
        assertThat(expired("ptm_project_card", card)).isZero();
    }

    @Test
    void theProjectsAndReportConditionsOfACleanedAppAreDeleted() throws Exception {
        String tenant = "clean-" + id();
        Flow project = flow(tenant, "u_alice");
        long card = tenantRow(tenant, "ptm_project_card", "project_def_code", "P1");
        long otherProject = tenantRow(tenant, "task", "tm_task_id", "P2");
        insert("bi_query_condition", "tenant_id", tenant, "user_id", "u_alice", "activity_code", "R1");

        send("clean", tenant);
        await(() -> count("select count(1) from task where id = " + project.taskId) == 0);
        assertThat(count("select count(1) from bpm_activity_workitem where id = " + project.workitemId)).isZero();
        assertThat(count("select count(1) from ptm_project_card where id = " + card)).isZero();
        assertThat(count("select count(1) from bi_query_condition where tenant_id = '" + tenant + "'")).isZero();
        assertThat(count("select count(1) from task where id = " + otherProject)).isEqualTo(1);
    }

    private void send(String eventType, String tenant) {
        // An empty routing key, and a JSON body with the tenant, app code, event type and the
        // lists of project, report and base-data codes.
        rabbit.convertAndSend(RabbitConfig.APP_EXPIRE_CHANGE_EXCHANGE, "", JsonUtils.objectToString(Map.of("tenantId", tenant, "appCode", "APP_P", "eventType", eventType,
                "project", List.of("P1"), "report", List.of("R1"), "baseDataEntry", List.of("BD_1"))));
    }

    private int expired(String table, long id) {
        // The flag is read as an int, so 1 means expired and 0 means not.
        return count("select expired from " + table + " where id = " + id);
    }

    private int count(String sql) {
        return jdbc.queryForObject(sql, Integer.class);
    }
}
