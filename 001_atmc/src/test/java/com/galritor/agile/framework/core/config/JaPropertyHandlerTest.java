/*
 * Starts the application context and checks that keys set by the property handlers at start are
 * visible through Spring's Environment and through the static property helpers.
 */
package com.galritor.agile.framework.core.config;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.atmc.AtmcApplication;
import com.drarenor.athena.atmc.AtmcTestBase;
import com.galritor.agile.biz.drarenor.aask.BizCommonProperties;
import com.galritor.agile.middleware.seata.utils.JaEnvironmentUtil;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.test.context.ContextConfiguration;

/** The property handlers, loaded at start through META-INF/services, and their keys in Spring. */
@ContextConfiguration(classes = AtmcApplication.class)
class JaPropertyHandlerTest extends AtmcTestBase {

    @Autowired
    private Environment environment;

    @Test
    void handlersRunAtStartAndSpringSeesTheirKeys() {
        // These values reach the Environment only because the property map is put first among its
        // sources after the handlers have run.
        assertThat(environment.getProperty("mybatis.mapper-locations")).isEqualTo("classpath*:mapper/**/*.xml");
        assertThat(environment.getProperty("spring.cloud.nacos.server-addr")).isEqualTo("127.0.0.1:8848");
        assertThat(environment.getProperty("server.servlet.encoding.force")).isEqualTo("true");
        assertThat(environment.getProperty("ja.log.use.logback")).isEqualTo("false");
        assertThat(BizCommonProperties.Aask.Sai.getAbtUri()).isEmpty();
        assertThat(JaEnvironmentUtil.getAppName()).isEqualTo("atmc");
    }
}
