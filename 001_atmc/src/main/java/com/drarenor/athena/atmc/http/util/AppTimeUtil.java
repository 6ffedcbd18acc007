package com.drarenor.athena.atmc.http.util;

import com.drarenor.athena.appcore.exception.BusinessException;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class AppTimeUtil {

    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Throws a BusinessException with the message when the begin time ("yyyy-MM-dd HH:mm:ss") is after the end time.
     */
    public static void checkTimeRange(String beginTime, String endTime, String message) {
        if (LocalDateTime.parse(beginTime, FORMATTER).isAfter(LocalDateTime.parse(endTime, FORMATTER))) {
            throw BusinessException.create(message);
        }
    }
}
