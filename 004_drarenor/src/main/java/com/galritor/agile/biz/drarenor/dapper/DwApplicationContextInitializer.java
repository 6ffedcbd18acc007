/*
 * Sets up alarm and notify handling when a Spring context initializes, by installing three Feishu
 * alarm adapters, each built with its own key, as static handlers on the alarm and notify classes.
 */
package com.galritor.agile.biz.drarenor.dapper;

import com.galritor.agile.framework.core.dapper.alarm.JaAlarm;
import com.galritor.agile.framework.core.dapper.alarm.JaNotify;
import com.galritor.agile.framework.core.dapper.alarm.adapter.feishu.JaFeiShuAlarm;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.Ordered;
import org.springframework.lang.Nullable;

public class DwApplicationContextInitializer implements ApplicationContextInitializer<ConfigurableApplicationContext>, Ordered {

    /**
     * The context is not used, so a null argument changes nothing.
     */
    @Override
    public void initialize(@Nullable ConfigurableApplicationContext configurableApplicationContext) {
        // 告警默认方式
        JaFeiShuAlarm defaultAlarm = new JaFeiShuAlarm("default");
        // The method reference keeps this adapter reachable after the method returns.
        JaAlarm.setAlarmHandler(defaultAlarm::alarm);

        // 告警throwable方式
        JaFeiShuAlarm throwableAlarm = new JaFeiShuAlarm("throwable");
        JaAlarm.setThrowableHandler(throwableAlarm::alarm);

        // notify通知默认方式
        JaFeiShuAlarm defaultNotify = new JaFeiShuAlarm("notify.default");
        JaNotify.setNotifyHandler(defaultNotify::alarm);
    }

    @Override
    public int getOrder() {
        // Spring runs lower order values first, so this initializer runs after any initializer
        // with an order below 10.
        return 10;
    }
}
