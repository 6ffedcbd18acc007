/*
 * When JaEnvProperty.isCD() is true, registers three Feishu webhooks, keyed "default", "throwable"
 * and "notify.default", as the handlers for plain alarms, throwable alarms and notifications;
 * otherwise it registers nothing.
 */
package com.galritor.agile.biz.drarenor.dapper;

import com.galritor.agile.framework.core.config.JaEnvProperty;
import com.galritor.agile.framework.core.config.JaPostPropertyHandler;
import com.galritor.agile.framework.core.dapper.alarm.JaAlarm;
import com.galritor.agile.framework.core.dapper.alarm.JaAlarmWebhook;
import com.galritor.agile.framework.core.dapper.alarm.JaNotify;
import com.galritor.agile.framework.core.dapper.alarm.adapter.feishu.JaFeiShuAlarm;

/**
 * DW告警飞书处理器配置类
 *
 */
public class DwAlarmFeishuPropertyHandler implements JaPostPropertyHandler {

    @Override
    public void addAndCover() {
        if (JaEnvProperty.isCD()) {
            JaAlarmWebhook defaultAlarm = new JaFeiShuAlarm("default");
            // The lambda captures this one webhook instance, so every later alarm message is sent
            // through it.
            JaAlarm.setAlarmHandler(message -> defaultAlarm.alarm(message));

            JaAlarmWebhook throwableAlarm = new JaFeiShuAlarm("throwable");
            JaAlarm.setThrowableHandler(message -> throwableAlarm.alarm(message));

            JaAlarmWebhook notifyAlarm = new JaFeiShuAlarm("notify.default");
            JaNotify.setNotifyHandler(message -> notifyAlarm.alarm(message));
        }
    }

    @Override
    public int order() {
        // Fixed ordering value reported to the post-property-handler framework.
        return 100;
    }

}
