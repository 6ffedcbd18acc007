/*
 * Enum of two domain kinds; Enum.valueOf matches these lowercase names exactly.
 */
package com.drarenor.athena.atmc.task.model.domain.search;

public enum DomainTypeEnum {
    project,
    task
}
