/*
 * Lombok bean of one activity: id, planned and actual start and end times, and an exception flag.
 */
package com.drarenor.athena.atmc.http.domain;

import java.time.LocalDateTime;
import lombok.Data;

@Data
public class Activity {
    private LocalDateTime actualEndTime;
    private LocalDateTime actualStartTime;
    private LocalDateTime endTime;
    private Boolean exception;
    private Long id;
    private LocalDateTime startTime;
}
