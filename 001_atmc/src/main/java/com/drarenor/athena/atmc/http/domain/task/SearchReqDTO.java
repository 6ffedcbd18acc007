/*
 * Lombok bean of a search request: one param string with tenant and user ids.
 */
package com.drarenor.athena.atmc.http.domain.task;

import lombok.Data;

@Data
public class SearchReqDTO {
    private String param;
    private String tenantId;
    private String userId;
}
