/*
 * Unchecked exception that holds an error code next to its message; Lombok's @Getter exposes the
 * code.
 */
package com.drarenor.athena.atmc.http.domain.calendar.model;

import lombok.Getter;

/**
 * 行事历团队的业务错误，由 CalendarTeamControllerAdvice 转成回应
 */
@Getter
public class DuplicateKeyException extends RuntimeException {

    private final String code;

    public DuplicateKeyException(String code, String message) {
        super(message);
        this.code = code;
    }
}
