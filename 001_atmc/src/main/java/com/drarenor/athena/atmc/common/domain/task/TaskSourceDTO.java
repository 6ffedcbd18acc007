/*
 * Sources of a task: an eoc name and type with a set of source ids.
 */
package com.drarenor.athena.atmc.common.domain.task;

import java.util.Set;
import lombok.Data;

@Data
public class TaskSourceDTO {
    private String eocName;
    private int eocType;
    private Set<String> sourceIds;
}
