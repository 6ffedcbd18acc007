/*
 * Declares no fields; Lombok's @Data generates only equals, hashCode and toString.
 */
package com.drarenor.athena.atmc.domain;

import lombok.Data;

@Data
public class SignNotice {
}
