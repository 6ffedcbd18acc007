/*
 * Empty event payload; Lombok adds only equals, hashCode and toString.
 */
package com.drarenor.athena.atmc.common.domain.eventbus;

import lombok.Data;

@Data
public class ActivityUniformityEventDTO {
}
