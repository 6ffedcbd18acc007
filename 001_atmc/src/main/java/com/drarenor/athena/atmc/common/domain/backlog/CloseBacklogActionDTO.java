/*
 * Request to close a backlog through an action: the backlog id, the action, its data source of any
 * type and a sub state.
 */
package com.drarenor.athena.atmc.common.domain.backlog;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CloseBacklogActionDTO {
    private String actionId;
    private Object dataFrom;
    private Long id;
    private Integer subState;
}
