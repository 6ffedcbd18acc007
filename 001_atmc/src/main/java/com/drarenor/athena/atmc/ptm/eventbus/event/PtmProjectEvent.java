/*
 * Event object carrying a PTM project payload with its operation type, the user context and the
 * ids of the users related to the change.
 */
package com.drarenor.athena.atmc.ptm.eventbus.event;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmProjectDTO;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * The all-arg constructor order is authoredUser, operation, project, relatedUsers, and the builder
 * leaves relatedUsers null when it is not set.
 */
@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PtmProjectEvent {
    /**
     * USER CONTEXT
     */
    private AuthoredUser authoredUser;
    /**
     * EVENT OPERATION TYPE
     */
    private PtmMqOperation operation;
    /**
     * PAYLOAD
     */
    private PtmProjectDTO project;
    /**
     * 相关用户ID
     */
    private List<String> relatedUsers;
}
