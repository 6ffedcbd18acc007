package com.drarenor.athena.appcore.domain.log;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A log line: what happened, and the key of the data it concerns.
 */
@Data
@AllArgsConstructor
public class LogDto {
    private String message;
    private String key;
}
