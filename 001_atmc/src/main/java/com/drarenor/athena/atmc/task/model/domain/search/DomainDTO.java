/*
 * Domain identity holder with Lombok accessors, an all-args constructor and a builder for id, type
 * and code.
 */
package com.drarenor.athena.atmc.task.model.domain.search;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@AllArgsConstructor
@Data
@Builder
public class DomainDTO {
    private Long domainId;
    private String domainType;
    private String domainCode;
}
