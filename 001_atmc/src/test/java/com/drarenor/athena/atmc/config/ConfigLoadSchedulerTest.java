/*
 * Checks the static config cache of ConfigLoadScheduler against the config table: a row counts
 * only after the scheduled reload, and a deleted row is treated as missing after the next reload.
 */
package com.drarenor.athena.atmc.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.atmc.AtmcTestBase;

import org.junit.jupiter.api.Test;

class ConfigLoadSchedulerTest extends AtmcTestBase {

    @Test
    void theScheduledReloadServesTheConfigTableAsItIsNow() {
        String name = "cfg-" + id();
        insert("config", "name", name, "value", "on");
        // Straight after the insert the query finds nothing, because nothing has been reloaded
        // yet.
        assertEquals(0, get("/api/atmc/v1/config/query?name=" + name, ALICE).size());

        runScheduled("loadConfigs");

        assertEquals("on", get("/api/atmc/v1/config/query?name=" + name, ALICE).path(0).path("value").asText());
        // a copy is handed out: changing it leaves the loaded config as it is
        ConfigLoadScheduler.getConfig(name).setValue("off");
        assertEquals("on", ConfigLoadScheduler.getConfig(name).getValue());

        jdbc.update("delete from config where name = ?", name);
        runScheduled("loadConfigs");
        BusinessException missing = assertThrows(BusinessException.class, () -> ConfigLoadScheduler.getConfigWithException(name));
        // The missing name is reported with business error P.ATMC.500.0020.
        assertEquals("P.ATMC.500.0020", missing.getErrorCode());
    }
}
