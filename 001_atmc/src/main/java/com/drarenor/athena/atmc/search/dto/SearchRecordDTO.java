/*
 * Plain data holder for a search term with its type, user, tenant, id and create and modify times;
 * Lombok generates accessors, equals/hashCode, a builder and both constructors.
 */
package com.drarenor.athena.atmc.search.dto;

import java.time.LocalDateTime;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SearchRecordDTO {
    private LocalDateTime createDate;
    private Long id;
    private LocalDateTime modifyDate;
    private String tenantId;
    private String term;
    private String type;
    private String userId;
}
