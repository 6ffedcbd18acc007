/*
 * Holds one activity node of a route, with its item counts and status flags, buildable through a
 * builder or either constructor.
 */
package com.drarenor.athena.atmc.route.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class RouteDetailDTO {

    private String id;
    private String name;
    private String parent;
    private String pass;
    private String description;
    private Integer finishedCount;
    private Integer noBeginCount;
    private Integer executeCount;
    private Integer overdueFinishedCount;
    private boolean overdue;
    private boolean exception;
    private Integer state;
    // 是否为预测的节点 true为预测的节点 false为实际执行的节点
    private boolean forecastActivity;
    /**
     * These Boolean wrappers stay null when unset, while the primitive flags above default to
     * false.
     */
    private Boolean actionDefined;
    private Boolean executeType;
    private Boolean tmMilestone;
}
