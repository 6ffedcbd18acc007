/*
 * Event payload for a backlog change: the backlog with its task, activity definition, flow-engine
 * work item and task card. It is built with the Lombok builder or either constructor.
 */
package com.drarenor.athena.atmc.common.domain.eventbus;

import com.drarenor.athena.atmc.common.domain.ActivityDefine;
import com.drarenor.athena.atmc.common.domain.BpmActivityWorkitem;
import com.drarenor.athena.atmc.common.domain.backlog.TaskCardDTO;
import com.drarenor.athena.atmc.http.domain.Backlog;
import com.drarenor.athena.atmc.http.domain.Task;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class BacklogEventDTO {
    private ActivityDefine activityDefine;
    private Backlog backlog;
    private Task task;
    private TaskCardDTO taskCardDTO;
    private BpmActivityWorkitem workItem;
}
