/*
 * Carries one backlog item with its workitem id, start and planned end times, type, tenant,
 * ownership details, proxy token and closed flag; Lombok generates accessors, equals and hashCode,
 * both constructors and a builder.
 */
package com.drarenor.athena.atmc.backlog.domain.external;

import com.drarenor.athena.appcore.domain.LanguageMark;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class BacklogItemExDTO {
    private Long backlogId;
    private Long workitemId;
    @LanguageMark
    private String name;
    private LocalDateTime startTime;
    private LocalDateTime planEndTime;
    /**
     * Wrapper types such as Integer and Boolean let each field stay null when unset, which is
     * distinct from zero or false.
     */
    private Integer type;
    private String tenantId;
    private Boolean isOwner;
    private String ownerUserId;
    private String ownerUserName;
    private String proxyToken;
    private Boolean closed;
}
