/*
 * Lombok data holder pairing a hash code string with a resource id string.
 */
package com.drarenor.athena.atmc.report.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@Builder
@NoArgsConstructor
public class CacheResponseDTO {
    private String hashCode;
    private String resId;
}
