/*
 * Declares no fields; Lombok's @Data generates only equals, hashCode and toString.
 */
package com.drarenor.athena.atmc.event;

import lombok.Data;

@Data
public class EventFlowMqDTO {
}
