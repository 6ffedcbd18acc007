/*
 * Event object carrying a project card change together with its operation type and the user
 * context it occurred in.
 */
package com.drarenor.athena.atmc.ptm.eventbus.event;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.project.ProjectCardDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The all-arg constructor order is authoredUser, operation, project, and the builder leaves unset
 * fields null.
 */
@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PtmProjectChangeEvent {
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
    private ProjectCardDTO project;

}
