/*
 * Lombok bean of one search hit. Here state and type are strings, and taskDefCategory and
 * taskDefPattern accept any object.
 */
package com.drarenor.athena.atmc.http.domain.search;

import java.time.LocalDateTime;

import lombok.Data;

@Data
public class SearchPojo {
    private String code;
    private LocalDateTime endTime;
    private String engineType;
    private Long id;
    private String name;
    private String projectDefCode;
    private LocalDateTime startTime;
    private String state;
    private Boolean subReport;
    private Object taskDefCategory;
    private String taskDefCode;
    private Object taskDefPattern;
    private String tenantId;
    private String type;
}
