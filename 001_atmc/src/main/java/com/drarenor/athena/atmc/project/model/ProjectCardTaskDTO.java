/*
 * Carries one task's data for a project card; Lombok generates accessors, equals, hashCode, a
 * builder and both constructors.
 */
package com.drarenor.athena.atmc.project.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
public class ProjectCardTaskDTO {
    private String tmTaskId;
    private String tmActivityId;
    private int tmSequence;
    private boolean exception;
    private long bpmProcessId;
    private boolean executeType;
    private boolean overdue;
    /**
     * Unset primitive counts default to zero and unset booleans to false.
     */
    private int overdueDays;
    private int overdueHours;
    private int overdueMinutes;

    private String name;
    private String subName;
    private long projectId;
}
