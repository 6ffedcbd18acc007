/*
 * Lombok bean of search input: name, tenant, user and an integer type.
 */
package com.drarenor.athena.atmc.http.domain.search;

import lombok.Data;

@Data
public class SearchDto {
    private String name;
    private String tenantId;
    private Integer type;
    private String userId;
}
