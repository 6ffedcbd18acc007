/*
 * Event payload for a task change, carrying the task with its flow-engine process and its project
 * card. It is built through the Lombok builder or either constructor.
 */
package com.drarenor.athena.atmc.common.domain.eventbus;

import com.drarenor.athena.atmc.common.domain.BpmProcess;
import com.drarenor.athena.atmc.common.domain.project.ProjectCardDTO;
import com.drarenor.athena.atmc.http.domain.Task;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TaskEventDTO {
    private BpmProcess bpmProcess;
    private ProjectCardDTO projectCardDTO;
    private Task task;
}
