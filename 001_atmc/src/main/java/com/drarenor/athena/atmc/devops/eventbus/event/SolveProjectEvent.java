/*
 * Lombok data holder for a failure record: the authored user, trace id, error code, exception
 * text, process serial number, tenant id and creation time, with getters, setters, a builder and
 * both constructors.
 */
package com.drarenor.athena.atmc.devops.eventbus.event;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.time.LocalDateTime;

@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
@EqualsAndHashCode(callSuper = false)
@Data
public class SolveProjectEvent {
    private AuthoredUser authoredUser;
    private String traceId;
    private String errorCode;
    private String exception;
    private String processSerialNumber;
    private String tenantId;
    private LocalDateTime createTime;
}
