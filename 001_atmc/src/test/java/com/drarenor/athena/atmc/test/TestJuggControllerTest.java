/*
 * Posts page indexes to the lmc change endpoint and reads the appender's static IsStop flag after
 * each call.
 */
package com.drarenor.athena.atmc.test;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcTestBase;
import com.drarenor.dap.middleware.lmc.appender.DwLogbackAppender;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** Page index 0 stops the lmc log output, any other starts it again. */
class TestJuggControllerTest extends AtmcTestBase {

    @Test
    void pageZeroStopsTheLogOutputAndAnotherPageRestartsIt() {
        // IsStop is static and shared by the whole test JVM, so finally clears it whatever
        // happens, keeping log output on for later tests.
        try {
            // The call goes through the plain rest template, with no user token.
            assertThat(rest.postForObject("/test/jugg/change/lmc", Map.of("pageIndex", 0), String.class)).isEqualTo("ok");
            assertThat(DwLogbackAppender.IsStop).isTrue();
            rest.postForObject("/test/jugg/change/lmc", Map.of("pageIndex", 2), String.class);
            assertThat(DwLogbackAppender.IsStop).isFalse();
        } finally {
            DwLogbackAppender.IsStop = false;
        }
    }
}
