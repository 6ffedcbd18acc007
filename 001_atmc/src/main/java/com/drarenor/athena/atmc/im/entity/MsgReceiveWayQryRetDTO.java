/*
 * Carries a tenant's message receive-way setting back to callers: its id, tenant, version, and the
 * lists of selectable and selected ways.
 */
package com.drarenor.athena.atmc.im.entity;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
public class MsgReceiveWayQryRetDTO {
    private Long id;
    private String tenantId;
    private Integer version;
    private List<MsgReceiveWayDTO> selectable;
    private List<MsgReceiveWayDTO> selected;
}
