/*
 * Holds a process serial number, an activity code and an email type, each marked non-blank for
 * bean validation, so an empty or whitespace-only value fails a validated request.
 */
package com.drarenor.athena.atmc.email.domain;

import javax.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class EmailResendDTO {
    @NotBlank
    private String processSerialNumber;
    @NotBlank
    private String activityCode;
    @NotBlank
    private String emailType;
}
