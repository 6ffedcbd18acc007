/*
 * Pairs an ActivityEmail key, emailId, with a state value.
 */
package com.drarenor.athena.atmc.email.domain;

import lombok.Data;

@Data
public class EmailTemplateStateDTO {
    private Long emailId;
    private Integer state;
}
