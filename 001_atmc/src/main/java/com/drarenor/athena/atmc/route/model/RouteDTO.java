/*
 * Adds a route's activity nodes to Route; with callSuper false, equality compares only activities,
 * not inherited Route fields.
 */
package com.drarenor.athena.atmc.route.model;

import com.drarenor.athena.atmc.common.domain.route.Route;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

@EqualsAndHashCode(callSuper = false)
@Data
public class RouteDTO extends Route {

    private List<RouteDetailDTO> activities;
}
