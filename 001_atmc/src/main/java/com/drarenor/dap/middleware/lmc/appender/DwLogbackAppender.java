package com.drarenor.dap.middleware.lmc.appender;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.ConsoleAppender;

/**
 * The log-management (lmc) appender: writes events like a console appender until IsStop is set,
 * then drops them until it is cleared.
 */
public class DwLogbackAppender extends ConsoleAppender<ILoggingEvent> {

    public static volatile boolean IsStop = false;

    @Override
    protected void append(ILoggingEvent event) {
        if (!IsStop) {
            super.append(event);
        }
    }
}
