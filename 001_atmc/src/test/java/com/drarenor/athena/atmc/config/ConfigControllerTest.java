/*
 * Exercises the config endpoints: reads served from the loaded copy that
 * runScheduled("loadConfigs") refreshes, reads in the caller's locale, and edits of an exclude
 * list and of a single value. Rows are written straight into the config table with insert, and
 * each test uses names made with id() so that rows of other runs do not match.
 */
package com.drarenor.athena.atmc.config;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

/** Configuration read from its loaded copy, by name or in the caller's locale; the exclude lists and values kept there. */
class ConfigControllerTest extends AtmcTestBase {

    private static final String CONFIG = "/api/atmc/v1/config";

    @Autowired
    private StringRedisTemplate redis;

    @Test
    void theLoadedConfigsAreFoundByNameAndInTheCallersLocale() {
        String name = "j70-" + id();
        insert("config", "name", name, "value", "plain");
        // Locale.getDefault() prints as language and country joined by an underscore, such as
        // en_US, so this row is the variant expected when no locale header is sent.
        insert("config", "name", name + "_" + Locale.getDefault(), "value", "localized");
        runScheduled("loadConfigs");

        JsonNode found = get(CONFIG + "/query?name=" + name + "&name=none-" + name, ALICE);
        // Two names are requested and one does not exist; the missing one is left out rather than
        // returned empty.
        assertThat(found).hasSize(1);
        assertThat(found.path(0).path("value").asText()).isEqualTo("plain");
        assertThat(get(CONFIG + "/queryWithLocal?name=" + name, ALICE).path(0).path("value").asText()).isEqualTo("localized");
        // the platform's locale header
        insert("config", "name", name + "_zh_TW", "value", "繁體");
        // A newly inserted row is seen only after another reload.
        runScheduled("loadConfigs");
        HttpHeaders headers = new HttpHeaders();
        headers.set("token", ALICE);
        headers.set("locale", "zh_TW");
        assertThat(rest.exchange(CONFIG + "/queryWithLocal?name=" + name, HttpMethod.GET, new HttpEntity<>(headers), JsonNode.class).getBody()
                .path("response").path(0).path("value").asText()).isEqualTo("繁體");
    }

    @Test
    void anExcludedNameIsListedAndMarkedInRedisUntilRemoved() {
        String list = "j71-" + id();
        String name = "source-" + id();
        // Operation 2 stores the name as a one-element JSON array in the list's row and marks it
        // in Redis under the atmc:config:exclude: prefix; operation 0 then answers true.
        assertThat(post(CONFIG + "/operationConfig", ALICE, Map.of("name", name, "operation", 2, "configName", list)).asBoolean()).isTrue();
        assertThat(jdbc.queryForObject("select value from config where name = ?", String.class, list)).isEqualTo("[\"" + name + "\"]");
        assertThat(redis.opsForValue().get("atmc:config:exclude:" + name)).isEqualTo(name);
        assertThat(post(CONFIG + "/operationConfig", ALICE, Map.of("name", name, "operation", 0, "configName", list)).asBoolean()).isTrue();

        assertThat(post(CONFIG + "/operationConfig", ALICE, Map.of("name", name, "operation", 1, "configName", list)).asBoolean()).isTrue();
        // Operation 1 deletes the list's row itself, after which operation 0 answers false.
        assertThat(jdbc.queryForObject("select count(1) from config where name = ?", Integer.class, list)).isZero();
        assertThat(post(CONFIG + "/operationConfig", ALICE, Map.of("name", name, "operation", 0, "configName", list)).asBoolean()).isFalse();
    }

    @Test
    void aValueIsSetReadAfterTheReloadAndDeleted() {
        String config = "j71v-" + id();
        // Operation 2 answers with the stored value, which is taken from the name parameter, here
        // on.
        assertThat(get(CONFIG + "/operationValueConfig?name=on&operation=2&configName=" + config, ALICE).asText()).isEqualTo("on");
        // The reload is needed before operation 0 can read back the value just stored.
        runScheduled("loadConfigs");
        // Operations 0 and 1 ignore the given name x and answer the stored value on; operation 1
        // also deletes the row.
        assertThat(get(CONFIG + "/operationValueConfig?name=x&operation=0&configName=" + config, ALICE).asText()).isEqualTo("on");
        assertThat(get(CONFIG + "/operationValueConfig?name=x&operation=1&configName=" + config, ALICE).asText()).isEqualTo("on");
        assertThat(jdbc.queryForObject("select count(1) from config where name = ?", Integer.class, config)).isZero();
        // no value given
        assertThat(get(CONFIG + "/operationValueConfig?name=&operation=2&configName=" + config, ALICE).asText()).isEqualTo("入参缺失");
    }
}
