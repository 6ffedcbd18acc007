/*
 * Receives EventLogEvent from the event bus and hands its EventLogDTO to
 * EventLogService.addEventLog. Any exception is logged with its message and is not rethrown.
 */
package com.drarenor.athena.atmc.enentbus.subscriber;

import com.drarenor.athena.appcore.util.SpringUtil;
import com.drarenor.athena.atmc.enentbus.EventLogEvent;
import com.drarenor.athena.atmc.http.domain.eventlog.EventLogDTO;
import com.drarenor.athena.atmc.http.restful.dap.EventLogService;
import com.google.common.eventbus.Subscribe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class EventLogEventSubscriber {
    private static final Logger log = LoggerFactory.getLogger(EventLogEventSubscriber.class);

    @Subscribe
    public void addEventLog(EventLogEvent event) {
        try {
            processEvent(event);
        } catch (Exception ex) {
            log.warn(ex.getMessage(), ex);
        }
    }

    private void processEvent(EventLogEvent event) {
        // The service is fetched from the Spring context on every event rather than injected as a
        // field.
        EventLogService eventLogService = SpringUtil.getBean(EventLogService.class);
        EventLogDTO eventLogDTO = event.getContent();
        eventLogService.addEventLog(eventLogDTO);
    }
}
