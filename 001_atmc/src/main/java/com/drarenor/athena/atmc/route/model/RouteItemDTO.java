/*
 * Has no fields, so @Data generates only equals, hashCode and toString.
 */
package com.drarenor.athena.atmc.route.model;

import lombok.Data;

@Data
public class RouteItemDTO {
}
