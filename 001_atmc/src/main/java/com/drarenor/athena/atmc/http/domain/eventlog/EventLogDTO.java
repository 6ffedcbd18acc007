/*
 * Lombok bean of one event log entry; createTime is kept as a string and notifyTarget may be any
 * object.
 */
package com.drarenor.athena.atmc.http.domain.eventlog;

import java.time.LocalDateTime;
import lombok.Data;

@Data
public class EventLogDTO {
    private String createTime;
    private String eventContent;
    private String key;
    private String level;
    private Object notifyTarget;
    private String source;
    private String tenantId;
}
