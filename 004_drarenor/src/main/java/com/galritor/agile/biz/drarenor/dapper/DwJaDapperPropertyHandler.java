/*
 * Installs alarm and notification handlers during post-property processing, but only when
 * JaEnvProperty.isCD() is true. In that case, JaAlarm's general alarms, JaAlarm's throwable alarms
 * and JaNotify's notifications each go to their own alarm adapter, keyed "default", "throwable"
 * and "notify.default".
 */
package com.galritor.agile.biz.drarenor.dapper;

import com.galritor.agile.framework.core.config.JaEnvProperty;
import com.galritor.agile.framework.core.config.JaPostPropertyHandler;
import com.galritor.agile.framework.core.dapper.alarm.JaAlarm;
import com.galritor.agile.framework.core.dapper.alarm.JaNotify;
import com.galritor.agile.framework.core.dapper.alarm.adapter.feishu.JaFeiShuAlarm;

public class DwJaDapperPropertyHandler implements JaPostPropertyHandler {


    @Override
    public void addAndCover() {
        // Outside that environment this method changes no handler.
        if (JaEnvProperty.isCD()) {
            JaFeiShuAlarm alarm = new JaFeiShuAlarm("default");
            JaAlarm.setAlarmHandler(alarm::alarm);
            JaFeiShuAlarm throwableAlarm = new JaFeiShuAlarm("throwable");
            JaAlarm.setThrowableHandler(throwableAlarm::alarm);
            JaFeiShuAlarm notifyAlarm = new JaFeiShuAlarm("notify.default");
            JaNotify.setNotifyHandler(notifyAlarm::alarm);
        }
    }

    @Override
    public int order() {
        return 100;
    }

    public static void main(String[] args) {
        // Manual entry point that sends one test message through the "notify.default" adapter.
        JaFeiShuAlarm alarm = new JaFeiShuAlarm("notify.default");

        alarm.alarm("test ok http");
    }
}
