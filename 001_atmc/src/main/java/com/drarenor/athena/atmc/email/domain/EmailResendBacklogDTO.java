package com.drarenor.athena.atmc.email.domain;

import javax.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class EmailResendBacklogDTO {
    @NotBlank
    private Long backlogId;
}
