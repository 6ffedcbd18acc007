/*
 * Holds one backlog id, marked non-null for bean validation.
 */
package com.drarenor.athena.atmc.email.domain;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class EmailResendBacklogDTO {
    @NotNull
    private Long backlogId;
}
