/*
 * Event object that bundles a data-consistency change with the user context it happened in and its
 * operation type. It carries two payload slots, a backlog and a work item.
 */
package com.drarenor.athena.atmc.ptm.eventbus.event;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmBacklogMessageDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.ptm.model.PtmDataConsistencyMessageDTO;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The Lombok builder leaves any unset field null; the all-arg constructor takes authoredUser,
 * operation, backlog, workItem in that order.
 */
@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PtmDataConsistencyWorkItemEvent {
    /**
     * 用户上下文
     */
    private AuthoredUser authoredUser;
    /**
     * 事件操作类型
     */
    private PtmMqOperation operation;
    /**
     * 事件载荷对象
     */
    private PtmBacklogMessageDTO.Backlog backlog;
    /**
     * 事件载荷对象
     */
    private PtmDataConsistencyMessageDTO.WorkItem workItem;

}
