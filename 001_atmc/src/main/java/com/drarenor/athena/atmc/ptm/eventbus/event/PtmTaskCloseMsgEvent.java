/*
 * Lombok data holder for a task close message. It carries the acting user, the operation, the task
 * and one backlog entry.
 */
package com.drarenor.athena.atmc.ptm.eventbus.event;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmBacklogMessageDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.http.domain.Task;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 任务关闭消息推送
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PtmTaskCloseMsgEvent {
    private AuthoredUser authoredUser;
    private PtmMqOperation operation;
    private Task task;
    /**
     * This field uses the nested Backlog type of PtmBacklogMessageDTO, not the http domain Backlog
     * that the timely message events hold.
     */
    private PtmBacklogMessageDTO.Backlog backlog;
}
